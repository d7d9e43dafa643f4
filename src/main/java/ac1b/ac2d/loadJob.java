/*
 * Fetches the current job from the server on a background thread, then sends the user to a job
 * screen or an error dialog. onCreate shows a modal progress dialog and builds a Handler on the UI
 * thread, then starts DoGetJob. DoGetJob builds a GET query from ac1d.iCurJobCat, ac1d.sDrId and
 * ac1d.sCurJob, parses the reply into ac1d static fields and posts messages back. In those
 * messages, what 0 updates the progress text, 1 means success and 2 means failure. The reply or
 * error text is also left in loginHandler.sLoginStatus, which loginstatusclass displays.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class loadJob extends Activity {
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.loadjobform);
          
        // One builder is kept, and create() is called for each dialog, so the success and failure
        // cases reuse it.
        alertBuilder = new AlertDialog.Builder(this);
        
        // The last two arguments make the dialog indeterminate and not cancelable, so the user
        // cannot dismiss it while the request runs; only handler cases 1 and 2 cancel it.
        myprogress = ProgressDialog.show(this,
                "Reading Job", "Please Wait", true,false); 	

        // The Handler is created on the UI thread, so handleMessage runs there and may touch
        // dialogs and start activities, which the worker thread does not do itself.
        progresshandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {

                // This case only changes the progress text; msg.obj + "" turns a null obj into the
                // text "null" instead of throwing.
                case 0:
                    try
                    {
                        myprogress.setMessage(msg.obj + "");

                    }catch(Exception e){};
                    break;

                // On success the next screen depends on the job category: 3, 7 and 8 open
                // viewOpenJob, 11 and 12 show the server reply in a dialog, and every other value
                // opens viewJob.
                case 1:
                {
                    try
                    {
                        myprogress.cancel();
                        
                        if((ac1d.iCurJobCat == 3)||(ac1d.iCurJobCat == 7)||(ac1d.iCurJobCat == 8))
                        {
                       	 startActivityForResult(new Intent(getApplicationContext(), viewOpenJob.class), 0);
                       	 // Finishing right after starting the next activity takes this loading
                       	 // screen off the back stack, so Back from the job screen does not return
                       	 // here.
                       	 finish();
                        }
                        else if((ac1d.iCurJobCat == 11)||(ac1d.iCurJobCat == 12))
                        {
                        	// Categories 11 and 12 have no job to view, so the current job is
                        	// cleared and the reply is shown; the activity finishes only when
                        	// Close is pressed.
                        	ac1d.sCurJob = "";
                     		ac1d.sCurJobData = "";
                     		myprogress.cancel();
                             AlertDialog a = alertBuilder.create();
                             a.setMessage(msg.obj + "");
                             a.setTitle("Couriers Choice App");
                             a.setButton( AlertDialog.BUTTON_NEUTRAL,
                                 "Close",new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                              	 finish();
                                 }
                             });
                             
                             a.show();
                             
                             // The reply is also recorded as the status text shown on the login
                             // status screen.
                             loginHandler.sLoginStatus = msg.obj + "";
                             
                        }        
                        else
                        {
                            startActivityForResult(new Intent(getApplicationContext(), viewJob.class), 0);
                        	finish();
                        }
                    }catch(Exception e){
                    	// Any exception while switching screens is reported through sLoginStatus,
                    	// with a fixed text when the exception has no message, and the activity
                    	// closes.
                    	String sErr = e.getMessage();
                    	loginHandler.sLoginStatus = "Failed to view job [" + ((sErr == null) ? "Unknown Error" : sErr) + "]";
                    	finish();
                    };
                }
                    break;

                // On failure, ac1d.sCurJob and sCurJobData are cleared, and msg.obj is shown in a
                // dialog that finishes the activity on Close.
                case 2:
                {
                    try{
                    	
                    	ac1d.sCurJob = "";
                 		ac1d.sCurJobData = "";
                     	
                     	myprogress.cancel();
                        AlertDialog a = alertBuilder.create();
                        a.setMessage(msg.obj + "");
                        a.setTitle("Couriers Choice App");
                        a.setButton( AlertDialog.BUTTON_NEUTRAL,
                            "Close",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                         	 finish();
                            }
                        });
                        
                        a.show();
                        
                        loginHandler.sLoginStatus = msg.obj + "";

                    }catch(Exception e){finish();};
                }
                    break;

                }
            }
        };

        // The thread is started last, after progresshandler is assigned, because the first thing
        // run() does is post to it.
        Thread thread = new Thread(new DoGetJob());  // Kick the thread off
        thread.start();       		
        

    }
    
    /**
     * Runs off the UI thread and never touches views; it changes only static state in ac1d and
     * posts messages to progresshandler. Each path ends by posting one what 1 or what 2 message,
     * which is what closes the progress dialog.
     */
    class DoGetJob implements Runnable
    {
    	
        public void run() 
        {

            // A new Message is created for every send below, because a Message passed to
            // sendMessage belongs to the queue and must not be reused.
            Message msg = new Message();
                       
            try{
                msg.what = 0;
                msg.obj = "Connecting ...";   // Initial Message
                progresshandler.sendMessage(msg);
                
                StringBuilder sb = new StringBuilder();
            	
            	// The query id depends on the category: 8 uses jdt2, 11 and 12 use mjs, and
            	// anything else uses jd2. For example, category 3 gives sBaseUrl + "?id=jd2&dr=" +
            	// fixPod(sDrId) + "&tk=" + sCurJob.
            	String sQuery = ac1d.sBaseUrl;
            	
            	if(ac1d.iCurJobCat == 8)
            	{
            		sQuery += "?id=jdt2";
            	}
            	else if((ac1d.iCurJobCat == 11)||(ac1d.iCurJobCat == 12))
            	{
            		sQuery += "?id=mjs";
            	}
            	else
            	{
                    sQuery += "?id=jd2";
            	}
            	
                sQuery += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
                
                sQuery += "&tk=" + ac1d.sCurJob;
            	
            	URL url = new URL(sQuery);
            	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            	// Timeouts come from ac1d; a timeout raises SocketTimeoutException, which is
            	// reported below as cannot contact server.
            	urlConnection.setConnectTimeout(ac1d.iConnTout);
            	urlConnection.setReadTimeout(ac1d.iReadTout);
            	urlConnection.setRequestMethod("GET");
            	BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            	String line = null;
            	// Lines are joined back together with '\n', so a non-empty body always ends in a
            	// newline; the parser below relies on this when it drops the last character.
            	while ((line = reader.readLine()) != null) 
            	{
           	     sb.append(line);
           	     sb.append('\n');
            	}
            	reader.close();
            	urlConnection.disconnect();

                msg = new Message();
                msg.what = 0;
                msg.obj = "Processing ..."; 
                progresshandler.sendMessage(msg);            	
            	
            	String s = sb.toString();
            	
            	// An empty body (no lines at all) is reported as a failure without changing any
            	// job state.
            	if(s.length() == 0)
            	{
                  msg = new Message();
            	  msg.what = 2;
                  msg.obj = "Error: No reply from server";
             	  progresshandler.sendMessage(msg);
             	  return;

            	}
            	
            	// Categories 11 and 12 skip job parsing: the whole reply is shown as progress
            	// text, then passed on as success if it begins with Ok and as failure otherwise.
            	if((ac1d.iCurJobCat == 11)||(ac1d.iCurJobCat == 12))
            	{
            		msg = new Message();
                    msg.what = 0;
                    msg.obj = s;             // Put the value on the screen
                    progresshandler.sendMessage(msg);
            	
            	    msg = new Message();
            	    // The length check keeps substring(0,2) from throwing on a one-character reply
            	    // such as a lone newline.
            	    if((s.length() > 1) && (s.substring(0,2).compareTo("Ok") == 0))
            	    {
            	    	// All okay
            	    	msg.what = 1;
            	    	msg.obj = s;
                        progresshandler.sendMessage(msg);
            	    }
            	    else
            	    {
	            	    msg.what = 2;
	                    msg.obj = s;
	                    progresshandler.sendMessage(msg);
            	    }	
            		return;
            	}
            	
            	// A reply of five or more characters that does not start with Error is treated as
            	// job data. Shorter replies and Error replies go to the else branch and become the
            	// text shown in place of the job.
            	if((s.length() > 4) && (s.substring(0,5).compareTo("Error") != 0))
                {
            		// The job data may carry extra fields separated by '¡'
            		
            		ac1d.sCurJobData = s.substring(0, s.length()-1);
            		
            		// The '¡' separators are counted before any indexOf-based slicing, because a
            		// wrong count would make the offsets below point at the wrong fields or at -1.
            		int nCnt = 0;
            		
            		for(int i = 0; i < ac1d.sCurJobData.length(); i++)
            		{
            			if(ac1d.sCurJobData.charAt(i) == '¡')
            			{
            				nCnt++;
            			}
            		}
            		
            		// Four separators give five fields in this order: job text, price, a field
            		// whose first character becomes cBol, sPAddr and sDAddr. For example,
            		// "JOB¡12.50¡Y¡A St¡B St" gives dOfferedPrice 12.5, cBol 'Y', sPAddr "A St",
            		// sDAddr "B St" and sCurJobData "JOB".
            		if ((ac1d.iCurJobCat != 8) && (nCnt == 4))
            		{
	    				int iOffer = ac1d.sCurJobData.indexOf('¡');
	    				int iBOL, iPAddr, iDAddr;
	    				
	    				
	        			iBOL = ac1d.sCurJobData.indexOf('¡',iOffer+1);
	        			iPAddr = ac1d.sCurJobData.indexOf('¡',iBOL+1);
	        			iDAddr = ac1d.sCurJobData.indexOf('¡',iPAddr+1);
	        			
	        			// Double.parseDouble throws NumberFormatException on a non-numeric price;
	        			// the generic catch below then reports it as a failure with the exception
	        			// message.
	        			ac1d.dOfferedPrice = Double.parseDouble(ac1d.sCurJobData.substring(iOffer+1,iBOL));
	        			// Only the first character of this field is kept.
	        			ac1d.cBol = ac1d.sCurJobData.charAt(iBOL+1);
	        			
	        			ac1d.sPAddr = ac1d.sCurJobData.substring(iPAddr+1, iDAddr);
	        			ac1d.sDAddr = ac1d.sCurJobData.substring(iDAddr+1);
	        			
	        			// Only category 8 sets the second address fields, so they are cleared here
	        			// to keep values from an earlier job from remaining.
	        			ac1d.sPAddr2 = "";
	        			ac1d.sDAddr2 = "";
	        			
	        			// This truncation runs last, after every offset has been used, because it
	        			// overwrites the string those offsets index into.
	        			ac1d.sCurJobData = ac1d.sCurJobData.substring(0,iOffer);
	    		   
            		}
            		else if ((ac1d.iCurJobCat == 8) && (nCnt == 6))
            		{
	    				int iOffer = ac1d.sCurJobData.indexOf('¡');
	    				int iBOL, iPAddr, iPAddr2,iDAddr, iDAddr2;
	    				
	    				
	        			iBOL = ac1d.sCurJobData.indexOf('¡',iOffer+1);
	        			iPAddr = ac1d.sCurJobData.indexOf('¡',iBOL+1);
	        			iPAddr2 = ac1d.sCurJobData.indexOf('¡',iPAddr+1);
	        			
	        			iDAddr = ac1d.sCurJobData.indexOf('¡',iPAddr2+1);
	        			iDAddr2 = ac1d.sCurJobData.indexOf('¡',iDAddr+1);
	        			
	        			ac1d.dOfferedPrice = Double.parseDouble(ac1d.sCurJobData.substring(iOffer+1,iBOL));
	        			ac1d.cBol = ac1d.sCurJobData.charAt(iBOL+1);
	        			
	        			ac1d.sPAddr = ac1d.sCurJobData.substring(iPAddr+1, iPAddr2);
	        			ac1d.sDAddr = ac1d.sCurJobData.substring(iPAddr2+1, iDAddr);
	        			
	        			ac1d.sPAddr2 = ac1d.sCurJobData.substring(iDAddr+1, iDAddr2);
	        			ac1d.sDAddr2 = ac1d.sCurJobData.substring(iDAddr2+1);
	        			
	        			ac1d.sCurJobData = ac1d.sCurJobData.substring(0,iOffer);
	        			
            		}
            		else
            		{
            			// Unexpected number of fields for this job category
            			ac1d.sCurJobData = "Error reading Job data, you may have an obsolete version";
	    				// Here the error text replaces the job data and the job id, price and cBol
	    				// are reset. Control still reaches the success messages below, so the next
	    				// screen shows this text.
	    				ac1d.sCurJob = "";
	    				ac1d.dOfferedPrice = 0;
	    				ac1d.cBol = 'f';
            		}
            	}
            	else
            	{
            		ac1d.sCurJobData = s;	// Any text from server is an error
            		// Even with the job cleared, this path still sends the success messages below,
            		// so the job screen opens with the server text as its data.
            		ac1d.sCurJob = "";
            		
            	}
            	

       	        // Both parsed jobs and error text reach this point and are sent as success (what
       	        // 1). Failure is sent only for an empty reply, connection errors and exceptions.
       	        msg = new Message();
                msg.what = 0;
                msg.obj = "Ok";             // Put the value on the screen
                progresshandler.sendMessage(msg);

                
           	    msg = new Message();
          	    msg.what = 1;
          	    msg.obj = "Ok";
                progresshandler.sendMessage(msg);
                
                return;
                
          }
          catch(SocketException e)
          {
          	  // The three connection-level failures all post the same fixed message.
          	  Message msg1 = new Message();
          	  msg1.what = 2;
              msg1.obj = "Error: cannot contact server";
         	  progresshandler.sendMessage(msg1);
          }
          catch (UnknownHostException e)
          {
        	Message msg1 = new Message();
          	msg1.what = 2;
            msg1.obj = "Error: cannot contact server";
       	    progresshandler.sendMessage(msg1);
          } 
          catch (SocketTimeoutException e)
          {
        	  Message msg1 = new Message();
         	  msg1.what = 2;
              msg1.obj = "Error: cannot contact server";
         	  progresshandler.sendMessage(msg1);
          }
          catch(Exception e1){
          	  Message msg11 = new Message();
          	  msg11.what = 2;
          	// All other exceptions, including parse errors, report their own message, or Unknown
          	// Error when the message is null or empty.
          	String sErr = e1.getMessage();
          	if((sErr == null) || (sErr.length() == 0))
          	{
          		sErr = "Unknown Error";
          	}
              msg11.obj = sErr;
         	  progresshandler.sendMessage(msg11);
          };
          
        }
    }
    
    /**
     * All three fields are assigned in onCreate before the worker starts; the worker uses only
     * progresshandler, to post messages.
     */
    private AlertDialog.Builder  alertBuilder;
    private ProgressDialog myprogress;
    private Handler progresshandler;  
    
}
