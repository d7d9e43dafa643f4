/*
 * Drives menu1's jobs and menu2's pending-POD check against the dispatch server whose in-memory
 * drivers and jobs the assertions read: login and logout, preferences, help links, status labels,
 * and the SD-card POD resend and delete lists. sd and pending plant files under external storage
 * or the app's files folder before a menu row is tapped. Each step's result is then read back from
 * dialogs, toasts, SharedPreferences, the server's state and the files left behind.
 */
package ac1b.ac2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The jobs of menu1, "Swift Parcel Utilities", and the pending-POD check of menu2. */
public class UtilitiesTest extends AppTest {

    /**
     * Creates dir under the external storage root if needed and writes content as UTF-8, replacing
     * any file of that name; the File is returned so a test can later check that it was moved or
     * deleted.
     */
    static File sd(String dir, String name, String content) throws Exception {
        File d = new File(Environment.getExternalStorageDirectory(), dir);
        d.mkdirs();
        File f = new File(d, name);
        Files.writeString(f.toPath(), content);
        return f;
    }

    @Test
    public void loginChecksInputAndStoresTheDriver() {
        tap(Robolectric.buildActivity(ac1d.class).setup().get(), "Swift Parcel Utilities");
        menu1 m = next(menu1.class);
        while (shadowOf(app).getNextStartedService() != null) ;
        tap(m, "Login");
        loginHandler l = next(loginHandler.class);
        // With both fields empty the user name is checked first; the password message comes only
        // once a name has been typed.
        click(l, R.id.btnSubmitLogin);
        assertEquals("Please enter your User Name", message());
        type(l, R.id.ebxDriver, "D100");
        click(l, R.id.btnSubmitLogin);
        assertEquals("Please enter your Password", message());
        assertEquals("Error: Wrong user name or password", login(m, "wrong"));
        // A rejected login must leave the started-service queue empty.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Login Ok, welcome D100", login(m, "pass100"));
        // A successful login is stored in two places: the static ac1d.sDrId and the drId key of
        // MYPREFS_PRIVATE, read back here with mode 0 (private).
        assertEquals("D100", ac1d.sDrId);
        assertEquals("D100", app.getSharedPreferences("MYPREFS_PRIVATE", 0).getString("drId", ""));
        assertEquals(alertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheDriver() {
        menu1 m = menu1();
        tap(m, "Logout");
        assertEquals("Are you sure you want to Logout", message());
        // Only the positive button of this confirmation goes on to loginSubmit.
        press(DialogInterface.BUTTON_POSITIVE);
        next(loginSubmit.class);
        assertEquals("Logout Ok, goodbye D100", message());
        assertEquals("", ac1d.sDrId);
        // The default "x" makes a missing key fail, so the empty id must actually be written, not
        // just removed.
        assertEquals("", app.getSharedPreferences("MYPREFS_PRIVATE", 0).getString("drId", "x"));
        assertEquals(alertService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With sDrId now empty, Logout shows a toast instead of the confirmation dialog.
        tap(m, "Logout");
        assertEquals("You are not Logged In", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesAreReadAndSent() {
        tap(menu1(), "Filters and Preferences");
        next(getPrefs.class);
        editRange e = next(editRange.class);
        // The minimum price and the nj2 box are filled from the driver's saved preferences before
        // anything is typed.
        assertEquals("0.0", text(e, R.id.ebxMinPrice));
        assertTrue(((CheckBox) e.findViewById(R.id.chbNj2)).isChecked());
        // The grouping comma must be dropped before sending. The server parses mp with
        // Double.parseDouble, which would reject it with "Bad number in preferences", and formats
        // it to two places, so 1,212.50 is stored as 1212.50.
        type(e, R.id.ebxMinPrice, "1,212.50");
        // Clicking unchecks nj2, so prefs[2] changes from t to f while nj1 in prefs[1] stays t.
        click(e, R.id.chbNj2);
        click(e, R.id.btnSetPrefs);
        next(sendPrefs.class);
        assertEquals("Preferences saved for D100\n", message());
        String[] prefs = server.drivers.get("D100").prefs;
        assertEquals("1212.50", prefs[0]);
        assertEquals("f", prefs[2]);
        assertEquals("t", prefs[1]);
    }

    @Test
    public void helpPagesOpenInTheBrowser() {
        tap(menu1(), "Help, Utilities");
        assertEquals("http://help.example/manual/manuala.htm", viewed());
        tap(menu2(), "Help, Live Deliveries");
        assertEquals("http://help.example/manual/manualb.htm", viewed());
    }

    @Test
    public void statusShowsLoginVersionAndFixes() {
        tap(menu1(), "Status");
        loginstatusclass s = next(loginstatusclass.class);
        assertEquals("Logged In D100", text(s, R.id.lblLogStat));
        assertEquals("Version 16.000", text(s, R.id.lblVer));
        assertTrue(text(s, R.id.lblFreeSpace).startsWith("SD-Card Free Space: "));
        // The GPS labels must show whatever loginstatusclass's static strings hold at this moment.
        assertEquals(loginstatusclass.sGpsStatus, text(s, R.id.lblGpsFix));
        assertEquals(loginstatusclass.sGpsStat2, text(s, R.id.lblG2));
        assertEquals("NET fix is disabled", text(s, R.id.lblNetFix));
        assertFalse(text(s, R.id.lblConnectivity).isEmpty());
    }

    @Test
    public void resendUnsentPodMovesItToBackups() throws Exception {
        menu1 m = menu1();
        tap(m, "Resend Unsent POD from SD-Card");
        next(resendSDCard.class);
        // With no files in ACJobs or ACJok, both resend choices end in a message instead of a
        // list.
        assertEquals("No Signatures waiting to be sent", message());
        tap(m, "Resend Backup POD from SD-Card");
        next(resendSDCard.class);
        assertEquals("No Backup Signatures found", message());

        File jpg = sd("ACJobs", "2001.jpg", "JPEG");
        File txt = sd("ACJobs", "2001.txt", "J Smith");
        // The .bak file must not show in the list, which holds only the 2001.jpg picture.
        sd("ACJobs", "2001.bak", "");
        tap(m, "Resend Unsent POD from SD-Card");
        resendSDCard r = next(resendSDCard.class);
        assertEquals("2001.jpg\n", rows(r));
        tap(r, "2001.jpg");
        next(sdSubmit.class);
        // The server took the POD from 2001.txt and the signature bytes from the body read from
        // 2001.jpg, then replied "Ok delivered" followed by the time.
        assertTrue(message().startsWith("Ok delivered 2001"));
        assertEquals("J Smith", server.jobs.get("2001").pod);
        assertEquals("JPEG", new String(server.jobs.get("2001").signature));
        // After a successful send both files leave ACJobs and reappear with the same content in
        // ACJok.
        assertFalse(jpg.exists() || txt.exists());
        File ok = new File(Environment.getExternalStorageDirectory(), "ACJok");
        assertEquals("J Smith", Files.readString(new File(ok, "2001.txt").toPath()));
        assertEquals("JPEG", Files.readString(new File(ok, "2001.jpg").toPath()));
    }

    @Test
    public void resendKeepsAPodWhoseBackupFailsAndSendsAnEmptyOne() throws Exception {
        menu1 m = menu1();
        // A plain file named ACJok keeps the backup folder from being created, so the files cannot
        // be moved there.
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "ACJok").toPath(), "a file, not a folder");
        File jpg = sd("ACJobs", "2001.jpg", "JPEG");
        File txt = sd("ACJobs", "2001.txt", "J Smith");
        tap(m, "Resend Unsent POD from SD-Card");
        tap(next(resendSDCard.class), "2001.jpg");
        next(sdSubmit.class);
        assertTrue(message().startsWith("Ok delivered 2001"));
        // The send still counts as delivered, but the picture and text stay in ACJobs because
        // their backup did not happen.
        assertTrue(jpg.exists() && txt.exists());

        sd("ACJobs", "2002.jpg", "JPEG");
        // An empty POD text still reaches the server, which rejects a blank pod with the error
        // checked below.
        sd("ACJobs", "2002.txt", "");
        tap(m, "Resend Unsent POD from SD-Card");
        tap(next(resendSDCard.class), "2002.jpg");
        next(sdSubmit.class);
        assertEquals("Error: The POD is missing", message());
    }

    @Test
    public void deletePodRemovesPictureAndText() throws Exception {
        menu1 m = menu1();
        tap(m, "Delete Backup POD's from SD-Card");
        next(viewSDCard.class);
        assertEquals("No signatures on file", message());
        File jpg = sd("ACJok", "2002.jpg", "JPEG");
        File txt = sd("ACJok", "2002.txt", "pod");
        tap(m, "Delete Backup POD's from SD-Card");
        viewSDCard v = next(viewSDCard.class);
        tap(v, "2002.jpg");
        // Each jpg in ACJok is one backup; confirming the delete also removes the txt of the same
        // number.
        assertTrue(message().endsWith("Delete anyway?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ok", message());
        assertFalse(jpg.exists() || txt.exists());
    }

    /**
     * Plants a pending POD in the app's private files folder: podStr.txt holds the POD text,
     * podJob.txt the job number 2002 and podSig.jpg the signature.
     */
    void pending(String pod) throws Exception {
        Files.writeString(new File(app.getFilesDir(), "podStr.txt").toPath(), pod);
        Files.writeString(new File(app.getFilesDir(), "podJob.txt").toPath(), "2002");
        Files.writeString(new File(app.getFilesDir(), "podSig.jpg").toPath(), "SIG");
    }

    @Test
    public void pendingPodIsMovedToTheSdCardAndAPartOfOneCleared() throws Exception {
        menu2 m = menu2();
        // An empty POD text counts as nothing to save: podJob.txt is removed and the deliveries
        // list opens as usual.
        pending("");
        tap(m, "My In Progress Deliveries");
        assertFalse(new File(app.getFilesDir(), "podJob.txt").exists());
        next(refreshJobListClass.class);
        next(viewJobList.class);

        // With a POD text, the pending files go to ACJobs under the job number, podSig.jpg is
        // removed and a message is shown instead of the list.
        pending("R Jones");
        tap(m, "My In Progress Deliveries");
        assertEquals("The send function has failed. The signature for Job 2002 has been saved to the SD-Card", message());
        File dir = new File(Environment.getExternalStorageDirectory(), "ACJobs");
        assertEquals("R Jones", Files.readString(new File(dir, "2002.txt").toPath()));
        assertEquals("SIG", Files.readString(new File(dir, "2002.jpg").toPath()));
        assertFalse(new File(app.getFilesDir(), "podSig.jpg").exists());
        // No activity may be started while that message is shown.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
