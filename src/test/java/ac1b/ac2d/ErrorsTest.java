/*
 * Runs every screen that talks to the server under two failures: the server stopped, and driver
 * D100 removed so that the server refuses. everyNetworkScreenShows opens job 2001 and puts its POD
 * files on the SD card. It then starts the trouble and reaches each network screen, either built
 * directly or through its menu, checking that the dialog begins with the error. loadJob and
 * loadAcc are checked apart: when the server is down they show a dialog, and on a refusal they
 * pass the server's text to their detail screen.
 */
package ac1b.ac2d;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Every network job once with the server down and once refused by the server. */
public class ErrorsTest extends AppTest {

    /** Runs each network screen from job 2001 after the trouble starts; each must show error. */
    viewJob everyNetworkScreenShows(Runnable trouble, String error) throws Exception {
        viewJob v = job("My In Progress Deliveries", "2001", viewJob.class);
        // Reads the job's note dialog, so later message calls see only the errors.
        message();
        // A JPEG and a POD text for 2001, so the resend screen has a row to tap.
        UtilitiesTest.sd("ACJobs", "2001.jpg", "JPEG");
        UtilitiesTest.sd("ACJobs", "2001.txt", "pod");
        trouble.run();
        for (Class<? extends Activity> c : List.of(refreshJobListClass.class, refreshGrid.class, accSubmit.class,
                withdrawBids.class, codeSubmit.class, getAccList.class, loadAccsOnJob.class, getPrefs.class,
                sendPrefs.class, sendAccessorial.class)) {
            // These screens are built without an intent, after job 2001 was opened.
            Robolectric.buildActivity(c).setup();
            assertTrue(c.getName(), message().startsWith(error));
        }
        menu(v, 0);
        assertTrue(message().startsWith(error));

        menu(v, 2);
        enterCJ e = next(enterCJ.class);
        type(e, R.id.ebxPieces, "2");
        click(e, R.id.btnSubmitJC);
        next(cjSubmit.class);
        assertTrue(message().startsWith(error));

        bidEnter b = Robolectric.buildActivity(bidEnter.class).setup().get();
        type(b, R.id.ebxBid, "30");
        click(b, R.id.btnSubmitBid);
        next(bidSubmit.class);
        assertTrue(message().startsWith(error));

        menu(v, 4);
        getSig g = next(getSig.class);
        menu(g, 0);
        // No stroke was drawn, so the app asks before going on without a signature.
        assertEquals("There is no Signature! Are you sure you want to continue?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        d12Data d = next(d12Data.class);
        type(d, R.id.ebxPod, "J Smith");
        click(d, R.id.btnSubmitD12);
        next(d12Submit.class);
        assertTrue(message().startsWith(error));

        menu1 m = menu1();
        tap(m, "Resend Unsent POD from SD-Card");
        tap(next(resendSDCard.class), "2001.jpg");
        next(sdSubmit.class);
        assertTrue(message().startsWith(error));

        assertTrue(login(m, "pass100").startsWith(error));
        return v;
    }

    @Test
    public void serverDownCannotBeContacted() throws Exception {
        // Once stopped, the server leaves the port closed, so every request fails to connect.
        everyNetworkScreenShows(server::stop, "Error: cannot contact server");
        Robolectric.buildActivity(loadJob.class).setup();
        assertEquals("Error: cannot contact server", message());
        Robolectric.buildActivity(loadAcc.class).setup();
        assertEquals("Error: cannot contact server", message());
    }

    @Test
    public void refusalShowsTheServersText() throws Exception {
        // With D100 removed, the server answers with a refusal text instead of data.
        everyNetworkScreenShows(() -> server.drivers.remove("D100"), "Error: Unknown driver");
        Robolectric.buildActivity(loadJob.class).setup();
        assertEquals("Error: Unknown driver\n", text(next(viewJob.class), R.id.lblJobDetl));
        Robolectric.buildActivity(loadAcc.class).setup();
        assertEquals("Error: Unknown driver\n", text(next(viewAccDtl.class), R.id.lblJobDetl));
    }
}
