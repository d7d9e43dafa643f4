/*
 * A list screen of utility commands. onCreate loads preferences into the shared ac1d.myprefs and
 * takes the driver ID from them when the shared one is empty. It then shows the fixed labels
 * through CustomAdapter and dispatches each tap by comparing the tapped row's text. Most commands
 * set a shared static field, such as loginSubmit.doLogin or ac1d.sdcDir, and then start another
 * activity. Any exception is stored in loginHandler.sLoginStatus and shown in a dialog that closes
 * this menu.
 */
package ac1b.ac2d;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class menu1 extends ListActivity {
	/**
	 * Row 0 is a title that the click handler ignores, and the other labels are matched character
	 * for character by the dispatch chain, so renaming one here needs the same change there.
	 */
	private static final String[] sUtilMenu = {"Swiftline Utilities","Login","Logout","Filters and Preferences","Help, Utilities","Resend Unsent POD from SD-Card","Delete Unsent POD's from SD-Card","Resend Backup POD from SD-Card","Delete Backup POD's from SD-Card","Status" };
	/**
	 * Kept for the life of the activity, and each dialog is built by a separate create() call on
	 * it.
	 */
	private AlertDialog.Builder adb;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ac1d.myprefs = new prefs(this.getApplicationContext());
		// The stored driver ID is used only while the shared one is empty, so a value already set
		// during this run is kept.
		if (ac1d.sDrId.length()==0) {
			ac1d.sDrId = ac1d.myprefs.getDrId();
		}
		setListAdapter(new CustomAdapter());	
		ListView lv = getListView();  
		adb = new AlertDialog.Builder(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View clickedView, int position, long id) {
				String sCmd;
				// Dont do anything if first line clicked
				if (position == 0) 
					return;
				// The command is the row's visible text, which relies on list_item's root view
				// being a TextView.
				sCmd = ((TextView)clickedView).getText().toString();
				try
				{
				    if (sCmd.compareTo("Status") == 0) {
				   		Intent myIntent = new Intent(clickedView.getContext(), loginstatusclass.class);
    					startActivityForResult(myIntent, 0);
				    } else if (sCmd.compareTo("Logout")==0) {
				    	// An empty driver ID means nobody is logged in, so the confirmation is
				    	// offered only when an ID is set.
				    	if (ac1d.sDrId.length() != 0) {
				    		// They are asking to Logout, make sure they really mean it
				    		AlertDialog alert = adb.create();  
				    		alert.setMessage("Are you sure you want to Logout");  
				    		alert.setTitle("Swiftline App");
				    		alert.setButton(DialogInterface.BUTTON_POSITIVE,"Yes",
				    	            new DialogInterface.OnClickListener() {
				    	            public void onClick(DialogInterface dialog, int which) {		    	            		
				    	            	// Start the logout submission
					    	            loginSubmit.doLogin = false;
					    	            // Clears the same shared flag that the Login branch sets
					    	            // to true before starting loginSubmit.
					    	            startActivityForResult(new Intent(getApplicationContext(), loginSubmit.class), 0);
					            	}
				    	        });
				    	    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
			                    new DialogInterface.OnClickListener() {
		                	    public void onClick(DialogInterface dialog, int which) {
		                	    	
		                	    }
		                	});  
				    	    alert.show();
				    	} else {
				    		Toast.makeText(getApplicationContext(), "You are not Logged In", Toast.LENGTH_SHORT).show();
				    	}
				    	
				    } else if (ac1d.sDrId.length() == 0 || sCmd.compareTo("Login")==0) {
				    	// Reached for Login and also for any later row while no driver ID is set,
				    	// because Status and Logout are tested first; tapping Filters and
				    	// Preferences while logged out, for example, opens the login screen
				    	// instead.
				    	loginSubmit.doLogin = true;
			   			startActivityForResult(new Intent(clickedView.getContext(), loginHandler.class), 0);
				    } else if (sCmd.compareTo("Resend Unsent POD from SD-Card")==0) {
				    	// The unsent and backup entries share the resend and view screens, and
				    	// only the folder name left in ac1d.sdcDir tells them apart.
				    	ac1d.sdcDir = "ACJobs";
			   			startActivityForResult(new Intent(clickedView.getContext(), resendSDCard.class), 0);
				    } else if (sCmd.compareTo("Delete Unsent POD's from SD-Card")==0) {
				    	ac1d.sdcDir = "ACJobs";
			   			startActivityForResult(new Intent(clickedView.getContext(), viewSDCard.class), 0);
				    } else if (sCmd.compareTo("Resend Backup POD from SD-Card")==0) {
				    	ac1d.sdcDir = "ACJok";
			   			startActivityForResult(new Intent(clickedView.getContext(), resendSDCard.class), 0);
				    } else if (sCmd.compareTo("Delete Backup POD's from SD-Card")==0) {
				    	ac1d.sdcDir = "ACJok";
			   			startActivityForResult(new Intent(clickedView.getContext(), viewSDCard.class), 0);
				    } else if (sCmd.compareTo("Filters and Preferences")==0) {
				   		Intent myIntent = new Intent(clickedView.getContext(), getPrefs.class);
    					startActivityForResult(myIntent, 0);
				    } else if (sCmd.compareTo("Help, Utilities")==0) {
    					Intent iHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/manual/manuala.htm"));
    					startActivity(iHelp);
				    } else {
			    		// Reached only when a label matches none of the branches above.
			    		Toast.makeText(getApplicationContext(), "Unknown Command \""+sCmd+"\"", Toast.LENGTH_SHORT).show();
				    }
				} catch (Exception e) {
		            // The exception's message, or "Unknown Error" when it has none, becomes the
		            // dialog text, and pressing Close finishes this menu.
		            loginHandler.sLoginStatus = e.getMessage();
		            if (loginHandler.sLoginStatus==null)
		            	loginHandler.sLoginStatus = "Unknown Error";
		            AlertDialog alert = adb.create();  
		            alert.setMessage(loginHandler.sLoginStatus);  
		            alert.setTitle("Swiftline App");
		            alert.setButton(DialogInterface.BUTTON3,"Close",
		                    new DialogInterface.OnClickListener() {
		                	    public void onClick(DialogInterface dialog, int which) {
		                	    	// Close this menu
		                	    	finish();
	                        	}
	                	});
		    	    alert.show();
				}
			}
		});	
	}  
	
	class CustomAdapter extends ArrayAdapter<String> {  				 
		CustomAdapter() {
	    	super(menu1.this, R.layout.list_item, sUtilMenu);
	    }
		
		 @Override
		 public View getView(int iLine, View convertView, ViewGroup parent) {              
		 	 // A recycled row view is reused when one is supplied, and list_item is inflated only
		 	 // otherwise, while the text always comes from sUtilMenu by position.
		 	 if (convertView == null)
				 convertView = getLayoutInflater().inflate(R.layout.list_item, parent, false);		        
		 	 ((TextView)convertView).setText(sUtilMenu[iLine]);
		 	 return convertView; 
		}  
	}       	
}
