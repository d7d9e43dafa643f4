/*
 * Walks menu2's delivery jobs end to end against the DispatchServer. It covers listing open,
 * multi-stop, larger-vehicle and in-progress jobs, accepting, bidding and withdrawing, the
 * multi-select grid, status codes, job changes, signature and POD delivery, and accessorials. Each
 * test reaches its screen through job or AppTest's list helpers and answers dialogs with message
 * and press. It then checks both the text the app shows and the record held in server.jobs, whose
 * ids and addresses come from the data file.
 */
package ac1b.ac2d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import stubs.DispatchServer;

/** The jobs of menu2, "Swift Parcel Live Deliveries". */
public class DeliveriesTest extends AppTest {

    @Test
    public void allOpenDeliveriesListAndShowAJob() {
        tap(menu2(), "All Open Deliveries");
        next(refreshJobListClass.class);
        viewJobList list = next(viewJobList.class);
        String rows = rows(list);
        // The first row is a header carrying the count, here 6 open jobs, and the second row names
        // the columns.
        assertTrue(rows, rows.startsWith("Open Jobs, 6\nFrom - To - Ready - Due - Price"));
        assertTrue(rows.contains("\n1006 1 W Washington St Indianapolis IN 46204 to "));
        tap(list, "1002");
        next(loadJob.class);
        viewOpenJob v = next(viewOpenJob.class);
        // lblJobDetl2 holds the job's detail text, starting with its id and pick-up address.
        assertTrue(text(v, R.id.lblJobDetl2).startsWith("Job 1002\nPick up: 1603 Orrington Ave Evanston IL 60201\n"));
        // Item 1 maps 1 N State St, a different address from the pick-up shown above; the address
        // is URL-encoded, with %20 for each space.
        menu(v, 1);
        assertEquals("geo:42.0,-88.0?q=1%20N%20State%20St%20Chicago%20IL%2060602", viewed());
    }

