/*
 * Checks what alertService reports as the driver's position. Fixes come through AppTest.fix, and
 * report runs the service's private timer task once by reflection, then reads the last location
 * the server stored for D100. An unchanged position is reported as No_Change with a number after
 * it. A GPS fix far from the network fix, or one that is too fast, is refused. A destroyed service
 * leaves its Timer cancelled.
 */
package ac1b.ac2d;

import static org.junit.Assert.*;

import android.location.LocationManager;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Test;

/** Location reports: alertService's fixes and the reports its timer sends to sBaseUrl2. */
public class LocationTest extends AppTest {

    /** Runs the service's timer task once, as its Timer would. */
    String report() throws Exception {
        // task is private, so it is read by reflection.
        Field task = alertService.class.getDeclaredField("task");
        task.setAccessible(true);
        ((Runnable) task.get(service)).run();
        return server.drivers.get("D100").lastLocation;
    }

    @Test
    public void gpsFixIsReportedThenNoChange() throws Exception {
        launch();
        fix(41.9, -87.6);
        assertEquals("41.9,-87.6 0 mph", report());
        assertEquals("No_Change1", report());
        tap(menu1(), "Status");
        assertTrue(text(next(loginstatusclass.class), R.id.lblGpsFix).startsWith("Location recorded: No_Change1\n"));
    }

    @Test
    public void farOrFastGpsFixIsRefusedAndTheNetworkFixReported() throws Exception {
        launch();
        fix(LocationManager.NETWORK_PROVIDER, 41.88, -87.63, 0);
        fix(42.5, -87.63);
        assertNull(alertService.lastGpsLoc);
        assertTrue(loginstatusclass.sGpsStat2.startsWith("GPS bad fix: "));
        fix(LocationManager.GPS_PROVIDER, 41.8801, -87.63, 60);
        assertNull(alertService.lastGpsLoc);
        assertEquals("41.88,-87.63 0 mph", report());
        assertEquals("No_Change2", report());
        fix(LocationManager.GPS_PROVIDER, 41.8802, -87.63, 20);
        assertNotNull(alertService.lastGpsLoc);
        // A speed of 20 m/s is about 44.7 mph, which the report shows as 44 mph.
        assertEquals("41.8802,-87.63 44 mph", report());
    }

    @Test
    public void destroyedServiceStopsItsTimer() throws Exception {
        launch();
        service.onDestroy();
        Field timer = alertService.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Timer.schedule throws IllegalStateException once the timer is cancelled, which shows
        // that onDestroy cancelled it.
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(service)).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }
}
