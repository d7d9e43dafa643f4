/*
 * Uploads one job's signature image and detail text from external storage to the server, then
 * reports the outcome. The file names come from the static sSdJob, so it must hold the job number
 * before onCreate runs. onCreate builds a progress dialog and a UI-thread Handler, checks that
 * both files exist in ac1d.sdcDir, and then starts DoSdSub on a new thread. The worker reads both
 * files, puts the encoded detail text in the query string, writes the image as the request body
 * and reads the reply. It reports back through Messages: what 0 updates the progress text, while
 * what 1 and 2 replace it with an alert whose Close button finishes the activity.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

public class sdSubmit extends Activity 
{

	// job number for subbing
	public static String sSdJob = "";

	// progress dialog
	private ProgressDialog myprogress;

	// progress handler
	private Handler progresshandler;

	// handler message
	private Message msg;

	// alert dialog
	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle savedInstanceState)   
	{
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.logsubform);

		
		// set up screen
		adb = new AlertDialog.Builder(this);
		// Indeterminate and not cancelable, so it stays on screen until a what 1 or what 2
		// message, or the preflight failure, cancels it.
		myprogress = ProgressDialog.show(this, "Sending d12", "Please Wait", true, false);
		// Created inside onCreate on the UI thread, so handleMessage runs there and may touch
		// dialogs; the worker thread only posts to it.
		progresshandler = new Handler() {
			public void handleMessage(Message msg) {
			    switch (msg.what) {
		        	// Progress-only update; any exception, such as a dialog that is already gone,
		        	// is swallowed so later messages still arrive.
		        	case 0: try { myprogress.setMessage(msg.obj + ""); } catch (Exception e) { ; } 
			        		break;
			    	// Cases 1 and 2 do the same work here: cancel the progress dialog, show the
			    	// reply in an alert and copy it to loginHandler.sLoginStatus; if any step
			    	// throws, the activity finishes at once.
			    	case 1: try {
			    				myprogress.cancel(); 
			    				AlertDialog ad = adb.create();  
			    				ad.setMessage(msg.obj + ""); 
			    				ad.setTitle("Couriers Choice App"); 
			    				ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() { 
			    					public void onClick(DialogInterface dialog, int which) {  finish(); return; } }); 
			    				ad.show(); 
			    				// msg.obj + "" turns a null obj into the text "null" rather than
			    				// throwing.
			    				loginHandler.sLoginStatus = msg.obj + "";
			    			} catch (Exception e) {  finish(); return; }
			    			break;
			        case 2: try { 
			    				myprogress.cancel(); 
			    				AlertDialog ad = adb.create();  
			    				ad.setMessage(msg.obj + ""); 
			    				ad.setTitle("Couriers Choice App"); 
			    				ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() { 
			    					public void onClick(DialogInterface dialog, int which) {  finish(); return; } }); 
			    				ad.show(); 
			    				loginHandler.sLoginStatus = msg.obj + "";
			    			} catch (Exception e) {  finish(); return; }
			    			break;
			    }
			    return;
			}
		};		
		
    	
    	// preflight, make sure we have data to send
      	File root = android.os.Environment.getExternalStorageDirectory();  
      	File dir = new File (root, ac1d.sdcDir);  
      	File f1 = new File(dir, sSdJob + ".jpg");
      	File f2 = new File(dir, sSdJob + ".txt");
      	// Both files are required; if either is missing no thread starts, and the user sees this
      	// alert, whose Close finishes the activity.
      	if ( f1.exists() == false || f2.exists() == false ) {
      		myprogress.cancel();
      		AlertDialog ad = adb.create();  
			ad.setMessage("Error: Some of the data for that job is missing."); 
			ad.setTitle("Couriers Choice App"); 
			ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {  finish(); return; } }); 
			ad.show(); 
			// Returning here keeps the worker from starting once the error alert is up.
			return;				
      	}
		
		
    	// do send now
		(new Thread(new DoSdSub())).start();
		return;
	
    }

    
    
    // -------------------------------------------------------------------------------------------
    
	// when POD is successfully submitted, copy POD from ACJobs to ACJok
    private boolean moveToOk()  
    {
    	// Always reads from ACJobs, whatever ac1d.sdcDir holds. Failures never throw out of here;
    	// they are recorded in loginHandler.sLoginStatus and return false.
    	byte[] bImageData;
    	byte[] bDtlData;
    	
    	// The image and detail file are read fully into memory and then written to ACJok under the
    	// same names.
    	try  
    	{
      		File root = android.os.Environment.getExternalStorageDirectory();  
      		File dir = new File (root, "ACJobs");  
      		File f1 = new File(dir, sSdJob + ".jpg");
      		File f2 = new File(dir, sSdJob + ".txt");
      		File f3 = new File(root, "ACJok");
      		// The mkdir result is ignored; if ACJok already exists the call simply returns false
      		// and the copy goes ahead.
      		f3.mkdir();
      		File o1 = new File(f3, sSdJob + ".jpg");
      		File o2 = new File(f3, sSdJob + ".txt");
      		
      		// read jpg, create output
      		if ( f1.exists() == false ) {
	      		loginHandler.sLoginStatus = "Error sending signature, not found";
      			return false;
      		}
			// The buffer is sized from the file length cast to int, and a single read is expected
			// to fill it.
			bImageData = new byte[(int) f1.length()];
			FileInputStream fis = new FileInputStream(f1);
			fis.read(bImageData);
			fis.close();
			
      		// read data file
			bDtlData = new byte[(int) f2.length()];
      		// This check runs after f2.length(), which is 0 for a missing file, so the empty
      		// allocation succeeds and the missing file is still caught here.
      		if ( f2.exists() == false ) {
	      		loginHandler.sLoginStatus = "Error reading POD file";
      			return false;
      		}
			// Reads until read returns 0 or -1; for an empty detail file the buffer has length 0
			// and the loop ends on its first call.
			FileInputStream fis2 = new FileInputStream(f2);
			while ( fis2.read(bDtlData) > 0 ) ;
			fis2.close();

      		// copy image file
			OutputStream os = new FileOutputStream(o1);
			os.write(bImageData);
			os.close();
			
      		// copy file
			OutputStream os2 = new FileOutputStream(o2);
			os2.write(bDtlData);
			os2.close();
			return true;
    	}
    	catch (Exception e)
    	{
    		// getMessage can be null, so the fallback keeps sLoginStatus non-null.
    		loginHandler.sLoginStatus = e.getMessage();
    		if ( loginHandler.sLoginStatus == null ) loginHandler.sLoginStatus = "Unknown Error";   		
    		return false;
    	}
    }
    
    
    // -------------------------------------------------------------------------------------------  
    // background processing
    class DoSdSub implements Runnable 
    {
    	@Override
    	public void run() 
    	{
    		// Initialised up front so the shared field is never null while this thread runs.
    		msg = new Message();
    		
    		try 
    		{
    	      	// assumes we've already prechecked 
    	      	File root = android.os.Environment.getExternalStorageDirectory();  
    	      	File dir = new File (root, ac1d.sdcDir);  
    	      	File f1 = new File(dir, sSdJob + ".jpg");
    	      	File f2 = new File(dir, sSdJob + ".txt");
    	      	long lImageLen = 0L;
    	      	byte[] bImageData = null;

    	      	// A missing or short image posts a what 2 message, but the thread does not return;
    	      	// it goes on to the detail file and may still send.
    	      	if ( f1.exists() ) 
    	      	{
    	      		lImageLen = f1.length();
    	      		FileInputStream fis = new FileInputStream(f1);
    	      		int iImageLen = (int) lImageLen;
    	      		bImageData = new byte[iImageLen];
    	      		// read reports how many bytes it actually delivered, which can be fewer than
    	      		// the file length; any mismatch with the expected size triggers the
    	      		// incomplete-data message.
    	      		int iImageLen2 = fis.read(bImageData);
    	      		fis.close();
    	      		if ( iImageLen2 != iImageLen )
    	      		{
    	      			msg = new Message();
    	      			msg.what = 2;
    	      			msg.obj  = "Error sending signature, data is incomplete";
    	      			progresshandler.sendMessage(msg);        
    	      		}
    	      	}
    	      	else 
    	      	{
    	      		msg = new Message();
    	      		msg.what = 2;
    	      		msg.obj  = "Error sending signature, data not found";
    	      		progresshandler.sendMessage(msg);        
    	      	}

    	      	// Without the detail file the code skips the whole upload and falls through to the
    	      	// "Error reading POD" message below.
    	      	if ( f2.exists() )
    	      	{
    	      		// read the POD details
	      			FileInputStream fis = new FileInputStream(f2);
    	      		byte bBuff[] = new byte[(int) f2.length()];
    	      		while ( fis.read(bBuff) > 0 ) ;
    	      		fis.close();
    	      		String sDtlData = new String(bBuff);
    	      		msg = new Message();
    	      		msg.what = 0;
    	      		msg.obj  = "Connecting to Server";
    	      		progresshandler.sendMessage(msg);        
    	      		
    	      		// d12Submit.fixPod is applied to the detail text and the driver id before they
    	      		// go into the query; sSdJob is appended as is.
    	      		sDtlData = d12Submit.fixPod(sDtlData);

    	      		// make our url
    	      		String myReq = ac1d.sBaseUrl + "?id=d12s&dr=" + d12Submit.fixPod(ac1d.sDrId) + "&tk=" + sSdJob + "&pod=" + sDtlData + "&send=d12";
        	        // The detail text travels in the URL, while the image bytes go in the request
        	        // body.
        	        URL url = new URL(myReq);
        	        URLConnection conn = url.openConnection();
    				conn.setConnectTimeout(ac1d.iConnTout);
    				conn.setReadTimeout(ac1d.iReadTout);
    				// Required before getOutputStream can be used; for an HTTP URL, writing a body
    				// this way turns the request into a POST.
    				conn.setDoOutput(true);
        	        
    				// send the data
    				if ( bImageData != null )
    				{
    					BufferedOutputStream wr = new BufferedOutputStream(conn.getOutputStream());
    					// lImageLen equals the buffer length whenever bImageData was filled from
    					// the file.
    					wr.write(bImageData, 0, (int) lImageLen);
    					wr.flush();
    					wr.close();
    				}

    				msg = new Message();
    	      		msg.what = 0;
    	      		msg.obj  = "Data Sent";
    	      		progresshandler.sendMessage(msg);        

    				// build result string
    	      		StringBuilder sb = new StringBuilder();
    	      		// getInputStream completes the request and opens the reply, which is read line
    	      		// by line and rejoined with '\n'.
    	      		BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        	        String line;
    	    		while ((line = rd.readLine()) != null) 
    	    		{
    	    			sb.append(line).append('\n');
    	    		}
    	    		rd.close();

    	    		// store result, return to caller thread
    	    		String sResult = sb.toString();
    	    		// An empty body means the server sent nothing, reported as a what 2 error.
    	    		if ( sResult.length() == 0 ) {
    	    			msg = new Message();
    	    			msg.what = 2;
    	    			msg.obj  = "Error: Reply from server is missing";
    	    			progresshandler.sendMessage(msg);        
    	    			return;
    	    		}
    	    	    
    	    		// Only the first line is kept; since every appended line ends in '\n', a reply
    	    		// of "Ok saved\nextra\n" becomes "Ok saved".
    	    		if ( sResult.indexOf(0x0a) >= 0 )
    	    			sResult = sResult.substring(0, sResult.indexOf(0x0a));

    	    		// The reply text briefly replaces the progress message before the final alert.
    	    		msg = new Message();
    	      		msg.what = 0;
    	      		msg.obj  = sResult;
    	      		progresshandler.sendMessage(msg);        

    	      		// .. update return message
    	      		if ( sResult.startsWith("Ok") ) {
    	      			// .. if job completes, move to success directory
    	      			if ( ac1d.sdcDir.compareTo("ACJobs") == 0 ) {
    	      				// Only for the ACJobs directory are the sent files copied into ACJok
    	      				// and removed from ACJobs, once the copy is made; other directories keep theirs.
    	      				if ( moveToOk() ) {
    	      					// The originals are deleted only after moveToOk has made both
    	      					// copies; the delete results are not checked.
    	      					f1.delete();
    	      					f2.delete();
    	      				}
    	      			}
	    	      		msg = new Message();
	    	      		msg.what = 1;
	    	      		msg.obj  = sResult;
	    	      		progresshandler.sendMessage(msg);        
	    	      		return;
    	      		}
    	      		else if ( sResult.startsWith("Error") ) {
	    	      		msg = new Message();
	    	      		msg.what = 2;
	    	      		msg.obj  = sResult;
	    	      		progresshandler.sendMessage(msg);        
	    	      		return;
    	      		}

    	    		// .. unknown response
    	      		msg = new Message();
    	      		msg.what = 1;
    	      		msg.obj  = sResult;
    	      		progresshandler.sendMessage(msg);        
    	      		
    	      		return;
    	      	}

    	      	// Reached only when the detail file was not found.
    	      	msg = new Message();
	      		msg.what = 2;
	      		msg.obj  = "Error reading POD";
	      		progresshandler.sendMessage(msg);        
    	      	
    			return;
    		}
    		catch (SocketException e)
    		{
    			// SocketException, UnknownHostException and SocketTimeoutException are separate
    			// IOException types, each caught before Exception, and all three show the same
    			// text.
    			msg = new Message();
    			msg.what = 2;
    			msg.obj  = "Error: cannot contact server";
    			progresshandler.sendMessage(msg);        
    		}
    		catch (UnknownHostException e)
    		{
    			msg = new Message();
    			msg.what = 2;
    			msg.obj  = "Error: cannot contact server";
    			progresshandler.sendMessage(msg);        
    		}
    		catch (SocketTimeoutException e)
    		{
    			msg = new Message();
    			msg.what = 2;
    			msg.obj  = "Error: cannot contact server";
    			progresshandler.sendMessage(msg);        
    			
    		}
    		catch (Exception e)
    		{
    			// An empty message becomes "Unknown Error", but a null one stays null and the
    			// handler shows it as "null".
    			String er = e.getMessage();
    			if ( er != null )
    				if ( er.length() == 0 ) er = "Unknown Error";
    			
    			msg = new Message();
    			msg.what = 2;
    			msg.obj  = er;
    			progresshandler.sendMessage(msg);        
    		}

    		return;
    	}
    }
    
}
