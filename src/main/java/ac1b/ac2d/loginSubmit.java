/*
 * Logs in or logs out against the server, depending on the static flag doLogin, and shows the
 * reply to the user. onCreate builds a modal progress dialog and a UI-thread Handler, then starts
 * DoLogin. DoLogin sends the request, keeps the first line of the reply, updates ac1d session
 * state, starts or stops alertService and posts messages: what 0 updates the progress text, 1
 * shows the reply and 2 shows an error. A what 1 message is sent whenever the server answers, even
 * when the answer is not a success.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class loginSubmit extends Activity {
	
	/**
	 * The flag defaults to true. True sends a login with loginHandler's user name and password;
	 * false sends a logout for ac1d.sDrId.
	 */
	public static boolean doLogin = true;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.logsubform);
        
        // Created before the worker starts, because handler case 1 saves the driver id through it.
        myprefs = new prefs(getApplicationContext());  
        
        alertBuilder = new AlertDialog.Builder(this);
        
        myprogress = ProgressDialog.show(this,
                "Checking Login", "Please Wait", true,false); 	

        progresshandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {

                case 0:
                    try
                    {
                        myprogress.setMessage(msg.obj + "");

                    }catch(Exception e){};
                    break;

                // Case 1 runs for any server reply, so it saves ac1d.sDrId after failed logins and
                // logouts too. DoLogin changes sDrId only on Login Ok or Logout Ok, so a failed
                // attempt saves the old value again.
                case 1:
                {
                    try
                    {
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
                       
                        // Store the driver's login number
                        {
                        	myprefs.setDrId(ac1d.sDrId);
                        	myprefs.save();
                        }
                         

                    }catch(Exception e){finish();};
                }
                    break;

                case 2:
                {
                    try{
                    	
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

        // Started after progresshandler is assigned, because run() posts to it first.
        Thread thread = new Thread(new DoLogin());  // Kick the thread off
        thread.start();       		
        

    }
    
    class DoLogin implements Runnable
    {
    	
        public void run() 
        {

            Message msg = new Message();
                       
            try{
                msg.what = 0;
                msg.obj = "Connecting ...";   // Initial Message
                progresshandler.sendMessage(msg);
                
                StringBuilder sb = new StringBuilder();
            	
            	String sQuery = ac1d.sBaseUrl;
            	
            	// A login sends the user name typed into loginHandler; a logout sends the stored
            	// ac1d.sDrId.
            	if(doLogin)
            	{
	            	sQuery += "?id=log";
	                sQuery += "&dr=" + d12Submit.fixPod(loginHandler.sDriver);
	                // The password goes in the request body below, not in the URL
            	}
            	else
            	{
            		sQuery += "?id=lou";
            		sQuery += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
            		// The password is not required for this action
            	}
            	
            	URL url = new URL(sQuery);
            	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            	urlConnection.setConnectTimeout(ac1d.iConnTout);
            	urlConnection.setReadTimeout(ac1d.iReadTout);
            	urlConnection.setRequestMethod(doLogin ? "POST" : "GET");
            	if(doLogin)
            	{
            		// setDoOutput must be called before getOutputStream. The body must be written
            		// and closed before getInputStream sends the request and reads the response.
            		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            		urlConnection.setDoOutput(true);
            		OutputStream os = urlConnection.getOutputStream();
            		// The body is a single form field, chk, passed through d12Submit.fixPod and
            		// encoded as UTF-8.
            		os.write(("chk=" + d12Submit.fixPod(loginHandler.sPassword)).getBytes("UTF-8"));
            		os.close();
            	}
            	BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            	String line = null;
            	// Lines are joined back together with '\n', so the cut below can find the end of
            	// the first line.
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
            	
            	// A reply that is one blank line passes this check, then becomes an empty message
            	// after trimming.
            	if(s.length() == 0)
            	{
                  msg = new Message();
            	  msg.what = 2;
                  msg.obj = "Error: No reply from server";
             	  progresshandler.sendMessage(msg);
             	  return;

            	}
            	
            	// Keep only the first line of the reply
            	
            	if(s.indexOf('\n') >= 0)
            	{
            		// For example, "Login Ok\nmore" becomes "Login Ok".
            		s = s.substring(0,s.indexOf('\n'));
            	}
            	
            	if(doLogin)
            	{
	            	// This is a prefix match, so "Login Ok D1" also counts; the length check keeps
	            	// substring from throwing on short replies.
	            	if((s.length() >= 8) && (s.substring(0,8).compareTo("Login Ok") == 0))
	            	{
	            		// sDrId changes only on success; handler case 1 then saves it to prefs.
	            		ac1d.sDrId = loginHandler.sDriver;  // This is the login success, so save the drivers login number
	            		
	            		// Start the Alert Service
	            		Context context = getApplicationContext();

	            		// alertService is started only after a confirmed login and stopped below
	            		// only after a confirmed logout.
	            		context.startService(new Intent(context, alertService.class));
            		}
            	}
            	else
            	{
            		// Logout
            		if((s.length() >= 9) && (s.substring(0,9).compareTo("Logout Ok") == 0))
	            	{
	            		// A confirmed logout clears the driver and the current job, so the status
	            		// screen shows Not Logged In.
	            		ac1d.sDrId = "";
	            		ac1d.sCurJob = "";
	            		ac1d.sCurJobData = "";
	            		
	            		// The now-empty id is saved here through ac1d.myprefs, and again through
	            		// this activity's myprefs in handler case 1.
	            		ac1d.myprefs.setDrId(ac1d.sDrId);
	            		ac1d.myprefs.save();
	            		
	            		// Stop the Alert Service
	            		Context context = getApplicationContext();

	            		context.stopService(new Intent(context, alertService.class));
            		}
            	}
            	
       	        // The trimmed reply is shown as progress text and then, through what 1, in the
       	        // result dialog, which also copies it into sLoginStatus.
       	        msg = new Message();
                msg.what = 0;
                msg.obj = s;             // Put the value on the screen
                progresshandler.sendMessage(msg);

                
           	    msg = new Message();
          	    msg.what = 1;
          	    msg.obj = s;
                progresshandler.sendMessage(msg);
                
          }
          catch(SocketException e)
          {
          	  // Connection-level failures share one fixed message; other exceptions report their
          	  // own message, or Unknown Error when it is null or empty.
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
    
    private AlertDialog.Builder  alertBuilder;
    private ProgressDialog myprogress;
    private Handler progresshandler;
    private prefs myprefs = null;

}
