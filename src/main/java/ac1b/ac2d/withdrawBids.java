/*
 * Sends a bid withdrawal for the current job to the server and reports the reply. onCreate shows a
 * progress dialog the user cannot cancel, creates the Handler on the UI thread, and only then
 * starts DoWidSub on a background thread. DoWidSub makes one GET request and posts messages to the
 * handler. A message with what 0 updates the progress text, and what 1 (reply) or 2 (error) closes
 * the progress, shows the text in an alert and stores it in loginHandler.sLoginStatus. Closing
 * that alert ends the activity.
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

public class withdrawBids extends Activity {
	
	private AlertDialog.Builder AlertBuilder;
	private ProgressDialog myprogress;
	/**
	 * Must be assigned before the worker thread starts, because run() sends through it.
	 */
	private Handler progresshandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cjsubform);
		AlertBuilder = new AlertDialog.Builder(this);
		
		// Indeterminate and not cancelable, so Back cannot dismiss it; only a what 1 or 2 message
		// closes it.
		myprogress = ProgressDialog.show(this, "Sending Command", "Please Wait", true, false);

        progresshandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Runs on the thread that created the handler, here the UI thread, so dialogs can
                // be changed while the network work stays in DoWidSub.
                switch (msg.what) {
	                case 0:
	                	try {
		                    String txt1;
		                    // Concatenating with "" turns a null obj into the text "null" instead
		                    // of failing.
		                    txt1 = "" + msg.obj;
		                    myprogress.setMessage(txt1);
	                	} catch (Exception e) {}
	                	break;
	                // Success and error are handled alike; the only difference is whether the text
	                // is the server reply or an error.
	                case 1: 
	                case 2: 
	                	try {
	                    	myprogress.cancel();
		                    AlertDialog theAlert = AlertBuilder.create();
		                    String sMsg;
		                    sMsg = "" + msg.obj;
		                    theAlert.setMessage(sMsg);
		                    theAlert.setTitle("Couriers Choice App");
		                    theAlert.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", 
		                    		new DialogInterface.OnClickListener() {
		                    	public void onClick(DialogInterface dialog, int which) {
		            	        finish();			
	      	        	        } 
	                        });
		                    theAlert.show();
		                    loginHandler.sLoginStatus = sMsg;
	                	} catch (Exception e) { 
	                		// If the alert can't be shown, the activity simply ends.
	                		finish();
	                	}
	                	break;
		
                } // end switch

            } // end handleMessage method
            
        }; // end progresshandler
        
		new Thread(new DoWidSub()).start();

		} // end onCreate method
		
		class DoWidSub implements Runnable
	    {

	        public void run()
	        {
	            // Each send uses a new Message, because a Message that is already queued must not
	            // be sent again.
	            Message mMsg = new Message();

	            try {
	            	mMsg.what = 0;
	            	mMsg.obj = "Connecting ...";
	            	progresshandler.sendMessage(mMsg);
	            	
					StringBuilder sb = new StringBuilder();
					BufferedReader reader;
					String sLnk = ac1d.sBaseUrl;
					sLnk += "?id=wid";
					// Query: id=wid, dr is ac1d.sDrId passed through d12Submit.fixPod,
					// and tk is ac1d.sCurJob.
					sLnk += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
					sLnk += "&tk=" + ac1d.sCurJob;
					String line;
					
					URL url = new URL(sLnk);
					HttpURLConnection connection = (HttpURLConnection)url.openConnection();
					// Both timeouts come from ac1d in milliseconds. Running past either raises
					// SocketTimeoutException, which is caught below.
					connection.setConnectTimeout(ac1d.iConnTout);
					connection.setReadTimeout(ac1d.iReadTout);
					connection.setRequestMethod("GET");
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					// Every line gets a trailing '\n', so even a body made of a single empty line
					// has length 1 and counts as a reply.
					while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
					}
					reader.close();
					connection.disconnect();
					
	                mMsg = new Message();
	                mMsg.what = 0;
	                mMsg.obj = "Processing ...";
	                progresshandler.sendMessage(mMsg);
					
					String sReply = sb.toString();
					// Empty only when the body had no lines at all.
					if (sReply.length() == 0) {
			               mMsg = new Message();
			               mMsg.what = 2;
			               mMsg.obj = "Error: no reply from server";
			               progresshandler.sendMessage(mMsg);
					} else {
		                mMsg = new Message();
		                mMsg.what = 0;
		                mMsg.obj = sReply;
		                // The reply first replaces the progress text and is then sent again as the
		                // final message; the handler receives them in that order.
		                progresshandler.sendMessage(mMsg);
		                
		                mMsg = new Message();
		                mMsg.what = 1;
		                mMsg.obj = sReply;
		                progresshandler.sendMessage(mMsg);

					} // end if
					

	            } catch (SocketException e) {
	                // Socket errors and unknown hosts give the same text. The handler stores that
	                // text in loginHandler.sLoginStatus for every what 2.
	                mMsg = new Message();
	                mMsg.what = 2;
	                mMsg.obj = "Error: cannot contact server";
	                progresshandler.sendMessage(mMsg);
	            } catch (UnknownHostException e) {
	                mMsg = new Message();
	                mMsg.what = 2;
	                mMsg.obj = "Error: cannot contact server";
	                progresshandler.sendMessage(mMsg);
	            } catch (SocketTimeoutException e) {
	                mMsg = new Message();
	                loginHandler.sLoginStatus = "Error: cannot contact server";
	                mMsg.what = 2;
	                mMsg.obj = loginHandler.sLoginStatus;
	                progresshandler.sendMessage(mMsg);
	            } catch (Exception e) {
	                // Any other failure, such as a malformed URL or an HTTP error status that
	                // makes getInputStream throw, passes its message on; a null or empty message
	                // becomes "Unknown Error".
	                String sMsg;
	                mMsg = new Message();
	                sMsg = e.getMessage();
	                if (sMsg == null || sMsg.length() == 0) sMsg = "Unknown Error"; 
                    mMsg.what = 2;
                    mMsg.obj = sMsg;
                    progresshandler.sendMessage(mMsg);
	            } // end try-catch
	            
	        } // end run method

	    } // end DoWidSub class

} // end withdrawBids class
