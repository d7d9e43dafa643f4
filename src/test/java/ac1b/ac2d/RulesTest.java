/*
 * Pins the checks and edge cases the job screens apply: bid and accessorial amount limits,
 * preference parsing, job-list row colours, field-count checks on job data, deletion of old PODs,
 * saving the POD to the SD card on save or after a failed send, short server replies, and an
 * erased signature. Each test first sets up the DispatchServer's records, then drives the screens
 * with AppTest's helpers and compares dialogs, text and server state.
 */
package ac1b.ac2d;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import stubs.DispatchServer;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest extends AppTest {

    /**
     * Types the amount and submits; callers read the outcome with message.
     */
    void bid(bidEnter b, String amount) {
        type(b, R.id.ebxBid, amount);
        click(b, R.id.btnSubmitBid);
    }

    @Test
    public void bidAmountRules() {
        viewOpenJob v = job("All Open Deliveries", "1001", viewOpenJob.class);
        click(v, R.id.btnBid);
        bidEnter b = next(bidEnter.class);
        bid(b, "abc");
        assertEquals("Please enter a valid amount", message());
        // Zero is refused with the same message as text that is not a number.
        bid(b, "0");
        assertEquals("Please enter a valid amount", message());
        // 10000 is over the 9999.99 limit.
        bid(b, "10000");
        assertEquals("Maximum amount is 9999.99", message());
        // 100 against an offered $35.00 asks for confirmation, and the negative button stays on
        // the screen.
        bid(b, "100");
        assertEquals("Your bid is much larger than the Offered Price. ($35.00) Are you sure you want to send this bid?", message());
        press(DialogInterface.BUTTON_NEGATIVE);
        // "3.5.5" is rewritten to 3.55 in the field, which is then far below $35.00.
        bid(b, "3.5.5");
        assertTrue(message().startsWith("Your bid is much smaller than the Offered Price. ($35.00)"));
        assertEquals("3.55", text(b, R.id.ebxBid));
        press(DialogInterface.BUTTON_NEGATIVE);
        // 40.5 is sent without asking and is shown as $40.50.
        bid(b, "40.5");
        next(bidSubmit.class);
        assertEquals("Bid of $40.50 on job 1001 recorded\n", message());
    }

    void amount(editAccessorial e, String amount) {
        type(e, R.id.ebxAcAmt, amount);
        click(e, R.id.btnAcSend);
    }

    @Test
    public void accessorialRules() {
        menu(job("My In Progress Deliveries", "2001", viewJob.class), 5);
        next(getAccList.class);
        editAccessorial e = next(editAccessorial.class);
        ((Spinner) e.findViewById(R.id.spnAcType)).setSelection(3);
        // Spinner position 3 is Other, which needs an explanation before the amount is checked.
        amount(e, "5");
        assertEquals("An explanation is required for Type=\"Other\"", message());
        type(e, R.id.ebxAcExplain, "Ferry");
        // An empty amount counts as zero.
        amount(e, "");
        assertEquals("Amount cannot be Zero or less", message());
        // Commas are taken as grouping, so 10,000 is read as 10000 and 1,250.50 as 1250.50.
        amount(e, "10,000");
        assertEquals("Amount cannot be greater than 9999.99", message());
        amount(e, "1,250.50");
        next(sendAccessorial.class);
        assertEquals("Other of $1250.50 added to job 2001", message());
        assertEquals("Ferry", server.jobs.get("2001").accessorials.get(0).explanation);
    }

    void preferences() {
        tap(menu1(), "Filters and Preferences");
        next(getPrefs.class);
    }

    @Test
    public void preferenceFieldsAndMinimumPrice() {
        String[] p = server.drivers.get("D100").prefs;
        // Overwrites D100's first 12 preference fields; the asserts show 5.25 as the minimum
        // price, 3 as ac1d.iRtOffset and the final t as ac1d.lFilterEmails.
        System.arraycopy(new String[] {"5.25", "f", "t", "f", "t", "f", "t", "f", "t", "f", "3", "t"}, 0, p, 0, 12);
        preferences();
        editRange e = next(editRange.class);
        assertEquals("5.25", text(e, R.id.ebxMinPrice));
        assertFalse(((CheckBox) e.findViewById(R.id.chbNj1)).isChecked());
        assertTrue(((CheckBox) e.findViewById(R.id.chbNj8)).isChecked());
        assertFalse(((CheckBox) e.findViewById(R.id.chbGetEmails)).isChecked());
        assertEquals(3, ac1d.iRtOffset);
        assertTrue(ac1d.lFilterEmails);
        // Each bad minimum gets its own message, and a value that is not a number shows the
        // parser's exception text.
        for (String[] bad : new String[][] {{"-1", "Minimum Price cannot be less than zero"},
                {"10000", "Minimum Price cannot be greater than 9999.99"}, {"abc", "For input string: \"abc\""}}) {
            type(e, R.id.ebxMinPrice, bad[0]);
            click(e, R.id.btnSetPrefs);
            assertEquals(bad[1], message());
        }
        // None of the refused values changed the stored minimum.
        assertEquals(5.25, ac1d.dMinPrice, 0);

        // An ¡ inside the last field makes the app report "Error reading Prefs".
        p[11] = "t\u00a1x";
        preferences();
        assertEquals("Error reading Prefs", message());
    }

    static int colour(viewJobList l, int row) {
        ListView lv = l.getListView();
        // The text colour of the view the adapter builds for that row.
        return ((TextView) lv.getAdapter().getView(row, null, lv)).getCurrentTextColor();
    }

    viewJobList list(String row) {
        tap(menu2(), row);
        next(refreshJobListClass.class);
        return next(viewJobList.class);
    }

    @Test
    public void jobListRowsAreColouredAndAnEmptyListSaysSo() {
        // Four in-progress jobs get different progress marks; rows 1 to 4 must come out red,
        // yellow, green and white.
        server.jobs.get("2001").arrivedPickup = "08:05";
        server.jobs.get("2002").departedPickup = "08:40";
        server.jobs.get("2101").driver = "D100";
        server.jobs.get("2101").arrivedDelivery = "09:30";
        server.jobs.get("1001").driver = "D100";
        server.jobs.get("1001").state = "progress";
        viewJobList l = list("My In Progress Deliveries");
        assertEquals("In Progress Jobs, 4", l.getListView().getItemAtPosition(0));
        assertEquals(Color.RED, colour(l, 1));
        assertEquals(Color.YELLOW, colour(l, 2));
        assertEquals(Color.GREEN, colour(l, 3));
        assertEquals(Color.WHITE, colour(l, 4));

        l = list("All Open Deliveries");
        // In the open list, the header is light grey, followed by cyan, 0xffcc44ff and white rows.
        assertEquals(Color.LTGRAY, colour(l, 0));
        assertEquals(Color.CYAN, colour(l, 1));
        assertEquals(0xffcc44ff, colour(l, 2));
        assertEquals(Color.WHITE, colour(l, 3));

        // With every in-progress job done, the app shows a dialog instead of a list.
        for (String id : new String[] {"2001", "2002", "2101", "1001"}) server.jobs.get(id).state = "done";
        list("My In Progress Deliveries");
        assertEquals("No In Progress Jobs", message());
    }

    @Test
    public void jobDataWithTheWrongFieldCountIsRefused() {
        // An ¡ in the description gives the job record the wrong field count.
        server.jobs.get("1001").description = "Boxes\u00a1fragile";
        viewOpenJob v = job("All Open Deliveries", "1001", viewOpenJob.class);
        assertEquals("Error reading Job data, you may have an obsolete version", text(v, R.id.lblJobDetl2));
        // ac1d.sCurJob is left empty when the job cannot be read.
        assertEquals("", ac1d.sCurJob);
    }

    @Test
    public void podsOlderThan90DaysAreDeletedWithoutAsking() throws Exception {
        File jpg = UtilitiesTest.sd("ACJobs", "2003.jpg", "JPEG");
        File txt = UtilitiesTest.sd("ACJobs", "2003.txt", "pod");
        // 91 days back is one day past the limit: 91 × 24 × 3600 × 1000 = 7,862,400,000 ms, which
        // needs the long literal so int does not overflow.
        jpg.setLastModified(System.currentTimeMillis() - 91L * 24 * 3600 * 1000);
        tap(menu1(), "Delete Unsent POD's from SD-Card");
        // Tapping the old file deletes both the jpg and the txt, and the only dialog is Ok.
        tap(next(viewSDCard.class), "2003.jpg");
        assertEquals("Ok", message());
        assertFalse(jpg.exists() || txt.exists());
    }

    /**
     * Opens the job, signs, accepts the signature and returns the POD screen.
     */
    d12Data signed(String job) {
        menu(job("My In Progress Deliveries", job, viewJob.class), 4);
        getSig g = next(getSig.class);
        DeliveriesTest.sign(g);
        menu(g, 0);
        return next(d12Data.class);
    }

    @Test
    public void podIsSavedToTheSdCardOnSaveAndOnAFailedSend() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ACJobs");
        d12Data d = signed("2002");
        type(d, R.id.ebxPod, "R Jones");
        // Save writes the POD text and JPEG to ACJobs without sending anything, so the job stays
        // in progress.
        click(d, R.id.btnSaveD12);
        assertEquals("Signature and POD have been saved to the SD-Card", message());
        assertEquals("R Jones", Files.readString(new File(dir, "2002.txt").toPath()));
        assertTrue(new File(dir, "2002.jpg").length() > 0);
        assertEquals("progress", server.jobs.get("2002").state);

        d = signed("2001");
        // Reassigning 2001 to D200 makes the server refuse this delivery.
        server.jobs.get("2001").driver = "D200";
        type(d, R.id.ebxPod, "A Lee");
        click(d, R.id.btnSubmitD12);
        next(d12Submit.class);
        assertEquals("Error: Job 2001 is not yours", message());
        // The neutral button on the error dialog saves the POD to the SD card instead.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Signature and POD have been saved to the SD-Card", message());
        assertEquals("A Lee", Files.readString(new File(dir, "2001.txt").toPath()));
        assertFalse(new File(app.getFilesDir(), "podStr.txt").exists());
    }

    @Test
    public void shortRepliesAreUnderstood() throws Exception {
        // This server shortens two replies: a delivery answer becomes just Ok, and the request
        // whose id is vac gets 1:A, as its answer.
        serve(new DispatchServer(DATA) {
            @Override
            public String answer(Map<String, String> q, byte[] body) {
                String r = super.answer(q, body);
                return r.startsWith("Ok delivered") ? "Ok\n" : q.get("id").equals("vac") ? "1:A,\n" : r;
            }
        });
        menu(job("My In Progress Deliveries", "2002", viewJob.class), 6);
        next(loadAccsOnJob.class);
        // The short entry is listed as plain A.
        assertEquals("Accessorials on Job 2002\nA\n", rows(next(viewAccList.class)));

        d12Data d = signed("2002");
        type(d, R.id.ebxPod, "J Smith");
        click(d, R.id.btnSubmitD12);
        next(d12Submit.class);
        assertEquals("Ok", message());
        // The bare Ok reply still becomes the Last Code.
        assertTrue(ac1d.sCurJobData.endsWith("Last Code: Ok"));
    }

    @Test
    public void erasedSignatureCountsAsNone() {
        menu(job("My In Progress Deliveries", "2002", viewJob.class), 4);
        getSig g = next(getSig.class);
        DeliveriesTest.sign(g);
        // Item 1 erases the stroke, so item 0 then asks as if nothing had been signed.
        menu(g, 1);
        menu(g, 0);
        assertEquals("There is no Signature! Are you sure you want to continue?", message());
    }
}
