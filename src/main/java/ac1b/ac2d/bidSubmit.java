/*
 * Sends a bid to the server on a background thread while a progress dialog blocks the screen, then
 * shows the server's reply or an error in a dialog whose Close button finishes the activity. The
 * worker never touches views. It posts Messages to progresshandler, which runs on the main thread:
 * what 0 changes the progress text, and what 1 (reply) or 2 (error) closes the progress dialog and
 * shows the result. The bid comes from the static sBid, read only when the worker builds the URL.
 * The final text is also copied into loginHandler.sLoginStatus.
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

public class bidSubmit extends Activity 
{
	/**
	 * Static, so it keeps the last value assigned to it across activity instances; the worker
	 * sends it as the pc parameter after passing it through d12Submit.fixPod.
	 */
	public static String sBid = "";
	
  	private Handler progresshandler;
  	private ProgressDialog myprogress;
  	private AlertDialog.Builder adb;
  		
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.bidsubform);
    	
		adb = new AlertDialog.Builder(this);

    	myprogress = ProgressDialog.show(
            this,"Sending Bid","Please Wait",true,false);
    	
    	// Created in onCreate on the main thread, so handleMessage runs on the UI thread even
    	// though every message is sent from the worker thread.
    	progresshandler = new Handler()
        { 
        	public void handleMessage(Message msg) 
               	{
        		switch (msg.what) 
        		{ 
        		// Both final codes end the exchange the same way; if building or showing the
        		// dialog throws, the activity simply finishes without showing anything.
        		case 1: 
        		case 2: 
        			try
        			{myprogress.cancel();
        			AlertDialog di = adb.create();
        			di.setMessage(""+msg.obj);
       				di.setTitle("Couriers Choice App");
  					di.setButton(AlertDialog.BUTTON_NEUTRAL,"Close",new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int which) {finish(); return;}});
  					di.show();
  					loginHandler.sLoginStatus = ""+msg.obj;
  					}
  					catch(Exception e)
  					{
  						finish();
  					}
        			break;
        		// Progress updates only change the dialog text; an exception, for example after
        		// the dialog has been cancelled, is ignored.
        		case 0: 
        			try
        			{myprogress.setMessage(""+msg.obj);}
        			catch (Exception e) 
        			{}
        			break;
        		}
        	} 
        };
		
    	// The thread starts only after progresshandler is assigned, because run sends its first
    	// message straight away.
    	Thread thread = new Thread(new DoBidSub()); 
    	thread.start();
	}

    /**
     * Worker that performs the request; each path out of run sends a final message with what 1 or
     * 2.
     */
    class DoBidSub implements Runnable 
    {
        public void run() 
        {
        	Message msg = null;
        	try
        	{
        		msg = new Message();
        		msg.what = 0; 
        		msg.obj = "Connecting ...";
        		bidSubmit.this.progresshandler.sendMessage(msg);
	        	StringBuilder sb = new StringBuilder();
				// The URL is plain concatenation, giving base?id=bd&dr=...&tk=...&pc=...; the
				// driver id and bid go through fixPod, while the job value is appended as it
				// stands.
				String u = ac1d.sBaseUrl;
				u += "?id=bd";
				u += "&dr="+d12Submit.fixPod(ac1d.sDrId);
				u += "&tk="+ac1d.sCurJob;
				u += "&pc="+d12Submit.fixPod(sBid);
				URL url = new URL(u);	  	
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(ac1d.iConnTout);//15 Seconds
				conn.setReadTimeout(ac1d.iReadTout);//30 Seconds
				conn.setRequestMethod("GET");
				// getInputStream sends the request and throws for an HTTP error status, so that
				// case reaches the general catch below.
				BufferedReader r = 
					new BufferedReader(
						new InputStreamReader(conn.getInputStream())
        			);									
				String line = null;
				// Each line gets a newline back, so a reply of OK becomes "OK\n"; the body is
				// empty only when the server sent no bytes.
				while ((line = r.readLine()) != null) 
				{
					sb.append(line);
					sb.append('\n');
        		}
				r.close();
				conn.disconnect();

				msg = new Message();
				msg.what = 0; 
				msg.obj = "Processing ...";
				bidSubmit.this.progresshandler.sendMessage(msg);
				
				String replyStr = sb.toString();
				if (replyStr.length() == 0)
				{
					msg = new Message();
					msg.what = 2; 
					msg.obj = "Error: No reply from server";
					bidSubmit.this.progresshandler.sendMessage(msg);
					return;
				}
				
				// The reply is first shown as progress text and then in the closing dialog.
				msg = new Message();
				msg.what = 0; 
				msg.obj = replyStr;
				bidSubmit.this.progresshandler.sendMessage(msg);
				
				msg = new Message();
				msg.what = 1; 
				msg.obj = replyStr;
				bidSubmit.this.progresshandler.sendMessage(msg);		
				
				return ;
			}
   			catch (SocketException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	bidSubmit.this.progresshandler.sendMessage(msg);
			}
   			catch (UnknownHostException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	bidSubmit.this.progresshandler.sendMessage(msg);
			}
   			catch (SocketTimeoutException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	bidSubmit.this.progresshandler.sendMessage(msg);
			}
   			catch (Exception e) 
        	{
        		msg = new Message();
        		msg.what = 2; 
    			String s = e.getMessage();
    			if (s != null) 
    				if (s.length()==0) 
    					s = "Unknown Error"; 
    			msg.obj = s;  
              	bidSubmit.this.progresshandler.sendMessage(msg);
			}
        }
    }
    
}
