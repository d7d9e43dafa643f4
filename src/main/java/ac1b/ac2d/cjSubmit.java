/*
 * Sends a changed piece count and weight for the current job to the server on a background thread,
 * then shows the reply in a dialog that closes the activity. The two values come from the static
 * fields sPieces and sWeight, which are read only when the worker builds the URL. The worker
 * reports through progresshandler: what 0 replaces the progress text, and what 1 (server reply) or
 * what 2 (failure) dismisses the progress dialog and opens the result dialog. The result text is
 * also written to loginHandler.sLoginStatus.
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

public class cjSubmit extends Activity 
{
	/**
	 * No default value, unlike the bid field, so these hold null until assigned; run reads both at
	 * request time.
	 */
	public static String sPieces;
	public static String sWeight;
	
  	private Handler progresshandler;
  	private ProgressDialog myprogress;
  	private AlertDialog.Builder adb;
  		
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.cjsubform);
    	
		adb = new AlertDialog.Builder(this);

    	myprogress = ProgressDialog.show(
            this,"Sending changes","Please Wait",true,false);
    	
    	// Bound to the main thread here, so the worker thread can post to it safely and all dialog
    	// changes happen on the UI thread.
    	progresshandler = new Handler()
        { 
        	public void handleMessage(Message msg) 
               	{
        		switch (msg.what) 
        		{ 
        		// A reply or an error stops the progress dialog and shows the text; pressing Close
        		// finishes the activity. A failure while showing the dialog finishes the activity
        		// at once.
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
        		// Intermediate status text only; exceptions here are swallowed so a late update
        		// cannot stop the flow.
        		case 0: 
        			try
        			{myprogress.setMessage(""+msg.obj);}
        			catch (Exception e) 
        			{}
        			break;
        		}
        	} 
        };
		
    	// Started after the handler exists, since DoCJSub posts "Connecting ..." as its first
    	// action.
    	Thread thread = new Thread(new DoCJSub()); 
    	thread.start();
	}

    class DoCJSub implements Runnable 
    {
        public void run() 
        {
        	Message msg = null;
        	try
        	{
        		msg = new Message();
        		msg.what = 0; 
        		msg.obj = "Connecting ...";
        		cjSubmit.this.progresshandler.sendMessage(msg);
	        	StringBuilder sb = new StringBuilder();
				// The query is id=jc followed by driver, job, pieces (pc) and weight (wt); every
				// value except the job number is passed through d12Submit.fixPod first.
				String u = ac1d.sBaseUrl;
				u += "?id=jc";
				u += "&dr="+d12Submit.fixPod(ac1d.sDrId);
				u += "&tk="+ac1d.sCurJob;
				u += "&pc="+d12Submit.fixPod(sPieces);
				u += "&wt="+d12Submit.fixPod(sWeight);
				URL url = new URL(u);	  	
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(ac1d.iConnTout);//15 Seconds
				conn.setReadTimeout(ac1d.iReadTout);//30 Seconds
				conn.setRequestMethod("GET");
				// Opening the input stream performs the GET, and any HTTP error status is raised
				// as an exception here.
				BufferedReader r = 
					new BufferedReader(
						new InputStreamReader(conn.getInputStream())
        			);									
				String line = null;
				// The body is rebuilt line by line with a trailing newline, so any reply with
				// content has a length greater than zero.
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
				cjSubmit.this.progresshandler.sendMessage(msg);
				
				String replyStr = sb.toString();
				// No bytes from the server is reported as error code 2, and run returns before the
				// reply messages are sent.
				if (replyStr.length() == 0)
				{
					msg = new Message();
					msg.what = 2; 
					msg.obj = "Error: No reply from server";
					cjSubmit.this.progresshandler.sendMessage(msg);
					return;
				}
				
				msg = new Message();
				msg.what = 0; 
				msg.obj = replyStr;
				cjSubmit.this.progresshandler.sendMessage(msg);
				
				msg = new Message();
				msg.what = 1; 
				msg.obj = replyStr;
				cjSubmit.this.progresshandler.sendMessage(msg);		
				
				return ;
			}
   			catch (SocketException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	cjSubmit.this.progresshandler.sendMessage(msg);
			}
   			catch (UnknownHostException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	cjSubmit.this.progresshandler.sendMessage(msg);
			}
   			catch (SocketTimeoutException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	cjSubmit.this.progresshandler.sendMessage(msg);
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
              	cjSubmit.this.progresshandler.sendMessage(msg);
			}
        }
    }
    
}
