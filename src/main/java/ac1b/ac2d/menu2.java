/*
 * A list screen of delivery commands. Each tap below the title row checks the external storage
 * state, warns when it is not mounted, and then runs doCmd, either at once or when the warning is
 * closed. doCmd first looks for a pending proof-of-delivery retry, which is three files in the
 * app's private files directory. If these are found, moveD12Data copies the text and signature
 * into an ACJobs folder on external storage named by the job ID, eraseD12Data removes the private
 * copies, and the tapped command is not run. Otherwise the command checks login and location
 * providers, stores a category code in ac1d.iCurJobCat and starts a list or grid activity, with
 * errors kept in loginHandler.sLoginStatus.
 */
package ac1b.ac2d;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class menu2 extends ListActivity {
	/**
	 * Row 0 is a title that is never dispatched, and the other labels must equal the compareTo
	 * strings in doCmd exactly.
	 */
	private static final String[] sDelMenu = {"Swiftline Live Deliveries","All Open Deliveries","Multi Select Grid","Multi-Stop Jobs","My In Progress Deliveries","My Completed Deliveries","Help, Live Deliveries","Jobs for Larger Vehicles" };
	private AlertDialog.Builder adb;
	/**
	 * Static so that the storage warning's Close listener, which runs after onItemClick has
	 * returned, can still read the tapped command; doCmd's parameter of the same name shadows it.
	 */
	static private String sCmd = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac1d.myprefs = new prefs(this.getApplicationContext());
		if (ac1d.sDrId.length()==0) {
			ac1d.sDrId = ac1d.myprefs.getDrId();
		}
		setListAdapter(new CustomAdapter());	
		ListView lv = getListView();  
		adb = new AlertDialog.Builder(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View clickedView, int position, long id) {
				// Dont do anything if first line clicked
				if (position == 0) 
					return;
				sCmd = ((TextView)clickedView).getText().toString();
				String smsg;
				
				// Check to see if the SD-Card is mounted
				String state = Environment.getExternalStorageState();
				smsg = "";
				// Unmounted and shared states get specific advice, and any other state that is not
				// MEDIA_MOUNTED is reported by its raw state string.
				if (Environment.MEDIA_UNMOUNTED.equals(state))
					smsg = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
				else if (Environment.MEDIA_SHARED.equals(state))
					smsg = "SD Card is \"Shared\". Disconnect the phone from the computer.";
				else if (!Environment.MEDIA_MOUNTED.equals(state))
					smsg = "SD Card is not available! Card is \"" + state + "\"";
				
				if (smsg.length() > 0) {
				    AlertDialog alert = adb.create();  
				    alert.setMessage(smsg);  
				    alert.setTitle("Swiftline App");
				    alert.setButton(DialogInterface.BUTTON3,"Close",
				            new DialogInterface.OnClickListener() {
				        	    public void onClick(DialogInterface dialog, int which) {
				        	    	// The command still runs once the warning is closed, so the
				        	    	// dialog only makes the user acknowledge the storage problem
				        	    	// first.
				        	    	doCmd(sCmd);
	                	    	}
				        });
				    alert.show();
				    return;
				}
				
				// Got an SD-Card, do command
				doCmd(sCmd);
			}
		});	
	}
	
	/**
	 * A pending retry takes priority: when needToRetry is true, the stored signature is moved and
	 * reported and the tapped command is dropped, so the user must tap again to run it.
	 */
	private void doCmd(String sCmd) {
		try
		{
			// Check to see if we are trying to send a POD but failed
			if (needToRetry()) {
				// This default text reports success: in case 0 with a successful erase it is left
				// unchanged and shown, for example "The send function has failed. The signature
				// for Job A1 has been saved to the SD-Card".
				String smsg = "The send function has failed. The signature for Job " + getResendTixkey() + " has been saved to the SD-Card";
				// moveD12Data returns 0 when the files were copied, 1 when storage is unmounted or
				// shared, and -1 for any other failure, which lands in default.
				switch (moveD12Data()) {
				default:  // Error saving stored signature, offer to cancel it
					// Cleared so the generic dialog below does not also appear, because this
					// branch shows its own Yes/No dialog.
					smsg = "";
					AlertDialog alert = adb.create();
	        		alert.setMessage("Error saving signature: " + loginHandler.sLoginStatus + ", would you like to cancel it? (This means losing the signature)");  
	        		alert.setTitle("Swiftline App");
	        		alert.setButton(DialogInterface.BUTTON_POSITIVE,"Yes",
	        	            new DialogInterface.OnClickListener() {
	        	            public void onClick(DialogInterface dialog, int which) {		    	            		
	    	            		// Yes erases the private copies and so gives up the signature, and
	    	            		// a second alert appears only if erasing reports failure.
	    	            		if (!eraseD12Data()) {
	    	            			AlertDialog alert = adb.create();
	    	            			alert.setMessage("Error, unable to stop re-send: " + loginHandler.sLoginStatus);  
	    	            			alert.setTitle("Swiftline App");
	    	            			alert.setButton(DialogInterface.BUTTON3,"Ok",
	    	            					new DialogInterface.OnClickListener() {
	            	            	              public void onClick(DialogInterface dialog, int which) { 
	        	    	            			  	 // Nothing needed here
	        	    	            			}
	    	            			});
	    	            			alert.show();
	    	            		}
	    	            		// return to Delivery menu
				        	}
				        });
					alert.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
		                    new DialogInterface.OnClickListener() {
	                    	    public void onClick(DialogInterface dialog, int which) { 
	                    	    	 // Nothing needed here
                    			}
	                	});
	        		alert.show();
					break;
				case 0:   // Move OK, delete stored stuff
					// The private files are removed after a successful copy so that needToRetry
					// stops finding them, and an erase failure replaces the success text with an
					// error.
					if (!eraseD12Data()) {
						// Error deleting stored Signature
						smsg = "Error moving Signature to re-send folder: " + loginHandler.sLoginStatus;
					}
					break;
				case 1:   // SD-Card unmounted or shared
					// The private files are kept here, so the next tap tries the move again.
					smsg = "Error saving for Job " + getResendTixkey() + ": " + loginHandler.sLoginStatus;
					break;
				}
				// Display error if any
				if (smsg.length() > 0) {
					AlertDialog alert = adb.create();  
	    			alert.setMessage(smsg);  
	    			alert.setTitle("Swiftline App");
	    			alert.setButton(DialogInterface.BUTTON3,"Ok",
	    					new DialogInterface.OnClickListener() {
        	              public void onClick(DialogInterface dialog, int which) { 
    	            		// continue after 		alert dismissed
    	    			  	}
	    			});
	    			alert.show();				
				}
			} else {
				// Without a driver ID every command, help included, opens the login screen
				// instead.
				if (ac1d.sDrId.length() == 0) {
			    	loginSubmit.doLogin = true;
					startActivityForResult(new Intent(getApplicationContext(), loginHandler.class), 0);
				} else if (sCmd.compareTo("My In Progress Deliveries") == 0) {
					// The same list activity serves several rows, and the code left in
					// ac1d.iCurJobCat before starting it is the only thing that differs between
					// them.
					ac1d.iCurJobCat = 1;
					Intent iInProg = new Intent(getApplicationContext(), refreshJobListClass.class);
					startActivityForResult(iInProg, 0);
				} else if (sCmd.compareTo("My Completed Deliveries") == 0) {
					ac1d.iCurJobCat = 2;
					Intent iInProg = new Intent(getApplicationContext(), refreshJobListClass.class);
					startActivityForResult(iInProg, 0);
				} else if (sCmd.compareTo("Multi Select Grid") == 0) {
					// Make sure we have a location provider
					if (!alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						AlertDialog alert = adb.create();  
						alert.setMessage("You must activate GPS or Network Location fixes to use this option");  
						alert.setTitle("Swiftline App");
						alert.setButton(DialogInterface.BUTTON3,"Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								// continue after 		alert dismissed
							}
						});
						alert.show();					
					} else {   
						ac1d.iCurJobCat = 11;
						Intent iInProg = new Intent(getApplicationContext(), refreshGrid.class);
						startActivityForResult(iInProg, 0);
					}
				} else if (sCmd.compareTo("Filt. Multi Select Grid") == 0) {
					// Make sure we have a location provider
					if (!alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						AlertDialog alert = adb.create();  
						alert.setMessage("You must activate GPS or Network Location fixes to use this option");  
						alert.setTitle("Swiftline App");
						alert.setButton(DialogInterface.BUTTON3,"Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								// continue after 		alert dismissed
							}
						});
						alert.show();					
					} else if ((ac1d.iRange > 0) && ((alertService.lastGpsLoc == null) && (alertService.lastNetLoc == null))) {
						// No location fix available
						AlertDialog alert = adb.create();  
						alert.setMessage("No fix available");  
						alert.setTitle("Swiftline App");
						alert.setButton(DialogInterface.BUTTON3,"Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								// continue after 		alert dismissed
							}
						});
						alert.show();					
						
					} else {   // We have Location Fix,  Get Range and Format
						// Range and road flag are reloaded from preferences only here, after the
						// fix test, so that test uses whatever ac1d.iRange already holds; a value
						// of 0 or less skips the fix requirement.
						ac1d.iRange = ac1d.myprefs.getRange();
						ac1d.lRangeRoad = ac1d.myprefs.getRangeRoad();
						ac1d.iCurJobCat = 12;
						Intent iInProg = new Intent(getApplicationContext(), refreshGrid.class);
						startActivityForResult(iInProg, 0);
					}
				} else if (sCmd.compareTo("All Open Deliveries") == 0) {
					// Make sure we have a location provider
					if (!alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						AlertDialog alert = adb.create();  
						alert.setMessage("You must activate GPS or Network Location fixes to use this option");  
						alert.setTitle("Swiftline App");
						alert.setButton(DialogInterface.BUTTON3,"Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								// continue after 		alert dismissed
							}
						});
						alert.show();					
					} else {   
						ac1d.iCurJobCat = 3;
						Intent iAllOpen = new Intent(getApplicationContext(), refreshJobListClass.class);
						startActivityForResult(iAllOpen, 0);
					}
				} else if (sCmd.compareTo("Jobs for Larger Vehicles") == 0) {
					// Unlike the location-based rows, this category starts its list without any
					// provider check.
					ac1d.iCurJobCat = 9;
					Intent iAllOpen = new Intent(getApplicationContext(), refreshJobListClass.class);
					startActivityForResult(iAllOpen, 0);
				} else if (sCmd.compareTo("Out of State Jobs") == 0) {
					ac1d.iCurJobCat = 10;
					Intent iAllOpen = new Intent(getApplicationContext(), refreshJobListClass.class);
					startActivityForResult(iAllOpen, 0);
				} else if (sCmd.compareTo("Multi-Stop Jobs") == 0) {
					// Make sure we have a location provider
					if (!alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						AlertDialog alert = adb.create();  
						alert.setMessage("You must activate GPS or Network Location fixes to use this option");  
						alert.setTitle("Swiftline App");
						alert.setButton(DialogInterface.BUTTON3,"Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								// continue after 		alert dismissed
							}
						});
						alert.show();					
					} else {   
						ac1d.iCurJobCat = 8;
						Intent iInProg = new Intent(getApplicationContext(), refreshJobListClass.class);
						startActivityForResult(iInProg, 0);
					}
				} else if (sCmd.compareTo("Filtered Deliveries") == 0) {
					// Make sure we have a location provider
					if (!alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						AlertDialog alert = adb.create();  
						alert.setMessage("You must activate GPS or Network Location fixes to use this option");  
						alert.setTitle("Swiftline App");
						alert.setButton(DialogInterface.BUTTON3,"Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								// continue after 		alert dismissed
							}
						});
						alert.show();					
					} else if ((ac1d.iRange > 0) && ((alertService.lastGpsLoc == null) && (alertService.lastNetLoc == null))) {
						// No location fix available
						AlertDialog alert = adb.create();  
						alert.setMessage("No fix available");  
						alert.setTitle("Swiftline App");
						alert.setButton(DialogInterface.BUTTON3,"Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								// continue after 		alert dismissed
							}
						});
						alert.show();					
						
					} else {   // We have Location Fix,  Get Range and Format
						// Same order as the grid branch: the fix test uses the earlier
						// ac1d.iRange, and the preference values are loaded only once it passes.
						ac1d.iRange = ac1d.myprefs.getRange();
						ac1d.lRangeRoad = ac1d.myprefs.getRangeRoad();
						ac1d.iCurJobCat = 7;
						Intent iFilt = new Intent(getApplicationContext(), refreshJobListClass.class);
						startActivityForResult(iFilt, 0);
					}
				} else if (sCmd.compareTo("Help, Live Deliveries") == 0) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/manual/manualb.htm")));
				} else {
					Toast.makeText(getApplicationContext(), "Unknown Command \""+sCmd+"\"", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
	        // Errors from doCmd are only recorded here, and no dialog is shown for them.
	        loginHandler.sLoginStatus = e.getMessage();
	        if (loginHandler.sLoginStatus==null)
	        	loginHandler.sLoginStatus = "Unknown Error";
		}
	}
	
	/**
	 * Returns true only when all three files exist and each has at least one byte; if all exist
	 * but any is empty, the set is erased, so a 0-byte podSig.jpg clears all three and gives
	 * false.
	 */
	private boolean needToRetry() {
		File file1;
		File file2;
		File file3;

	  	try {
	    	// Make sure it exist
	    	String sLocalDir = getLocalFilesDir() + "/";
	    	file1 = new File(sLocalDir + "podStr.txt");
	    	file2 = new File(sLocalDir + "podJob.txt");
	    	file3 = new File(sLocalDir + "podSig.jpg");
			if (!file1.exists() || !file2.exists() || !file3.exists()) {
				return false;
			} else if (file1.length() <= 0 || file2.length() <= 0 || file3.length() <= 0) {
				eraseD12Data();
				return false;
			} else {
				return true;
			}		    	
	  	} catch (Exception e) {
			// Problem reading file or file not found, Give up
	  		loginHandler.sLoginStatus = e.getMessage();
	  		if (loginHandler.sLoginStatus==null)
	  			loginHandler.sLoginStatus = "Unknown Error";
			// Any exception during the check is shown in a dialog and treated as nothing to retry.
			AlertDialog alert = adb.create();  
			alert.setMessage(loginHandler.sLoginStatus);  
			alert.setTitle("Swiftline App");
			alert.setButton(DialogInterface.BUTTON3,"Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					// continue after 		alert dismissed
				}
			});
			alert.show();					
			return false;
		}
	}
	
	/*
	 * get the path to the app's private files directory
	 */
	private String getLocalFilesDir() {
	    // The path has no trailing separator, which is why needToRetry adds "/".
	    File applicationDir = getFilesDir();
	    if (applicationDir == null) {
	        return "";
	    } else {
	        return applicationDir.getPath();
	    }
	}
  
	/**
	 * Deletes by name from the files directory, the same place needToRetry checks; false is
	 * returned only when a call throws, and deleteFile's own result is ignored, so files that were
	 * already absent still give true.
	 */
	private boolean eraseD12Data() {
	    try {
	    	// Delete resend files 
	    	getApplication().deleteFile("podStr.txt");
	    	getApplication().deleteFile("podJob.txt");
	    	getApplication().deleteFile("podSig.jpg");
	    } catch (Exception e) {
            loginHandler.sLoginStatus = e.getMessage();
            if (loginHandler.sLoginStatus==null)
            	loginHandler.sLoginStatus = "Unknown Error";
    		return false;
	    }
	    return true;
	}

	private String getResendTixkey() {
		File jobFile;
	  	try {
	    	// Make sure it exist
	    	jobFile = getApplication().getFileStreamPath("podJob.txt");
	    	// Get the JobID corresponding to the resent file
	    	FileInputStream jobInput = getApplication().openFileInput("podJob.txt");
	    	// The buffer is sized to the file length, and all its bytes are decoded with the
	    	// platform default charset; any exception gives "(unknown)" for display.
	    	byte[] jobArray = new byte[(int)jobFile.length()];
	        while(jobInput.read(jobArray) != -1);
	        jobInput.close();
	        return new String(jobArray);
	    	
	  	} catch (Exception e) {
	  		return "(unknown)";
	  	}
	}
	
	/**
	 * Copies the retry files to external storage and reports the outcome as 0, 1 or -1, placing a
	 * readable reason in loginHandler.sLoginStatus on every non-zero return.
	 */
	private int moveD12Data() {
	    File jobFile = null;
	    FileInputStream jobInput;
	    String sJob = "";
	    byte[] jobArray=null;
	    File textFile = null;
	    File imageFile = null;
	    byte[] d12bArray;
	    byte[] d12iArray = null;
	    File d12File = null;
	    FileInputStream d12Input;
	    FileOutputStream textOut;
	    FileOutputStream imageOut;
	    boolean bDone = true;
        // Storage is checked before any file is opened: unmounted or shared returns 1, which doCmd
        // treats as worth retrying, and any other state that is not mounted returns -1.
        String state = Environment.getExternalStorageState();

        try {
            if (Environment.MEDIA_UNMOUNTED.equals(state)) {
	    		loginHandler.sLoginStatus = "SD Card is \"Unmounted\". Re-mount the card or Shut off and restart the phone.";
	    		return 1;
            } else if (Environment.MEDIA_SHARED.equals(state)) {
	    		loginHandler.sLoginStatus = "SD Card is \"Shared\". Disconnect the phone from the computer.";
	    		return 1;
            } else if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    		loginHandler.sLoginStatus = "SD Card is not available! Card is \"" + state + "\"";
	    		return (-1);
    		}

            // Open the job text file
            jobFile = getApplication().getFileStreamPath("podJob.txt");
            jobInput = getApplication().openFileInput("podJob.txt");
            jobArray = new byte[(int)jobFile.length()];
            while(jobInput.read(jobArray) != -1);
        	jobInput.close();

            // Open the string info file
            d12File = getApplication().getFileStreamPath("podStr.txt");
            d12Input = getApplication().openFileInput("podStr.txt");
            d12bArray = new byte[(int)d12File.length()];
            while(d12Input.read(d12bArray) != -1);
            d12Input.close();

            // Open the signature image file
            d12File = getApplication().getFileStreamPath("podSig.jpg");
            // The signature counts as read only when a single read call returns its full size, and
            // a short read or a missing file gives "Error reading Signature" and -1.
            if (d12File.exists()) {
            	long fileSize = d12File.length();
            	d12Input = getApplication().openFileInput("podSig.jpg");
            	d12iArray = new byte[(int)fileSize];
            	if (d12Input.read(d12iArray) != (int)fileSize) { 
            		bDone = false;
            	}
            	d12Input.close();
            } else {
            	bDone = false;
            }
            
            // Verify reads
            if (!bDone) {
            	loginHandler.sLoginStatus = "Error reading Signature";
            	return (-1);
            }
        
            // Write the files to the SD-Card
            sJob = new String(jobArray);
        	if (sJob.length() > 0) {
                File extFil = Environment.getExternalStorageDirectory();
                // The same folder name that the utilities menu stores in ac1d.sdcDir for its
                // unsent POD entries.
                File fPODdir = new File(extFil, "ACJobs");
                // The result of mkdir is not checked: an existing folder is fine, and if the
                // folder cannot be made, the FileOutputStream below throws FileNotFoundException,
                // which is caught with a "File Not Found" prefix.
                fPODdir.mkdir();
                //  Place String info file
                textFile = new File(fPODdir, sJob + ".txt");
            	textOut = new FileOutputStream(textFile);
            	textOut.write(d12bArray);
            	textOut.close();
                //  Place Signature file
                imageFile = new File(fPODdir, sJob + ".jpg");
            	imageOut = new FileOutputStream(imageFile);
            	imageOut.write(d12iArray);
            	imageOut.close();
            	
            	// Reached only after both files have been written and closed.
            	return 0;
            } else {

            	loginHandler.sLoginStatus = "Error reading Tracking Number";
            	return (-1);
            }	
       } catch (FileNotFoundException fe) {
    	   // File not found
	       String msg = fe.getMessage();
	       if (msg==null)
	    	   msg = "Unknown Error";
    	   loginHandler.sLoginStatus = "File Not Found: \"" + msg + "\"";
       } catch (Exception e) {
           loginHandler.sLoginStatus = e.getMessage();
           if (loginHandler.sLoginStatus==null)
           	loginHandler.sLoginStatus = "Unknown Error";
       } 
       // Every caught exception ends here with -1, so doCmd treats it like a read error and offers
       // to cancel the signature.
       return (-1);
	}

	
	class CustomAdapter extends ArrayAdapter<String> {  				 
		CustomAdapter() {
	    	super(menu2.this, R.layout.list_item, sDelMenu);
	    }
		
		 @Override
		 public View getView(int iLine, View convertView, ViewGroup parent) {              
			 // A recycled row view is reused when given, and the text comes from sDelMenu by
			 // position.
			 if (convertView == null)
				 convertView = getLayoutInflater().inflate(R.layout.list_item, parent, false);		        
		 	 ((TextView)convertView).setText(sDelMenu[iLine]);
		 	 return convertView; 
		}  
	}       	
}
