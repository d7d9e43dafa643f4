/*
 * Sends the driver's current preferences, held in static fields of ac1d, to the server and shows
 * the reply. onCreate builds a progress dialog and a UI-thread Handler, then starts DoPrefsSub,
 * which encodes each value as a GET query parameter, reads the reply and posts Messages back. A
 * what 0 message updates the progress text, and what 1 and 2 cancel it and show an alert whose
 * Close finishes the activity; the shown text is also copied to loginHandler.sLoginStatus.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class sendPrefs extends Activity 
{
	private ProgressDialog myprogress;

	private Handler progresshandler;

	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle savedInstanceState)   
	{
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.cjsubform);
		
		adb = new AlertDialog.Builder(this);
		// The progress dialog cannot be cancelled by the user; it stays until the worker posts
		// what 1 or what 2.
		myprogress = ProgressDialog.show(this, "Sending changes", "Please Wait", true, false);
		progresshandler = new Handler() {
			public void handleMessage(Message msg) {
			    switch (msg.what) {
		        	// Any failure to update the progress text is ignored so the final message can
		        	// still arrive.
		        	case 0: try { myprogress.setMessage(msg.obj + ""); } catch (Exception e) { ; } 
			        		break;
			    	// Cases 1 and 2 behave alike; if showing the alert throws, the activity
			    	// finishes at once.
			    	case 1: try {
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
    	
    	// send prefs now
		(new Thread(new DoPrefsSub())).start();
		return;
	
    }
    

    // -------------------------------------------------------------------------------------------
    // background processing
    class DoPrefsSub implements Runnable 
    {
        @Override
        public void run() 
        {
    		Message msg;

    		try 
    		{
    			msg = new Message();
				msg.what = 0;
				msg.obj  = "Connecting ...";
				progresshandler.sendMessage(msg);        
    			
    			StringBuilder sb = new StringBuilder();
    			HttpURLConnection urlConnection;
        	        
    			// lots of variables from prefs screen
    			double dMinPrice = ac1d.dMinPrice;
    			
      			// set these to what they are now currently
    			String myReq = ac1d.sBaseUrl + "?id=pref";    			
    			myReq += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
    			// Double.toString formats the minimum price, e.g. 25 gives "25.0", before fixPod
    			// is applied.
    			myReq += "&mp=" + d12Submit.fixPod(Double.toString(dMinPrice));

    			// Each boolean becomes t or f; nj1 to nj8 follow the order of these eight flags,
    			// from njPaddr to njDesc.
    			myReq += ac1d.njPaddr ? "&nj1=t" : "&nj1=f";
    			myReq += ac1d.njDaddr ? "&nj2=t" : "&nj2=f";
    			myReq += ac1d.njRdy   ? "&nj3=t" : "&nj3=f";
    			myReq += ac1d.njDue   ? "&nj4=t" : "&nj4=f";
    			myReq += ac1d.njPrice ? "&nj5=t" : "&nj5=f";
    			myReq += ac1d.njWt    ? "&nj6=t" : "&nj6=f";
    			myReq += ac1d.njPcs   ? "&nj7=t" : "&nj7=f";
    			myReq += ac1d.njDesc  ? "&nj8=t" : "&nj8=f";
    			myReq += ac1d.lGetEmails ? "&gem=t" : "&gem=f";
    			// The integer offset and range are appended as plain digits without fixPod.
    			myReq += "&rt=" + ac1d.iRtOffset;
    			myReq += ac1d.lFilterEmails ? "&fem=t" : "&fem=f";
    			myReq += "&rng=" + ac1d.iRange;

    			// set up our request object
    			URL myURL = new URL(myReq);
    			urlConnection = (HttpURLConnection) myURL.openConnection();
    				
    	        urlConnection.setConnectTimeout(ac1d.iConnTout);
    	        urlConnection.setReadTimeout(ac1d.iReadTout);
    	        // Every value travels in the query string; nothing is written to a request body.
    	        urlConnection.setRequestMethod("GET");

    	        // send request, build result string
    	        BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
    	        String line;
	    		while ((line = rd.readLine()) != null) 
	    		{
	    			sb.append(line).append('\n');
	    		}
	    		rd.close();
	    		// The connection is released once the whole reply has been read.
	    		urlConnection.disconnect();

      			msg = new Message();
				msg.what = 0;
				msg.obj  = "Processing ...";
				progresshandler.sendMessage(msg);        
    			
    	    	// return to caller thread 
	    		String sResult = sb.toString();
	    		// An empty body is reported as an error, what 2.
	    		if ( sResult.length() == 0 ) {
	    			msg = new Message();
	    			msg.what = 2;
	    			msg.obj  = "Error: no reply from server";
	    			progresshandler.sendMessage(msg);        
	    			return;
	    		}
			    	    		
	    		// The full reply, every line with its trailing '\n', is shown here, since it is
	    		// not cut to its first line.
	    		msg = new Message();
	      		msg.what = 0;
	      		msg.obj  = sResult;
	      		progresshandler.sendMessage(msg);        
				
				// .. update return message and quit
	      		msg = new Message();
	      		// Any non-empty reply gives what 1, whatever its text says.
	      		msg.what = 1;
      			msg.obj  = sResult;
	      		progresshandler.sendMessage(msg);        
	      		
        	    return;        			
    		}
    		catch (SocketException e)
    		{
    			// The three network exception types are caught before Exception and all give the
    			// same message.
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
    			// An empty message becomes "Unknown Error", but a null one is shown as "null".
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
