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

/**
 * Fetches the job grid on a worker thread and fills the static grid column arrays in
 * ac1d, then opens viewGridMs or shows the error in a dialog.
 */
public class refreshGrid extends Activity
{
	private AlertDialog.Builder adb;
	private Handler progresshandler;
	private ProgressDialog myprogress;
	
	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.refjobform);

        adb = new AlertDialog.Builder(this);

		// The dialog is indeterminate and cannot be cancelled, so it stays up until the handler
		// gets a what of 1 or 2.
		myprogress = ProgressDialog.show( this, "Reading Job List", "Please Wait", true, false );
		
		// define the progress handler
		progresshandler = new Handler()
		{
			@Override
            public void handleMessage(Message msg)
            {
                // Message codes sent by DoGetJobList: 0 sets the progress text, 1 opens the grid
                // view, and 2 shows msg.obj in an error dialog. The handler belongs to the UI
                // thread, so all dialog work runs there.
                switch(msg.what)
                {
                    case 0:
                    	try
                    	{ 	
                    		myprogress.setMessage(""+msg.obj);
                    	}
                    	catch( Exception e )
                    	{        		
                    	}
                    break;
                    
                    case 1:
                    	try
                    	{
                    		myprogress.cancel();
                            // viewGridMs is started only after the worker has filled the grid
                            // column arrays.
                            Intent i = new Intent(getApplicationContext(), viewGridMs.class);
                            startActivityForResult(i, 0);
                    	}
                    	catch( Exception e )
                    	{
                    		String M = e.getMessage();
                    		if ( M == null ) M = "Unknown Error";
                    		loginHandler.sLoginStatus = "Failed to view job ["+M+"]";
                    	}
                        // This activity closes whether or not viewGridMs could be started.
                        finish();                    	
                    break;

                    case 2:
                    	try
                    	{
                    		myprogress.cancel();
                            AlertDialog alert = adb.create();
                            alert.setMessage(""+msg.obj);
                            alert.setTitle("Couriers Choice App");
                            alert.setButton(DialogInterface.BUTTON3, "Close", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                	finish();
                                }         
                            });
                            alert.show();
	                		// The error text is also kept in loginHandler.sLoginStatus.
	                		loginHandler.sLoginStatus = ""+msg.obj;
                    	}
                    	catch( Exception e )
                    	{
                    		finish();
                    	}
                    break;
                }
            }
        };

        //
        // Start a new thread to read the data
        //        
        Thread thread = new Thread( new DoGetJobList() );
        // Network I/O stays off the UI thread, and results come back only through progresshandler.
        thread.start();
	}
	
	//
	// Reads the job grid in a Thread, so that the 
	// layout will be redrawn while the routine is running
	//
	class DoGetJobList implements Runnable
	{
		// these are used locally only
		HttpURLConnection httpConn;
		String responseString;
		
		//
		// The actual reading routine
		//
		public void run() 
		{
			Message msg = new Message();
			
			try
			{
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
				
				URL url;

				StringBuilder sb = new StringBuilder();		

		    	// get the version name 
		    	String sVerName = loginstatusclass.getVersionName(getApplicationContext(), ac1d.class);

		    	// creare the url with parameters and execute it
				String sUrl = ac1d.sBaseUrl;

				// Category 12 sends the range with id ggr or ggd, chosen by lRangeRoad. Every
				// other category sends ggo with rng=0. getLastFix adds nothing when there is no
				// fix.
				if ( ac1d.iCurJobCat == 12)
				{					
					final int iRange = ac1d.iRange;
					if (ac1d.lRangeRoad)
					{
						sUrl = sUrl + "?id=ggr" + refreshJobListClass.getLastFix() + "&rng="+iRange;			
					}
					else
					{
						sUrl = sUrl + "?id=ggd" + refreshJobListClass.getLastFix() + "&rng="+iRange;
					}
				}
				else
				{
					sUrl = sUrl+"?id=ggo" + refreshJobListClass.getLastFix() + "&rng=0";
				}
				// add the driver name and version
				sUrl = sUrl + "&dr=" + d12Submit.fixPod(ac1d.sDrId);
	        	sUrl = sUrl + "&ver=" +  d12Submit.fixPod( sVerName );

                //--------------------------------------------
		    	// send the URL to the server 
			    //--------------------------------------------
				url = new URL(sUrl);				

				httpConn = (HttpURLConnection) url.openConnection();
				// The connect waits up to 15 s and each read up to 30 s. When either runs out, a
				// SocketTimeoutException is reported as "cannot contact server".
				httpConn.setConnectTimeout(ac1d.iConnTout);
				httpConn.setReadTimeout(ac1d.iReadTout);
				httpConn.setRequestMethod("GET");
				
                // this may hang 
				BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				String line = null;
				while ((line = br.readLine()) != null)
				{
				    // readLine drops line ends, so each line gets '\n' back. The last one is cut
				    // off after the empty check.
				    sb.append(line + '\n');
				}
				br.close();
				httpConn.disconnect();
				
				// the data has been read, so set the corect progress message
				msg = new Message();
				msg.what = 0;
				msg.obj = "Processing ...";
				progresshandler.sendMessage(msg);

				// process the response
				responseString = sb.toString();
				String sStatus = "";
				
				// An empty body means not even one line was received.
				if ( responseString.length() == 0 )
				{
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error: No reply from server";
					progresshandler.sendMessage(msg);					
					return;
				}
				
				// trim the last character
				responseString = responseString.substring(0, responseString.length() - 1);

				// A body of just one newline counts as an empty list, not an error.
				if ( responseString.length() == 0 )
				{
					sStatus = "no jobs";
					ac1d.sJobList = new String[0];
					ac1d.iJobListCount = 0;
				}
				else
				if ( (responseString.charAt(0) < '0' || responseString.charAt(0) > '9') && responseString.charAt(0) != 'F' )	
				{
					// if it is not a list - it is an error packet
					sStatus = responseString.trim();
					ac1d.sJobList = new String[0];
					ac1d.iJobListCount = 0;
				}
				else
				{
					// it is a list - see how many records are there
					int iCount = 0;
					// Each record ends with a doubled separator, so each "¡¡" is one record. For
					// example, "1¡a¡b¡c¡d¡e¡f¡¡2¡a¡b¡c¡d¡e¡f¡¡" gives iCount 2. The bound length-1
					// keeps substring(j, j+2) in range.
					for ( int j=0; j<responseString.length()-1; j++ )
					{
						if ( responseString.substring( j, j+2 ).compareTo("¡¡") == 0 ) 
							iCount += 1;
					}
					
					// create an array of this many rows +1, one per column
					ac1d.gridColJobid = new String[iCount+1];
					ac1d.gridColFrom = new String[iCount+1];
					ac1d.gridColTo = new String[iCount+1];
					ac1d.gridColReady = new String[iCount+1];
					ac1d.gridColDue = new String[iCount+1];
					ac1d.gridColDist = new String[iCount+1];
					ac1d.gridColPrice = new String[iCount+1];
					
					
					// fill in the elements and pass control to the next step
					int i=1;
					int iPos=0;

					// fields are separated by '¡', records end with a second '¡'
					while ( iPos < responseString.length() )
					{
						// Every record has seven fields. The first six each end at the next single
						// separator.
						int c = responseString.indexOf('¡',iPos);
						ac1d.gridColJobid[i] = responseString.substring(iPos, c);
						iPos = c + 1;
						c = responseString.indexOf('¡',iPos);
						ac1d.gridColFrom[i] = responseString.substring(iPos, c);
						iPos = c + 1;
						c = responseString.indexOf('¡',iPos);
						ac1d.gridColTo[i] = responseString.substring(iPos, c);
						iPos = c + 1;
						c = responseString.indexOf('¡',iPos);
						ac1d.gridColReady[i] = responseString.substring(iPos, c);
						iPos = c + 1;
						c = responseString.indexOf('¡',iPos);
						ac1d.gridColDue[i] = responseString.substring(iPos, c);
						iPos = c + 1;
						c = responseString.indexOf('¡',iPos);
						ac1d.gridColDist[i] = responseString.substring(iPos, c);
						iPos = c + 1;
						c = responseString.indexOf('¡',iPos);
						ac1d.gridColPrice[i] = responseString.substring(iPos, c);
						// The last field is followed by "¡¡", so skip both characters to reach the
						// next record.
						iPos = c + 2;
						i += 1;						
					}
					// The count includes the unused row 0, so it is nonzero whenever a list was
					// parsed.
					ac1d.iJobListCount = iCount+1;
					sStatus = iCount + " jobs";
				}

				// set the appropriate message
				msg = new Message();
				msg.what = 0;
				// This only updates the progress text; the next message decides what happens.
				if ( ac1d.iJobListCount != 0 )
					msg.obj = "Ok";
				else
					msg.obj = "No jobs";
				progresshandler.sendMessage(msg);
		        
		        msg = new Message();
				// A parsed list opens the grid. A status starting with "Error" shows the dialog.
				// Anything else, including "no jobs", still opens viewGridMs with no rows.
				if ( ac1d.iJobListCount != 0 )
				{
					msg.what = 1;
					msg.obj = "Ok";
				}
				else if ( sStatus.startsWith("Error") )
		        {
		        	msg.what = 2;
		        	msg.obj = sStatus;
		        }
				else 
				{
					msg.what = 1;
					msg.obj = "No jobs";
				}
				progresshandler.sendMessage(msg);
			}
			//
			// these errors are from the stream functions
			//
	        catch (SocketException e) 
	        {
	        	// Socket, host and timeout failures all give the same message.
	        	msg = new Message();
	        	msg.what = 2;
	        	msg.obj = "Error: cannot contact server";
	        	progresshandler.sendMessage(msg);
	        	return;
			}
	        catch (UnknownHostException e) 
	        {
	        	msg = new Message();
	        	msg.what = 2;
	        	msg.obj = "Error: cannot contact server";
	        	progresshandler.sendMessage(msg);
	        	return;
			} 
	        catch (SocketTimeoutException e) 
	        {
	        	msg = new Message();
	        	msg.what = 2;
	        	msg.obj = "Error: cannot contact server";
	        	progresshandler.sendMessage(msg);
	        	return;
			}
			//
			// these errors could be in code or other processing
			//
			catch(Exception e)
			{
				// Any other failure, including one while parsing, shows the exception text, or
				// "Unknown Error" when that text is missing.
				String M = e.getMessage();
				if ( M == null || M.length()==0 ) 
				{
					M = "Unknown Error";
				}
				msg = new Message();
				msg.what = 2;
				msg.obj = M;
				progresshandler.sendMessage(msg);	        	
				return;
			}
		}
	}

}
