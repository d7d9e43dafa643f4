/*
 * Each job test gets a DispatchServer from stubs running on a free port, with both of ac1d's base
 * URLs pointed at it, location and storage permissions granted and external storage mounted; the
 * server is stopped after the test. Tests drive the app through helpers. launch, menu1, menu2 and
 * job tap their way from the launcher through each loading screen, and next builds whichever
 * activity the app asked for last. dialog, message and press read and answer the newest alert.
 * Because replies arrive from worker threads, await idles the main looper and polls until a
 * condition yields a value, failing after ten seconds.
 */
package ac1b.ac2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import stubs.DispatchServer;

/**
 * The host's part for the job tests: a fresh dispatch server stand-in on a free port, granted
 * permissions, a mounted SD card, and helpers that idle the main looper while the app's worker
 * threads talk to the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * serve replaces this, and down stops whichever server is current when the test ends.
     */
    DispatchServer server;
    Application app;
    /**
     * Set by launch only when the launcher started a service, and null otherwise.
     */
    alertService service;
    /**
     * The dialog that dialog last returned: the next call waits for a different one, and press
     * clicks buttons on this one.
     */
    private AlertDialog seen;

    /**
     * A relative path, resolved against the working directory, to the data file every new
     * DispatchServer is built from.
     */
    static final Path DATA = Path.of("stubs", "dispatch-data.txt");

    @Before
    public void host() throws Exception {
        // Goes through serve so the app's base URLs point at this server's port before any
        // activity is built.
        serve(new DispatchServer(DATA));
        app = RuntimeEnvironment.getApplication();
        // Fine location is for alertService's fixes, and external storage write is for the POD
        // files on the SD card.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The POD save, delete and resend tests read and write files under this directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void down() {
        server.stop();
    }

    /** Puts s, started on a free port, in place of the running server. */
    void serve(DispatchServer s) throws Exception {
        // The old server is stopped first, so two servers never run at once; on the first call,
        // from host, server is still null.
        if (server != null) server.stop();
        server = s;
        String base = "http://127.0.0.1:" + server.start(0) + "/cgi-bin/";
        // These are static fields, so every activity built after this call talks to the new
        // server.
        ac1d.sBaseUrl = base + "acCGI.exe";
        ac1d.sBaseUrl2 = base + "ac2CGI.exe";
    }

    /**
     * Returns the first non-null value of until, idling the main looper before each check so the
     * results that worker threads posted get handled, and sleeping 5 ms between tries.
     */
    static <T> T await(Supplier<T> until) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = until.get();
            if (t != null) return t;
            // This is checked only after a null result, so a value found just past the deadline
            // still counts.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next dialog the app shows, other than a progress dialog. */
    AlertDialog dialog() {
        // Skips the dialog already returned, any dialog that is not showing, and ProgressDialog
        // instances.
        seen = await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != seen && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
        return seen;
    }

    String message() {
        // Waits for a new dialog each time, so two calls in a row read two different dialogs.
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * Needs dialog or message to have been called first; button is one of the DialogInterface
     * BUTTON_ constants.
     */
    void press(int button) {
        seen.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the app asked for last, which must be a cls. */
    <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity removes each intent it returns, so view intents met here are
        // dropped and the wait goes on for a screen.
        Intent i = await(() -> {
            Intent n = shadowOf(app).getNextStartedActivity();
            return n != null && Intent.ACTION_VIEW.equals(n.getAction()) ? null : n;
        });
        // Fails if the app started a different screen from the one the caller expected.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Built from the app's own intent, so its extras reach the new screen.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** The URL of the next view intent the app starts. */
    String viewed() {
        // Takes whatever was started next, without filtering, and returns its data URI as a
        // string.
        return await(() -> shadowOf(app).getNextStartedActivity()).getDataString();
    }

    /**
     * Clicks the first row whose text starts with row, so "1002" would also match "10020"; fails
     * if no row matches.
     */
    static void tap(ListActivity a, String row) {
        ListView lv = a.getListView();
        for (int i = 0; i < lv.getCount(); i++) {
            if (String.valueOf(lv.getItemAtPosition(i)).startsWith(row)) {
                // Builds a fresh view for the row and passes the index as both the position and
                // the id.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row " + row);
    }

    static String rows(ListActivity a) {
        StringBuilder sb = new StringBuilder();
        // One line per row, header rows included, each ending in a newline.
        for (int i = 0; i < a.getListView().getCount(); i++) sb.append(a.getListView().getItemAtPosition(i)).append('\n');
        return sb.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher with D100 stored as the app stores it at login, creating alertService. */
    ac1d launch() {
        // The driver id is stored before the activity is built, so the app starts already logged
        // in as D100.
        app.getSharedPreferences("MYPREFS_PRIVATE", 0).edit().putString("drId", "D100").commit();
        ac1d a = Robolectric.buildActivity(ac1d.class).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so the service is built from the
        // recorded intent and only created.
        if (started != null) service = Robolectric.buildService(alertService.class, started).create().get();
        return a;
    }

    menu1 menu1() {
        tap(launch(), "Swift Parcel Utilities");
        return next(menu1.class);
    }

    /** Logs in from menu1 with the given password and returns the reply shown. */
    String login(menu1 m, String password) {
        tap(m, "Login");
        loginHandler l = next(loginHandler.class);
        type(l, R.id.ebxDriver, "D100");
        type(l, R.id.ebxPassword, password);
        click(l, R.id.btnSubmitLogin);
        // The submit screen shows the server's reply in a dialog, which message reads.
        next(loginSubmit.class);
        return message();
    }

    menu2 menu2() {
        tap(launch(), "Swift Parcel Live Deliveries");
        return next(menu2.class);
    }

    /** Opens the menu2 list row, taps the job's row and returns the job screen. */
    <T extends Activity> T job(String list, String id, Class<T> screen) {
        // Each step waits for its own screen: the refresh screen fetches the list, viewJobList
        // shows it, loadJob fetches the tapped job and screen shows it.
        tap(menu2(), list);
        next(refreshJobListClass.class);
        tap(next(viewJobList.class), id);
        next(loadJob.class);
        return next(screen);
    }

    static void menu(Activity a, int item) {
        // Clicks the options item with this id, then runs what it posted to the main looper.
        shadowOf(a).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the location service a fix from the provider, as the device would. */
    static void fix(String provider, double lat, double lon, float speed) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setSpeed(speed);
        l.setTime(System.nanoTime());
        // alertService.locationManager is static and set by the service, so launch must have
        // created the service before any fix.
        shadowOf(alertService.locationManager).setProviderEnabled(provider, true);
        // The clock moves three minutes first, and the fix is stamped with the new elapsed time,
        // so each fix is three minutes after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(alertService.locationManager).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fix(double lat, double lon) {
        // Shorthand for a GPS fix with zero speed.
        fix(LocationManager.GPS_PROVIDER, lat, lon, 0);
    }
}
