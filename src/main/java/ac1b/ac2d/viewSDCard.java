/*
 * Checks the external storage state and the target directory on start. If either gives a problem,
 * it shows a single message dialog whose Close button ends the activity. Otherwise it lists the
 * files. A tapped file is deleted at once when its last change is at least 91 day steps old, and
 * the user is asked first when it is newer. The static selectedFile carries the tapped name from
 * the item click into the confirmation dialog's callbacks. deleteTheFiles reports its outcome in a
 * dialog that also ends the activity on Close.
 */
package ac1b.ac2d;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Lists the files OnlyJpg accepts in ac1d.sdcDir on external storage, and deletes a
 * tapped one together with its matching .txt file.
 */
public class viewSDCard extends ListActivity {

	/**
	 * Static, so it outlives this activity instance. It is cleared after each delete or No, and
	 * the Yes callback does nothing while it is empty.
	 */
	private static String selectedFile = "";
	private AlertDialog.Builder alertBuilder;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		alertBuilder = new AlertDialog.Builder(this);
		File f = null;
		String sMsg = "";
		
		try {
	        // Check to see if the SD card is mounted:
	    	String state = Environment.getExternalStorageState();
	    	// Only one message is kept. An exactly mounted state leaves sMsg empty, and any other
	    	// state, such as read-only, gets the generic text with the state name in it.
	    	if (Environment.MEDIA_UNMOUNTED.equals(state))
	    		sMsg = "SD Card is \"unmounted\". Re-Mount the card or " +
	    		"Shut off and restart the phone.";
	    	else if (Environment.MEDIA_SHARED.equals(state))
	    		sMsg = "SD Card is \"shared\". Disconnect the phone " +
	    		"from the computer.";
	    	else if (!Environment.MEDIA_MOUNTED.equals(state))
	    		sMsg = "SD Card is not available! Card is \"" + state + "\"";

			// The directory path is built even when the card is unavailable; in that case the
			// non-empty sMsg alone stops the listing.
			File sdCard = Environment.getExternalStorageDirectory();
			f = new File(sdCard, ac1d.sdcDir);
		} catch (Exception e) { 
			sMsg = e.getMessage();
			if (sMsg == null) sMsg = "Unknown Error";
		} // end try-catch
		

		// f stays null only when an exception was thrown before it was assigned.
		if (f == null) {
			sMsg = "Error reading SD-Card";
		} else {
			
	    	// list() gives null when the directory is missing or unreadable. Null and empty both
	    	// count as no signatures. This check counts every file, not just those OnlyJpg
	    	// accepts.
	    	String[] contents = f.list();
	    	if (sMsg.length() == 0 && (contents == null || contents.length == 0))
	    		sMsg = "No signatures on file"; 

		} // end if
		
