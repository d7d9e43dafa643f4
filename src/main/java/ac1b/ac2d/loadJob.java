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
          
        alertBuilder = new AlertDialog.Builder(this);
        
        myprogress = ProgressDialog.show(this,
                "Reading Job", "Please Wait", true,false); 	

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

                case 1:
                {
                    try
                    {
                        myprogress.cancel();
                        
                        if((MainMenuActivity.iCurJobCat == 3)||(MainMenuActivity.iCurJobCat == 7)||(MainMenuActivity.iCurJobCat == 8))
                        {
                       	 startActivityForResult(new Intent(getApplicationContext(), viewOpenJob.class), 0);
                       	 finish();
                        }
                        else if((MainMenuActivity.iCurJobCat == 11)||(MainMenuActivity.iCurJobCat == 12))
                        {
                        	MainMenuActivity.sCurJob = "";
                     		MainMenuActivity.sCurJobData = "";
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
                             
                        }        
                        else
                        {
                            startActivityForResult(new Intent(getApplicationContext(), viewJob.class), 0);
                        	finish();
                        }
                    }catch(Exception e){
                    	String sErr = e.getMessage();
                    	loginHandler.sLoginStatus = "Failed to view job [" + ((sErr == null) ? "Unknown Error" : sErr) + "]";
                    	finish();
                    };
                }
                    break;

                case 2:
                {
                    try{
                    	
                    	MainMenuActivity.sCurJob = "";
                 		MainMenuActivity.sCurJobData = "";
                     	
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

        Thread D12Thread = new Thread(new DoGetJob());  // Kick the thread off
        D12Thread.start();       		
        

    }
    
    class DoGetJob implements Runnable
    {
    	
        public void run() 
        {

            Message msg = new Message();
                       
            try{
                msg.what = 0;
                msg.obj = "Connecting ...";   // Initial Message
                progresshandler.sendMessage(msg);
                
                StringBuilder sb = new StringBuilder();
            	
            	String sQuery = MainMenuActivity.sBaseUrl;
            	
            	if(MainMenuActivity.iCurJobCat == 8)
            	{
            		sQuery += "?id=jdt2";
            	}
            	else if((MainMenuActivity.iCurJobCat == 11)||(MainMenuActivity.iCurJobCat == 12))
            	{
            		sQuery += "?id=mjs";
            	}
            	else
            	{
                    sQuery += "?id=jd2";
            	}
            	
                sQuery += "&dr=" + d12Submit.fixPod(MainMenuActivity.sDrId);
                
                sQuery += "&tk=" + MainMenuActivity.sCurJob;
            	
            	URL url = new URL(sQuery);
            	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            	urlConnection.setConnectTimeout(15000);
            	urlConnection.setReadTimeout(30000);
            	urlConnection.setRequestMethod("GET");
            	BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            	String line = null;
            	while ((line = reader.readLine()) != null) 
            	{
           	     sb.append(line);
           	     sb.append('\n');
            	}

                msg = new Message();
                msg.what = 0;
                msg.obj = "Processing ..."; 
                progresshandler.sendMessage(msg);            	
            	
            	String s = sb.toString();
            	
            	if(s.length() == 0)
            	{
                  msg = new Message();
            	  msg.what = 2;
                  msg.obj = "Error: No reply from server";
             	  progresshandler.sendMessage(msg);
             	  return;

            	}
            	
            	if((MainMenuActivity.iCurJobCat == 11)||(MainMenuActivity.iCurJobCat == 12))
            	{
            		msg = new Message();
                    msg.what = 0;
                    msg.obj = s;             // Put the value on the screen
                    progresshandler.sendMessage(msg);
            	
            	    msg = new Message();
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
            	
            	if((s.length() > 4) && (s.substring(0,5).compareTo("Error") != 0))
                {
            		// The job data may carry extra fields separated by '¡'
            		
            		MainMenuActivity.sCurJobData = s.substring(0, s.length()-1);
            		
            		int nCnt = 0;
            		
            		for(int i = 0; i < MainMenuActivity.sCurJobData.length(); i++)
            		{
            			if(MainMenuActivity.sCurJobData.charAt(i) == '¡')
            			{
            				nCnt++;
            			}
            		}
            		
            		if ((MainMenuActivity.iCurJobCat != 8) && (nCnt == 4))
            		{
	    				int iOffer = MainMenuActivity.sCurJobData.indexOf('¡');
	    				int iBOL, iPAddr, iDAddr;
	    				
	    				
	        			iBOL = MainMenuActivity.sCurJobData.indexOf('¡',iOffer+1);
	        			iPAddr = MainMenuActivity.sCurJobData.indexOf('¡',iBOL+1);
	        			iDAddr = MainMenuActivity.sCurJobData.indexOf('¡',iPAddr+1);
	        			
	        			MainMenuActivity.dOfferedPrice = Double.parseDouble(MainMenuActivity.sCurJobData.substring(iOffer+1,iBOL));
	        			MainMenuActivity.cBol = MainMenuActivity.sCurJobData.charAt(iBOL+1);
	        			
	        			MainMenuActivity.sPAddr = MainMenuActivity.sCurJobData.substring(iPAddr+1, iDAddr);
	        			MainMenuActivity.sDAddr = MainMenuActivity.sCurJobData.substring(iDAddr+1);
	        			
	        			MainMenuActivity.sPAddr2 = "";
	        			MainMenuActivity.sDAddr2 = "";
	        			
	        			MainMenuActivity.sCurJobData = MainMenuActivity.sCurJobData.substring(0,iOffer);
	    		   
            		}
            		else if ((MainMenuActivity.iCurJobCat == 8) && (nCnt == 6))
            		{
	    				int iOffer = MainMenuActivity.sCurJobData.indexOf('¡');
	    				int iBOL, iPAddr, iPAddr2,iDAddr, iDAddr2;
	    				
	    				
	        			iBOL = MainMenuActivity.sCurJobData.indexOf('¡',iOffer+1);
	        			iPAddr = MainMenuActivity.sCurJobData.indexOf('¡',iBOL+1);
	        			iPAddr2 = MainMenuActivity.sCurJobData.indexOf('¡',iPAddr+1);
	        			
	        			iDAddr = MainMenuActivity.sCurJobData.indexOf('¡',iPAddr2+1);
	        			iDAddr2 = MainMenuActivity.sCurJobData.indexOf('¡',iDAddr+1);
	        			
	        			MainMenuActivity.dOfferedPrice = Double.parseDouble(MainMenuActivity.sCurJobData.substring(iOffer+1,iBOL));
	        			MainMenuActivity.cBol = MainMenuActivity.sCurJobData.charAt(iBOL+1);
	        			
	        			MainMenuActivity.sPAddr = MainMenuActivity.sCurJobData.substring(iPAddr+1, iPAddr2);
	        			MainMenuActivity.sDAddr = MainMenuActivity.sCurJobData.substring(iPAddr2+1, iDAddr);
	        			
	        			MainMenuActivity.sPAddr2 = MainMenuActivity.sCurJobData.substring(iDAddr+1, iDAddr2);
	        			MainMenuActivity.sDAddr2 = MainMenuActivity.sCurJobData.substring(iDAddr2+1);
	        			
	        			MainMenuActivity.sCurJobData = MainMenuActivity.sCurJobData.substring(0,iOffer);
	        			
            		}
            		else
            		{
            			// Unexpected number of fields for this job category
            			MainMenuActivity.sCurJobData = "Error reading Job data, you may have an obsolete version";
	    				MainMenuActivity.sCurJob = "";
	    				MainMenuActivity.dOfferedPrice = 0;
	    				MainMenuActivity.cBol = 'f';
            		}
            	}
            	else
            	{
            		MainMenuActivity.sCurJobData = s;	// Any text from server is an error
            		MainMenuActivity.sCurJob = "";
            		
            	}
            	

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
    
}
