/*
 * Shows the current job's details from ac1d.sCurJobData and offers three actions: accept the job,
 * bid on it, or withdraw a bid. Accept and withdraw first ask for a Yes/No confirmation in a
 * dialog built from the shared AlertBuilder. Yes opens accSubmit or withdrawBids and closes this
 * screen, while bid opens bidEnter at once and closes it. The options menu offers one or two
 * pickup/delivery address pairs from ac1d, chosen by ac1d.iCurJobCat, and opens the chosen address
 * in a map app through a geo URI. Failures are caught and their message is left in
 * loginHandler.sLoginStatus rather than shown here.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class viewOpenJob extends Activity {
	
	/**
	 * Created once in onCreate and reused; each confirmation calls create() on it to get a new
	 * dialog.
	 */
	private AlertDialog.Builder AlertBuilder;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewopenjob);
        AlertBuilder = new AlertDialog.Builder(this);
        // Fills the details label from ac1d.sCurJobData. It must run after
        // setContentView so that findViewById can find the label.
        PopulateScreen();
        
        final Button btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try { 
        			AlertDialog Alert = AlertBuilder.create();
        			Alert.setMessage("Are you sure you want to accept the job?");
        			Alert.setTitle("Couriers Choice App");
        			// Yes starts accSubmit and then finishes this activity, so going back from the
        			// next screen does not return to this job.
        			Alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					startActivityForResult(new Intent(getApplicationContext(), accSubmit.class), 0);
        					finish();
        				} 
        			});
        			Alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
        				// The empty listener means No only closes the dialog and the job screen
        				// stays open.
        				public void onClick(DialogInterface dialog, int which) {} 
        			});
        			Alert.show();
        			// button1 and button2 are the positive and negative buttons. Their views exist
        			// only after show() has run, so the resize to 40 scaled pixels has to follow
        			// it.
        			Button btn = (Button) Alert.findViewById(android.R.id.button1);
        			btn.setTextSize(40);
        			btn = (Button) Alert.findViewById(android.R.id.button2);
        			btn.setTextSize(40);
        		} catch (Exception e) {
        			// getMessage() can be null, so a fixed text replaces it before it is stored in
        			// loginHandler.sLoginStatus.
        			loginHandler.sLoginStatus = e.getMessage();
        			if (loginHandler.sLoginStatus == null)
        				loginHandler.sLoginStatus = "Unknown Error";
        		} 
        	}
        });
        
        final Button btnBid = (Button) findViewById(R.id.btnBid);
        btnBid.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try { 
        			startActivityForResult(new Intent(getApplicationContext(), bidEnter.class), 0);
        		} catch (Exception e) {
        			loginHandler.sLoginStatus = e.getMessage();
        			if (loginHandler.sLoginStatus == null)
        				loginHandler.sLoginStatus = "Unknown Error";
        		} 
        		// finish() sits outside the try, so this screen closes even when starting bidEnter
        		// failed.
        		finish();
        	}
        });
        
        final Button btnWithdraw = (Button) findViewById(R.id.btnWithdraw);
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		try { 
        			AlertDialog Alert = AlertBuilder.create();
        			Alert.setMessage("Are you sure you want to Withdraw your Bid?");
        			Alert.setTitle("Couriers Choice App");
        			Alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        					// Same confirmation pattern as accept, leading to withdrawBids, which
        					// sends the withdrawal to the server.
        					startActivityForResult(new Intent(getApplicationContext(), withdrawBids.class), 0);
        					finish();
        				} 
        			});
        			Alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {} 
        			});
        			Alert.show();
        			Button btn = (Button) Alert.findViewById(android.R.id.button1);
        			btn.setTextSize(40);
        			btn = (Button) Alert.findViewById(android.R.id.button2);
        			btn.setTextSize(40);
        		} catch (Exception e) {
        			loginHandler.sLoginStatus = e.getMessage();
        			if (loginHandler.sLoginStatus == null)
        				loginHandler.sLoginStatus = "Unknown Error";
        		} 
        	}
        });

	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Category 8 jobs get two pickup/delivery pairs (sPAddr/sDAddr and sPAddr2/sDAddr2). Item
		// ids 0 to 3 match the cases in onOptionsItemSelected.
		if (ac1d.iCurJobCat != 8) {
			menu.add(0, 0, 0, "View P/U on Map");
			menu.add(0, 1, 1, "View Del on Map");
		} else {
			menu.add(0, 0, 0, "View P/U 1 on Map");
			menu.add(0, 1, 1, "View Del 1 on Map");
			menu.add(0, 2, 2, "View P/U 2 on Map");
			menu.add(0, 3, 3, "View Del 2 on Map");
		}

		// Returning true lets the menu be displayed.
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case 0:
			try {
				// Uri.encode escapes spaces and punctuation so the address stays whole as the q
				// parameter; for example "12 Main St" becomes "12%20Main%20St". The map app then
				// searches for that text.
				String strUri = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sPAddr); 
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri)));
			} catch (Exception e) {
				loginHandler.sLoginStatus = e.getMessage();
				if (loginHandler.sLoginStatus == null)
					loginHandler.sLoginStatus = "Unknown Error";
			}
			break;
			
		case 1:
			try {
				String strUri = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sDAddr);
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri)));
			} catch (Exception e) {
				loginHandler.sLoginStatus = e.getMessage();
				if (loginHandler.sLoginStatus == null)
					loginHandler.sLoginStatus = "Unknown Error";
			}
			break;
			
		case 2:
			try {
				String strUri = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sPAddr2); 
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri)));
			} catch (Exception e) {
				loginHandler.sLoginStatus = e.getMessage();
				if (loginHandler.sLoginStatus == null)
					loginHandler.sLoginStatus = "Unknown Error";
			}
			break;
		case 3:
			try {
				String strUri = "geo:42.0,-88.0?q=" + Uri.encode(ac1d.sDAddr2);
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri)));
			} catch (Exception e) {
				loginHandler.sLoginStatus = e.getMessage();
				if (loginHandler.sLoginStatus == null)
					loginHandler.sLoginStatus = "Unknown Error";
			}
			break;
		// Unknown ids only toast their title and return false, so the selection is passed on for
		// other handling.
		default:
			Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
			return false;
		
		}
		
		return true;
		
	}
    
    /**
     * A missing label or a failing setText is caught and recorded in loginHandler.sLoginStatus,
     * and the screen stays up without the details.
     */
    private void PopulateScreen() {
    	try {
	    	TextView lblJobDetails = (TextView) findViewById(R.id.lblJobDetl2);
	    	lblJobDetails.setText(ac1d.sCurJobData);
    	} catch (Exception e) {
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null)
				loginHandler.sLoginStatus = "Unknown Error";
    	}

    }

}