    @Test
    public void acceptGivesTheJobToTheDriver() {
        viewOpenJob v = job("All Open Deliveries", "1001", viewOpenJob.class);
        click(v, R.id.btnAccept);
        assertEquals("Are you sure you want to accept the job?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        next(accSubmit.class);
        assertEquals("Job 1001 accepted, it is yours\n", message());
        // On acceptance the server records D100 as the driver and moves the job from open to
        // progress.
        assertEquals("D100", server.jobs.get("1001").driver);
        assertEquals("progress", server.jobs.get("1001").state);
    }

    @Test
    public void acceptAfterALowerBidOffersABidAtTheOfferedPrice() {
        // A competing bid of 80 from D200 is placed before the job is opened, so a plain accept is
        // refused.
        server.jobs.get("1003").bids.put("D200", 80.0);
        viewOpenJob v = job("All Open Deliveries", "1003", viewOpenJob.class);
        click(v, R.id.btnAccept);
        message();
        press(DialogInterface.BUTTON_POSITIVE);
        next(accSubmit.class);
        assertTrue(message().startsWith("You cannot accept the offered price because a lower bid has come in."));
        // The positive button turns the refused accept into a bid, submitted through bidSubmit at
        // $95.00.
        press(DialogInterface.BUTTON_POSITIVE);
        next(bidSubmit.class);
        assertEquals("Bid of $95.00 on job 1003 recorded\n", message());
        assertEquals(95.0, server.jobs.get("1003").bids.get("D100"), 0);
        // The job stays open because only a bid was recorded.
        assertEquals("open", server.jobs.get("1003").state);
    }

    @Test
    public void bidAndWithdraw() {
        viewOpenJob v = job("All Open Deliveries", "1002", viewOpenJob.class);
        click(v, R.id.btnBid);
        bidEnter b = next(bidEnter.class);
        type(b, R.id.ebxBid, "40");
        click(b, R.id.btnSubmitBid);
        next(bidSubmit.class);
        assertEquals("Bid of $40.00 on job 1002 recorded\n", message());
        assertEquals(40.0, server.jobs.get("1002").bids.get("D100"), 0);

        // The job is opened again from the list, so its detail text is fetched again and now
        // carries the bid.
        v = job("All Open Deliveries", "1002", viewOpenJob.class);
        assertTrue(text(v, R.id.lblJobDetl2).endsWith("\nYour bid: $40.00"));
        click(v, R.id.btnWithdraw);
        assertEquals("Are you sure you want to Withdraw your Bid?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        next(withdrawBids.class);
        assertEquals("Your bid on job 1002 is withdrawn\n", message());
        // The withdrawal removes D100's only bid, leaving the bids map empty.
        assertTrue(server.jobs.get("1002").bids.isEmpty());
    }

    @Test
    public void multiStopJobShowsFourMapItems() {
        viewOpenJob v = job("Multi-Stop Jobs", "1003", viewOpenJob.class);
        assertTrue(text(v, R.id.lblJobDetl2).contains("\nPick up 2: 10 S Dearborn St Chicago IL 60603\n"));
        // A fresh RoboMenu is filled to count the items; this multi-stop job gets four, and items
        // 2 and 3 map the second pick-up and another stop.
        RoboMenu m = new RoboMenu(v);
        v.onCreateOptionsMenu(m);
        assertEquals(4, m.size());
        menu(v, 2);
        assertEquals("geo:42.0,-88.0?q=10%20S%20Dearborn%20St%20Chicago%20IL%2060603", viewed());
        menu(v, 3);
        assertEquals("geo:42.0,-88.0?q=1901%20W%20Madison%20St%20Chicago%20IL%2060612", viewed());
    }

    @Test
    public void largerVehicleJobsAreListedOnly() {
        tap(menu2(), "Jobs for Larger Vehicles");
        next(refreshJobListClass.class);
        viewJobList list = next(viewJobList.class);
        assertTrue(rows(list).startsWith("Jobs for Larger Vehicles, 1\nFrom - To - Ready - Due - Price\n1004 "));
        tap(list, "1004");
        // Tapping a larger-vehicle row starts no activity, so these jobs are only listed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    TableLayout grid() {
        // A GPS fix is given before the grid loads.
        fix(41.88, -87.63);
        tap(menu2(), "Multi Select Grid");
        next(refreshGrid.class);
        // The grid screen's first content child wraps the TableLayout two levels down.
        View v = ((ViewGroup) next(viewGridMs.class).findViewById(android.R.id.content)).getChildAt(0);
        return (TableLayout) ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void gridRowOpensItsJob() {
        TableLayout t = grid();
        // Seven children are a header row plus the six open jobs, so row n is the nth job: row 2
        // is 1002 and rows 1 and 4 are 1001 and 1004.
        assertEquals(7, t.getChildCount());
        TableRow row = (TableRow) t.getChildAt(2);
        assertEquals("1002", ((TextView) row.getChildAt(1)).getText().toString());
        // Column 1 is the job id, and column 6 reads 12.0 for this job with the fix above.
        assertEquals("12.0", ((TextView) row.getChildAt(6)).getText().toString());
        row.performClick();
        next(loadJob.class);
        assertTrue(text(next(viewJob.class), R.id.lblJobDetl).startsWith("Job 1002\n"));
    }

    @Test
    public void gridLongPressTakesTheCheckedJobs() {
        TableLayout t = grid();
        ((CheckBox) ((TableRow) t.getChildAt(1)).getChildAt(0)).setChecked(true);
        ((CheckBox) ((TableRow) t.getChildAt(4)).getChildAt(0)).setChecked(true);
        // A long press on any row, here the last, offers to accept every checked row; the confirm
        // dialog counts 2.
        t.getChildAt(6).performLongClick();
        assertEquals("Are you sure you want to accept these 2 jobs?", message());
        press(DialogInterface.BUTTON_POSITIVE);
        next(loadJob.class);
        assertEquals("Ok, jobs 1001 1004 are yours\n", message());
        assertEquals("D100", server.jobs.get("1004").driver);
        // Job 1002 was not checked, so it stays open.
        assertEquals("open", server.jobs.get("1002").state);
    }

    @Test
    public void inProgressJobArrivesAndDeparts() {
        tap(menu2(), "My In Progress Deliveries");
        next(refreshJobListClass.class);
        viewJobList list = next(viewJobList.class);
        // The header counts D100's two in-progress jobs.
        assertTrue(rows(list).startsWith("In Progress Jobs, 2\n2001 "));
        tap(list, "2001");
        next(loadJob.class);
        viewJob v = next(viewJob.class);
        // Job 2001 opens with its note in a dialog, and that dialog must be read before the next
        // message call.
        assertEquals("Must return signed BOL", message());
        menu(v, 0);
        String reply = message();
        assertTrue(reply.startsWith("Ok p11 2001 "));
        // Item 0 sends the arrive-at-pickup code; the reply ends in a five-character time, such as
        // 08:05, which the detail text repeats after Last Code.
        assertTrue(text(v, R.id.lblJobDetl).endsWith(" Last Code: Arrive P/U " + reply.substring(reply.length() - 5)));
        assertFalse(server.jobs.get("2001").arrivedPickup.isEmpty());
        menu(v, 3);
        assertTrue(message().startsWith("Ok d11 2001 "));
        assertFalse(server.jobs.get("2001").arrivedDelivery.isEmpty());
        // Item 1 departs pickup through codeSubmit; the reply's last 16 characters are both what
        // the server stored and what ac1d.sCurJobData now ends with.
        menu(v, 1);
        next(codeSubmit.class);
        reply = message();
        assertTrue(ac1d.sCurJobData.endsWith("Last Code: " + reply.substring(reply.length() - 16)));
        assertEquals(server.jobs.get("2001").departedPickup, reply.substring(reply.length() - 16));
        menu(v, 7);
        assertEquals("geo:42.0,-88.0?q=875%20N%20Michigan%20Ave%20Chicago%20IL%2060611", viewed());
    }

    @Test
    public void jobChangesAreSent() {
        viewJob v = job("My In Progress Deliveries", "2002", viewJob.class);
        menu(v, 2);
        enterCJ e = next(enterCJ.class);
        // With neither pieces nor weight filled in, the app refuses to submit.
        click(e, R.id.btnSubmitJC);
        assertEquals("Please enter either Pieces or Weight", message());
        type(e, R.id.ebxWeight, "25");
        click(e, R.id.btnSubmitJC);
        next(cjSubmit.class);
        // Only the weight was typed, and the reply still gives 2 pieces for the job.
        assertEquals("Job 2002 changed: 2 pieces, 25.0 lbs\n", message());
        assertEquals(25.0, server.jobs.get("2002").weight, 0);
    }

    static void sign(getSig g) {
        // The pad is the first child of the content view; down, move and up draw a single stroke
        // from (10,10) to (60,40).
        View pad = ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void departDeliveryWithSignatureAndPod() {
        viewJob v = job("My In Progress Deliveries", "2002", viewJob.class);
        menu(v, 4);
        getSig g = next(getSig.class);
        sign(g);
        // Item 0 accepts the signature and moves on to the POD screen.
        menu(g, 0);
        d12Data d = next(d12Data.class);
        click(d, R.id.btnSubmitD12);
        // The POD name is required before sending.
        assertEquals("Please enter the POD", message());
        type(d, R.id.ebxPod, "J Smith");
        click(d, R.id.btnSubmitD12);
        next(d12Submit.class);
        assertTrue(message().startsWith("Ok delivered 2002 "));
        DispatchServer.Job j = server.jobs.get("2002");
        assertEquals("done", j.state);
        assertEquals("J Smith", j.pod);
        assertTrue(j.signature.length > 0);
        // After delivery the signature is also left as a non-empty JPEG under ACJok on the SD
        // card.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ACJok/2002.jpg").length() > 0);
    }

    @Test
    public void newAccessorialIsSent() {
        viewJob v = job("My In Progress Deliveries", "2002", viewJob.class);
        // Item 5 adds an accessorial; getAccList runs before the edit screen, and the default type
        // gives "Waiting time".
        menu(v, 5);
        next(getAccList.class);
        editAccessorial e = next(editAccessorial.class);
        type(e, R.id.ebxAcAmt, "12.50");
        type(e, R.id.ebxAcApprove, "Dispatch");
        click(e, R.id.btnAcSend);
        next(sendAccessorial.class);
        assertEquals("Waiting time of $12.50 added to job 2002", message());
        assertEquals("Dispatch", server.jobs.get("2002").accessorials.get(0).approvedBy);
    }

    @Test
    public void accessorialsOnTheJobAreListedAndShown() {
        // Type "3" is listed and shown as Liftgate.
        DispatchServer.Accessorial a = new DispatchServer.Accessorial();
        a.type = "3";
        a.amount = "40.00";
        a.explanation = "Heavy";
        a.approvedBy = "Ann";
        server.jobs.get("2001").accessorials.add(a);
        viewJob v = job("My In Progress Deliveries", "2001", viewJob.class);
        menu(v, 6);
        next(loadAccsOnJob.class);
        viewAccList l = next(viewAccList.class);
        assertEquals("Accessorials on Job 2001\nLiftgate $40.00\n", rows(l));
        tap(l, "Liftgate");
        next(loadAcc.class);
        assertEquals("Job 2001\nType: Liftgate\nAmount: $40.00\nExplanation: Heavy\nApproved by: Ann",
                text(next(viewAccDtl.class), R.id.lblJobDetl));
    }

    @Test
    public void completedJobOffersEvaluationAndAccessorials() {
        viewJob v = job("My Completed Deliveries", "3001", viewJob.class);
        // On a completed job, item 0 opens the job's evaluation page, item 2 lists its
        // accessorials and item 1 adds one.
        menu(v, 0);
        assertEquals("http://www.dispatch.example/icnew/icevalcompany.asp?Jobid=3001", viewed());
        menu(v, 2);
        next(loadAccsOnJob.class);
        next(viewAccList.class);
        // With no accessorials on job 3001, the list screen still starts and then a dialog says
        // so.
        assertEquals("No Accessorials on Job", message());
        menu(v, 1);
        next(getAccList.class);
        next(editAccessorial.class);
    }
}
