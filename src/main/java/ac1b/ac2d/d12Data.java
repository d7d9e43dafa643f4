/*
 * Lets the driver enter a POD for the current job and then either submit it or save it, with the
 * signature, to external storage. Both buttons refuse an empty field, copy the text into the
 * static sPod and write it to the private file podStr.txt. Submit then starts d12Submit and closes
 * this screen. Save copies the private sig.jpg and the POD text into the ACJobs folder under the
 * current job's name and, on success, deletes the private POD files. Errors are reported through
 * loginHandler.sLoginStatus, which the Save error dialog displays.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class d12Data extends Activity 
{

	/**
	 * Set from the text field just before each save; saveD12DataPod and saveD12DataSD both write
	 * this value.
	 */
	public static String sPod = "";
	
  	private AlertDialog.Builder adb;
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.d12form);    						
    	
    	// Runs before adb is created; it only clears the field, so it does not need the dialog
    	// builder.
    	PopulateScreen();
    	
		adb = new AlertDialog.Builder(this);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmitD12);
        btnSubmit.setOnClickListener(new View.OnClickListener() 
        {    	
        	public void onClick(View view) 
        	{    		   	
        		try
        		{
	    			EditText ebx = (EditText) findViewById(R.id.ebxPod);
	    			// An empty POD only opens a dialog, and the Cancel button just closes it.
	    			if (ebx.getText().length() == 0)
	    			{
	    	    		AlertDialog di = adb.create();
	    	    		di.setMessage("Please enter the POD");
	    	    		di.setTitle("Couriers Choice App");
	    	    		di.setButton(AlertDialog.BUTTON_NEUTRAL,"Cancel",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {return;}});
	    		    	di.show();
	    				return;
	    			}
	    			
	    			// The POD is written to podStr.txt before d12Submit starts, and this activity
	    			// finishes right after launching it.
	    			sPod = ebx.getText().toString();
	    			saveD12DataPod();
	    			
					Intent intent = new Intent(view.getContext(), d12Submit.class);
	        		startActivityForResult(intent,0);
	              	finish();
        		}
        		catch(Exception e)
        		{
         			loginHandler.sLoginStatus = e.getMessage();
         			if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
        		}
           	} 
        });
        

        Button btnSave = (Button) findViewById(R.id.btnSaveD12);
        btnSave.setOnClickListener(new View.OnClickListener() 
        {    	
        	public void onClick(View view) 
        	{
        		EditText ebx = (EditText) findViewById(R.id.ebxPod);
		    	if (ebx.getText().length() == 0)
		    	{
		    		AlertDialog di = adb.create();
		    		di.setMessage("Please enter the POD");
		    		di.setTitle("Couriers Choice App");
		    		di.setButton(AlertDialog.BUTTON_NEUTRAL,"Cancel",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {return;}});
		    		di.show();
		    		return;
		    	}
        		
		    	sPod = ebx.getText().toString();
		    	saveD12DataPod();
	        	// saveD12DataSD returns 1 or -1 on failure, so any non-zero result shows its
	        	// status text in the error dialog.
	        	int rc = saveD12DataSD();
	        	if (rc != 0)
         		{
	        		AlertDialog di = adb.create();
   					di.setMessage("Error saving signature: "+loginHandler.sLoginStatus);
   					di.setTitle("Couriers Choice App");
  					di.setButton(AlertDialog.BUTTON_NEUTRAL,"Ok",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {return;}});
  					di.show();
         		}
	        	else
	        	{
	        		// The private POD files are erased only after both SD-card files have been
	        		// written; the Ok button then closes the screen.
	        		eraseD12Data();
	        		AlertDialog di = adb.create();
	        		di.setMessage("Signature and POD have been saved to the SD-Card");
 	    	    	di.setTitle("Couriers Choice App");
  	    	    	di.setButton(AlertDialog.BUTTON_NEUTRAL,"Ok",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {finish();}});
  	    	    	di.show();
  	    	    	return;
	        	}
           	} 
        });
        
	    // If the Clear button cannot be wired up, the error is recorded and the whole activity
	    // finishes.
	    try
	    {
	        Button btnClear = (Button) findViewById(R.id.btnClear);
	        btnClear.setOnClickListener(new View.OnClickListener() 
	        {    	
	        	public void onClick(View view) 
	        	{
	    			EditText ebx = (EditText) findViewById(R.id.ebxPod);
	    			ebx.setText("");
	           	} 
	        });
   		}
   		catch (Exception e) 
   		{
   			loginHandler.sLoginStatus = e.getMessage();
   			if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
   			d12Data.this.finish();
   		}

	}
    
    private void PopulateScreen() 
    {
    	try
    	{
			EditText ebx = (EditText) findViewById(R.id.ebxPod);
			ebx.setText("");
    	}
    	catch(Exception e)
    	{
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
    	}
    }
    
    /**
     * Returns 0 on success, 1 when the card is unmounted or shared (states the message tells the
     * user how to fix), and -1 for any other card state or any read or write failure, with the
     * reason left in loginHandler.sLoginStatus.
     */
    private int saveD12DataSD()
    {
    	File pathSD;
    	File fileTemp;
    	OutputStream outStream;
    	FileInputStream sigFile;
    	File fileSig;
    	byte[] dataSig = null;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_UNMOUNTED.equals(state)) 
		{
			loginHandler.sLoginStatus = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
			return 1;
		}
		
		if (Environment.MEDIA_SHARED.equals(state)) 
		{
			loginHandler.sLoginStatus = "SD Card is \"Shared\". Disconnect the phone from the computer.";
			return 1;
		}
		
		// Any state other than mounted, for example read-only, stops the save and the state name
		// is included in the message.
		if (!Environment.MEDIA_MOUNTED.equals(state)) 
		{
			loginHandler.sLoginStatus = "SD Card is not available! Card is \"" + state + "\"";
			return -1;
		}
				
    	try 
    	{
			// The signature is read from the app's private files; it counts as read only if it
			// exists and a single read returns the whole file length, otherwise "Error reading
			// Signature" is reported.
			fileSig = this.getApplication().getFileStreamPath("sig.jpg");
			boolean b = false;
			if (fileSig.exists())
			{
				int fileLen = (int)fileSig.length();
				sigFile = this.getApplication().openFileInput("sig.jpg");
				dataSig = new byte[fileLen];
	    		if (sigFile.read(dataSig) == fileLen)
	    			b = true;
	    		sigFile.close();
			}
    		
    		if (b)
	    	{
	    		// The result of mkdir is not checked; an existing folder is fine, and if the
	    		// folder cannot be made, opening the output file throws FileNotFoundException,
	    		// which is handled below.
	    		pathSD = Environment.getExternalStorageDirectory();
	    		fileTemp = new File(pathSD,"ACJobs");
	    		fileTemp.mkdir();
	    		   	    		
	    		// Both files are named after ac1d.sCurJob, so job 1234 gives ACJobs/1234.txt and
	    		// ACJobs/1234.jpg, and saving the same job again overwrites them.
	    		fileTemp = new File(fileTemp, ac1d.sCurJob+".txt");
	   	 		outStream = new FileOutputStream(fileTemp);
	   	 		// The POD is encoded with the platform default charset.
	   	 		outStream.write(sPod.getBytes());
	   	 		outStream.close();

	    		fileTemp = new File(pathSD,"ACJobs");
	    		fileTemp = new File(fileTemp, ac1d.sCurJob+".jpg");
	   	 		outStream = new FileOutputStream(fileTemp);
	   	 		outStream.write(dataSig);
	   	 		outStream.close();
	   	 		return 0;
	    	}
    		else
    		{
    			loginHandler.sLoginStatus = "Error reading Signature";
    			return -1;
    		}
    	}
    	catch (FileNotFoundException e) 
    	{
			String msg = e.getMessage();
    		loginHandler.sLoginStatus = "File Not Found: \""+(msg != null ? msg : "Unknown Error")+"\"";
    		return -1; 
		}
    	catch (Exception e) 
    	{
    		loginHandler.sLoginStatus = e.getMessage();
    		if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
    		return -1; 
		}
    }
    
    /**
     * Replaces podStr.txt in private storage with the current sPod. A failure is only recorded, so
     * callers carry on as if it succeeded.
     */
    private void saveD12DataPod() 
    {
    	try 
    	{
    		OutputStream outStream;
    		outStream = getApplication().openFileOutput("podStr.txt",Context.MODE_PRIVATE);
	 		outStream.write(sPod.getBytes());
	 		outStream.close();
    	}
    	catch (Exception e) 
    	{
    		loginHandler.sLoginStatus = e.getMessage();
    		if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
    	}
    }

    /**
     * Deletes the three private POD files by name; deleteFile reports a missing file through its
     * return value, which is ignored here, so erasing files that are already gone does no harm.
     */
    private void eraseD12Data() 
    {
    	try 
    	{    		
    		getApplication().deleteFile("podStr.txt");
    		getApplication().deleteFile("podJob.txt");
    		getApplication().deleteFile("podSig.jpg");
    	}
    	catch (Exception e) 
    	{
    		loginHandler.sLoginStatus = e.getMessage();
    		if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
    	}
    }
}