		// Any message, whether from storage state, an exception or an empty folder, replaces the
		// list with a single alert.
		if (f == null || sMsg.length() > 0) {
			
			AlertDialog theAlert = alertBuilder.create();
			theAlert.setMessage(sMsg);
			theAlert.setTitle("Couriers Choice App");
			theAlert.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
	    			new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) { 
	    			        finish();			
	            		} 
	        });
			theAlert.show();
			
		} else {
			// This second list() call applies the OnlyJpg filter, so the list can be empty even
			// though the earlier check saw files.
			ArrayAdapter<String> aa = new ArrayAdapter<String>
				(this, R.layout.list_item, f.list(new OnlyJpg()));
			setListAdapter(aa);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> av, View v, int index, 
		        		long id) {
		        	try {
		        		// The tapped row's text is taken as the file name; trim() removes
		        		// surrounding whitespace first.
		        		selectedFile = ((TextView) v).getText().toString().trim();
		            	File sdCard = Environment.getExternalStorageDirectory();
		            	File f = new File(sdCard, ac1d.sdcDir);
		        		File selF = new File(f, selectedFile);
		        		// lastModified() returns 0 for a missing file. That gives a date in 1970,
		        		// far past the limit, so such a name goes straight to deletion.
		        		Date lastModDate = new Date(selF.lastModified());
		        		Date now = new Date();
		        		Calendar sDate = Calendar.getInstance();
		        		Calendar eDate = Calendar.getInstance();
		        		sDate.setTime(lastModDate);
		        		eDate.setTime(now);
		        		// Example: a file changed 100 days ago gives 100 and is deleted without a
		        		// prompt, while one changed yesterday gives 1 and triggers the question.
		        		if (daysBetween(sDate, eDate) >= 91) {
		        			deleteTheFiles(selF, f, selectedFile);
		        			selectedFile = "";
		        		} else {
		        			AlertDialog Alert = alertBuilder.create();
		        			Alert.setMessage("That signature was taken on " + 
		        					lastModDate + ". Delete anyway?");
		        			Alert.setTitle("Couriers Choice App");
		        			Alert.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", 
		        					new DialogInterface.OnClickListener() {
		        				public void onClick(DialogInterface dialog, int which) {
		    		        		// Deletes only while a name is still held in the static field.
		    		        		if (selectedFile.length() > 0) {
		    		        			try {
		    		    		        	// Paths are rebuilt from the static name instead of
		    		    		        	// being taken from the outer click handler.
		    		    		        	File sdCard1 = Environment.getExternalStorageDirectory();
		    		    		        	File f1 = new File(sdCard1, ac1d.sdcDir);
		    		    		        	String fileName = selectedFile;
		    		    		        	File selF = new File(f1, fileName);
		    		    		        	deleteTheFiles(selF, f1, fileName);
		    		    		        	selectedFile = "";
		    		        			} catch (Exception e) {
		    		        				AlertDialog theAlert = alertBuilder.create();
		    		        				String sMsg = e.getMessage();
		    		        				if (sMsg == null) sMsg = "Unknown Error"; 
		    		        				theAlert.setMessage(sMsg);
		    		        				theAlert.setTitle("Couriers Choice App");
		    		        				theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", 
		    		        						new DialogInterface.OnClickListener() {
		    		        					public void onClick(DialogInterface dialog, int which) {
		    		        		        	finish();			
		    		        			} 
		    		        			});
		    		        			theAlert.show();
		    		        	} // end try-catch
		        			} // end if
		            	} // end onClick method
		        	});
		    		Alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
		    				new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int which) {
		    						// No also ends the activity, so the list closes without
		    						// deleting anything.
		    						selectedFile = "";
		    						finish();
		    					}
		    		});
		    		Alert.show();
		    		
		        	} // end if
		        	
		        } catch (Exception e) {
    				// Any failure in the click handler is shown in an alert whose Close button
    				// ends the activity.
    				AlertDialog theAlert = alertBuilder.create();
    				String sMsg = e.getMessage();
    				if (sMsg == null) sMsg = "Unknown Error"; 
    				theAlert.setMessage(sMsg);
    				theAlert.setTitle("Couriers Choice App");
    				theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", 
    						new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    		        	finish();			
    			} 
    			});
    			theAlert.show();
		        }

		      }
		    });
		
		} // end if
		
	} // end onCreate method
    
    /**
     * Deletes selF and the .txt file beside it in f, then shows one alert whose Close button ends
     * the activity. The text name keeps all but the last three characters of fileName and adds
     * "txt", so "sig01.jpg" becomes "sig01.txt". A missing .txt counts as deleted. A name shorter
     * than three characters makes substring throw, and the exception message is shown instead.
     */
    private void deleteTheFiles(File selF, File f, String fileName) {
    	String sMsg = "Did Not Work";
    	boolean IMGOK = false;
    	boolean TXTOK = false;
    	
    	try {
        	
    		int iLen = fileName.length() - 3;
    		fileName = fileName.substring(0,iLen);
    		fileName = fileName + "txt";
    		File f2 = new File(f, fileName);
    		
    		// delete() returns false rather than throwing when a file can't be removed; the four
    		// combinations below pick the message.
    		IMGOK = selF.delete();
    		if (!f2.exists()) TXTOK = true;
    		else  TXTOK = f2.delete();
    		
    		if (IMGOK && TXTOK) sMsg = "Ok";
    		if (IMGOK && !TXTOK) sMsg = "The POD file was not deleted, get "
            	+ "assistance in the office";
    		if (!IMGOK && TXTOK) sMsg = "The Signature file was not deleted, get "
    			+ "assistance in the office";
    		if (!IMGOK && !TXTOK) sMsg = "The files were not deleted, get "
        			+ "assistance in the office";
    		
    	} catch (Exception e) {
    		sMsg = e.getMessage();
    		if (sMsg == null) sMsg = "Unknown Error"; 
    	} // end try-catch
    	
    	AlertDialog theAlert = alertBuilder.create();
    	theAlert.setMessage(sMsg);
    	theAlert.setTitle("Couriers Choice App");
    	theAlert.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", 
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    		        	finish();			
    		} 
    		});
    	theAlert.show();
    	
    }
    
	/**
	 * Counts whole-day steps: the copy moves forward one day at a time until it is no longer
	 * before endDate, so a partial day counts as a full one. Example: from 10:00 on the 1st to
	 * 09:00 on the 3rd, it steps to the 2nd at 10:00 (1), then to the 3rd at 10:00 (2), and
	 * returns 2. A start at or after the end returns 0. The clone leaves the caller's Calendar
	 * unchanged.
	 */
	private static long daysBetween(Calendar startDate, Calendar endDate) {
		Calendar date = (Calendar) startDate.clone();
		long daysBetween = 0;
		while (date.before(endDate)) {
		    date.add(Calendar.DAY_OF_MONTH, 1);
		    daysBetween++;
		} // end while
		
		return daysBetween;
	} // end daysBetween method
	

} // end viewSDCard class
