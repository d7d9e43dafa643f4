/*
 * Checks that external storage is mounted and that the folder named by ac1d.sdcDir has entries,
 * then lists the files that OnlyJpg accepts. Each problem is shown in a dialog whose Close button
 * finishes the activity. Tapping a file stores its job id in sdSubmit.sSdJob, starts sdSubmit, and
 * closes this list.
 */
package ac1b.ac2d;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class resendSDCard extends ListActivity 
{	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		String sErrMsg = "";

    	super.onCreate(savedInstanceState);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        File checkedDirectory = null;

    	
        try
        {        
			// Unmounted and shared states get specific advice; any other state that is not mounted
			// gets a generic message that includes the state name.
			String state = Environment.getExternalStorageState();

			if ( Environment.MEDIA_UNMOUNTED.equals(state) )
			{
				sErrMsg = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
			}
			else if ( Environment.MEDIA_SHARED.equals(state) )
			{
				sErrMsg = "SD Card is \"Shared\". Disconnect the phone from the computer.";
			}
			else if ( !Environment.MEDIA_MOUNTED.equals(state) )
			{
				sErrMsg = "SD Card is not available! Card is \"" + state + "\"";
			}
			
			if ( sErrMsg.length() == 0 )
			{
				//	get the sdcDir folder on the SD Card
		    	final File sdCardDirectory = Environment.getExternalStorageDirectory();    	
		    	checkedDirectory = new File(sdCardDirectory, ac1d.sdcDir);

		    	// list() returns null when the folder is missing or cannot be read; this check
		    	// counts every entry, not only the ones OnlyJpg accepts.
		    	if ( checkedDirectory.list() == null || checkedDirectory.list().length == 0 )
		    	{
		    		// The "ACJobs" folder gets the waiting-to-be-sent text, and any other folder
		    		// gets the backup text.
		    		if ( ac1d.sdcDir.compareTo("ACJobs") == 0 )
		    		{
		    			sErrMsg = "No Signatures waiting to be sent";
		    		}
		    		else
		    		{
		    			sErrMsg = "No Backup Signatures found";
		    		}
		    	}
			}
        }
        catch( Exception e )
        {
        	// A null exception message is replaced on the next line, so sErrMsg is never null at
        	// the check below.
        	sErrMsg = e.getMessage();
        	if ( sErrMsg == null ) sErrMsg = "Unknown Error";
        }

        //
        // if there is the error - display it and exit;
        //
		if ( sErrMsg.length() > 0 || checkedDirectory == null )
		{
            // Reached when any check set a message, or when checkedDirectory was never assigned
            // because an exception came first.
            AlertDialog alert = adb.create();
            alert.setMessage(sErrMsg);
            alert.setTitle("Couriers Choice App");
            alert.setButton(DialogInterface.BUTTON3, "Close", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                	finish();
                }         
            });
            alert.show();
		}
		else
		{
			//
			//	now show the list here
			//
		    setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, checkedDirectory.list(new OnlyJpg())));
		
		    final ListView lv = getListView();
		    lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
		        @Override
		        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		        {
		        	String msg = ((TextView)arg1).getText().toString().trim();
		        	// The job id is the file name up to its first dot, so "1234.jpg" gives "1234";
		        	// it reaches sdSubmit through a static field, not the Intent.
		        	sdSubmit.sSdJob = msg.substring(0, msg.indexOf('.'));

		        	// activate the activity, wait for it to come back...
		        	Intent i = new Intent(arg1.getContext(), sdSubmit.class);
		        	// This list finishes right after launching sdSubmit, so the user does not come
		        	// back to it.
		        	startActivityForResult(i, 0);
		        	
		        	// close this activity
		        	finish();
		        }
		    });
		}
    }
    
}
