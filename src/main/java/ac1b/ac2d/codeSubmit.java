/*
 * Sends a status code for the current job to the server on a background thread and, when the
 * server answers Ok, appends a "Last Code" line to the cached job text in ac1d.sCurJobData. The
 * progress dialog, progresshandler and the final Close dialog work as in the other submit screens.
 * Message code 0 updates the progress text, and codes 1 and 2 end the exchange and finish the
 * activity once the dialog is closed. sCode is read when the URL is built, and the reply is cut to
 * its first line before it is checked and shown.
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

public class codeSubmit extends Activity
{

	/**
	 * Sent as the id parameter itself, so it picks the kind of request rather than carrying data
	 * beside a fixed id.
	 */
	public static String sCode = "";
	
  	private Handler progresshandler;
  	private ProgressDialog myprogress;
  	private AlertDialog.Builder adb;
  		
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    	// Uses the cjsubform layout, the same one that cjSubmit uses.
    	setContentView(R.layout.cjsubform);
    	
		adb = new AlertDialog.Builder(this);

    	myprogress = ProgressDialog.show(
            this,"Sending code","Please Wait",true,false);
    	
    	// Created on the main thread; messages from DoCodeSub are handled there in the order they
    	// are sent.
    	progresshandler = new Handler()
        { 
        	public void handleMessage(Message msg) 
               	{
        		switch (msg.what) 
        		{ 
        		// The reply or error is shown, the progress dialog goes away, and Close finishes
        		// the activity; if anything here throws, the activity finishes instead.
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
        		// Only updates the progress text; errors are ignored.
        		case 0: 
        			try
        			{myprogress.setMessage(""+msg.obj);}
        			catch (Exception e) 
        			{}
        			break;
        		}
        	} 
        };
		
    	// Started after progresshandler is set, because the first thing run does is post a message
    	// to it.
    	Thread thread = new Thread(new DoCodeSub()); 
    	thread.start();
	}

    class DoCodeSub implements Runnable 
    {
        public void run() 
        {
        	Message msg = null;
        	try
        	{
        		msg = new Message();
        		msg.what = 0; 
        		msg.obj = "Connecting ...";
        		codeSubmit.this.progresshandler.sendMessage(msg);
	        	StringBuilder sb = new StringBuilder();
				String u = ac1d.sBaseUrl;
				// Unlike the driver id, sCode is appended without going through fixPod.
				u += "?id="+sCode;
				u += "&dr="+d12Submit.fixPod(ac1d.sDrId);
				u += "&tk="+ac1d.sCurJob;
				URL url = new URL(u);	  	
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(ac1d.iConnTout);//15 Seconds
				conn.setReadTimeout(ac1d.iReadTout);//30 Seconds
				conn.setRequestMethod("GET");
				BufferedReader r = 
					new BufferedReader(
						new InputStreamReader(conn.getInputStream())
        			);									
				String line = null;
				// Every line read keeps a trailing newline, so a body with content is never empty
				// and always contains a newline.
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
				codeSubmit.this.progresshandler.sendMessage(msg);
				
				String replyStr = sb.toString();
				// An empty body is sent as code 2, and the job text is not updated.
				if (replyStr.length() == 0)
				{
					msg = new Message();
					msg.what = 2; 
					msg.obj = "Error: No reply from server";
					codeSubmit.this.progresshandler.sendMessage(msg);
					return;
				}
								
				// Because the read loop always adds a newline, this check is always true for a
				// non-empty reply, and only the first line is kept: "Ok 1234\nmore\n" becomes "Ok
				// 1234".
				if (replyStr.indexOf(0x0A) >= 0)
					replyStr = replyStr.substring(0,replyStr.indexOf(0x0A));
				
				// Only a reply starting with Ok changes the cached job text; any other first line
				// is just displayed.
				if (replyStr.startsWith("Ok"))  
				{
					String t = ac1d.sCurJobData;
					// Any earlier "Last Code" section and everything after it is dropped, so
					// repeated submissions replace that section instead of stacking. The cut
					// happens only when the marker appears after the first character.
					if (t.indexOf("Last Code") > 0) 
						t = t.substring(0,t.indexOf("Last Code"));
					// The last 16 characters of the first line are kept. For a 20-character line,
					// that is characters 4 to 19; a shorter line is kept whole.
					t += "Last Code: "+replyStr.substring(Math.max(0, replyStr.length()-16));
					ac1d.sCurJobData = t; 
				}
				
				// The trimmed first line, not the full body, is what the user sees.
				msg = new Message();
				msg.what = 0; 
				msg.obj = replyStr;
				codeSubmit.this.progresshandler.sendMessage(msg);
				
				msg = new Message();
				msg.what = 1; 
				msg.obj = replyStr;
				codeSubmit.this.progresshandler.sendMessage(msg);		
				
				return ;
			}
   			catch (SocketException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	codeSubmit.this.progresshandler.sendMessage(msg);
			}
   			catch (UnknownHostException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	codeSubmit.this.progresshandler.sendMessage(msg);
			}
   			catch (SocketTimeoutException e) 
   			{
            	msg = new Message();
    			msg.what = 2;
    			msg.obj = "Error: cannot contact server";
              	codeSubmit.this.progresshandler.sendMessage(msg);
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
              	codeSubmit.this.progresshandler.sendMessage(msg);
			}
        }
    }
}
