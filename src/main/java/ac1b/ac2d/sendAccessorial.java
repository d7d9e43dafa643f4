/*
 * Sends one accessorial charge for the current job to the server and shows the first line of the
 * reply. onCreate builds a progress dialog and a UI-thread Handler, then starts doAcc, which reads
 * the charge values from editAccessorial's static fields, sends them as a GET query and posts
 * Messages back. A what 0 message updates the progress text, and what 1 and 2 cancel it and show
 * an alert whose Close finishes the activity. Only the what 1 path also saves ac1d.sDrId through
 * prefs.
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

public class sendAccessorial extends Activity 
{
	private ProgressDialog myprogress;

	private Handler progresshandler;

	private AlertDialog.Builder adb;

	/**
	 * Built in onCreate from the application context and used only by the what 1 branch.
	 */
	private prefs myprefs = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState)   
	{
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.logsubform);
		myprefs = new prefs(getApplicationContext());
		adb = new AlertDialog.Builder(this);
		// The progress dialog cannot be cancelled by the user; only a what 1 or what 2 message
		// closes it.
		myprogress = ProgressDialog.show(this, "Checking Login", "Please Wait", true, false);
		progresshandler = new Handler() {
			public void handleMessage(Message msg) {
			    switch (msg.what) {
		        	case 0: try {
		        				myprogress.setMessage(msg.obj + ""); }
		        			catch (Exception e) { ; } 
			        		break;
			    	case 1: try {
			    				myprogress.cancel(); 
			    				AlertDialog ad = adb.create();  
			    				ad.setMessage(msg.obj + ""); 
			    				ad.setTitle("Couriers Choice App"); 
			    				ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() { 
			    					public void onClick(DialogInterface dialog, int which) {  
			    						finish(); 
			    						return; 
			    					} 
			    				}); 
			    				
			    				ad.show(); 
			    				// The reply text is copied to loginHandler.sLoginStatus as well as
			    				// shown in the alert.
			    				loginHandler.sLoginStatus = msg.obj + "";
			    				
						    	// .. store driver id
						    	myprefs.setDrId(ac1d.sDrId);
						    	myprefs.save();
			    				
			    			} catch (Exception e) {  
			    				finish(); 
			    				return; 
			    			}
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
    	
    	// send the accessorial now
		(new Thread(new doAcc())).start();
		return;
	
    }
    

    // -------------------------------------------------------------------------------------------
    // background processing
    class doAcc implements Runnable 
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
        	        
    			// values from the accessorial screen
    			long iAcType = editAccessorial.iAcType;
    			double dAcAmt = editAccessorial.dAcAmt;
    			
    			// make our url
    			String myReq = ac1d.sBaseUrl + "?id=chg";
    			
    			myReq += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
	  			// The job number is appended without fixPod, unlike the other text fields.
	  			myReq += "&tk=" + ac1d.sCurJob;	  			
    			// Double.toString formats the amount, e.g. 12.5 gives "12.5" and 3 gives "3.0",
    			// before fixPod is applied.
    			myReq += "&amt=" + d12Submit.fixPod(Double.toString(dAcAmt));
    			myReq += "&typ=" + iAcType; 

    			myReq += "&exp=" + d12Submit.fixPod(editAccessorial.sAcExplain);
    			myReq += "&apv=" + d12Submit.fixPod(editAccessorial.sAcApprove);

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
	    		// An empty body is shown as an error rather than passed on.
	    		if ( sResult.length() == 0 ) {
	    			msg = new Message();
	    			msg.what = 2;
	    			msg.obj  = "Error: no reply from server";
	    			progresshandler.sendMessage(msg);        
	    			return;
	    		}
	    	    
	    		// Keeps the first line only, because each appended line ends in '\n'.
	    		if ( sResult.indexOf(0x0a) >= 0 )
	    			sResult = sResult.substring(0, sResult.indexOf(0x0a));
			    	    		
	    		msg = new Message();
	      		msg.what = 0;
	      		msg.obj  = sResult;
	      		progresshandler.sendMessage(msg);        
				
				// .. update return message and quit
	      		msg = new Message();
	      		msg.what = 1;
      			msg.obj  = sResult;
	      		progresshandler.sendMessage(msg);        
	      		
        	    return;        			
    		}
    		catch (SocketException e)
    		{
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
