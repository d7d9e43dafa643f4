/*
 * Loads the job list for the category in ac1d.iCurJobCat from the server and hands it to
 * viewJobList through the static fields ac1d.sJobList and ac1d.iJobListCount. onCreate shows a
 * progress dialog, creates a Handler on the UI thread, then starts DoGetJobList on a worker
 * thread. The worker builds a GET URL, reads the reply and parses its comma-separated entries. It
 * reports back only through Handler messages: what 0 updates the progress text, 1 opens
 * viewJobList and 2 shows an error dialog. getLastFix is static and is also used by refreshGrid.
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

/**
 * Fetches the job list for the current category on a worker thread and fills
 * ac1d.sJobList, then opens viewJobList or shows the error in a dialog.
 */
public class refreshJobListClass extends Activity
{
	private AlertDialog.Builder adb;
	private Handler progresshandler;
	private ProgressDialog myprogress;

	/**
	 * Prefers the last GPS location held by alertService, then the last network location, and
	 * returns an empty string when neither exists, so callers can append the result without
	 * checking it.
	 */
	static String getLastFix()
    {
  		// location parameters from the last GPS fix, else from the last network fix
		String s = "";
		if ( alertService.lastGpsLoc != null)
		{
			s = "&lat=" + alertService.lastGpsLoc.getLatitude() + "&long=" + alertService.lastGpsLoc.getLongitude();
		}
		else if ( alertService.lastNetLoc != null )
		{
			s = "&lat=" + alertService.lastNetLoc.getLatitude() + "&long=" + alertService.lastNetLoc.getLongitude();
		}
		return s;        	
    }
	
	
	@Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.refjobform);

        adb = new AlertDialog.Builder(this);

		// The dialog is indeterminate and not cancelable, so it stays up until the handler cancels
		// it on message 1 or 2.
		myprogress = ProgressDialog.show( this, "Reading Job List", "Please Wait", true, false );
		
		// define the progress handler
		progresshandler = new Handler()
		{
			// The handler was created in onCreate on the UI thread, so this runs there; the worker
			// thread reaches the dialogs only by sending these messages.
			@Override
            public void handleMessage(Message msg)
            {
                switch(msg.what)
                {
                    case 0:
                    	try
                    	{ 	
                    		// A failure here, such as the dialog already being gone, is ignored.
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
                            // The list data reaches viewJobList through static fields in ac1d, not
                            // through the Intent.
                            Intent i = new Intent(getApplicationContext(), viewJobList.class);
                            startActivityForResult(i, 0);
                    	}
                    	catch( Exception e )
                    	{
                    		String M = e.getMessage();
                    		if ( M == null ) M = "Unknown Error";
                    		// This failure is only recorded in the shared login status; no dialog
                    		// is shown.
                    		loginHandler.sLoginStatus = "Failed to view job ["+M+"]";
                    	}
                        // Runs whether or not starting viewJobList succeeded, so this screen never
                        // stays open after message 1.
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
                                	// After an error, closing the dialog is the only way out of
                                	// this screen.
                                	finish();
                                }         
                            });
                            alert.show();
	                		// The error text is also kept in loginHandler.sLoginStatus.
	                		loginHandler.sLoginStatus = ""+msg.obj;
                    	}
                    	catch( Exception e )
                    	{
                    		// If the dialog cannot be built or shown, the activity just closes.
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
        thread.start();
	}
	
	//
	// Reads the job list in a Thread, so that the 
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
			// Each send below uses a fresh Message, because a Message passed to sendMessage
			// belongs to the queue and must not be reused.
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

				// Only categories 3 and 7 add the location from getLastFix; category 7 also sends
				// ac1d.iRange, and lRangeRoad picks between two request ids. Any category without
				// a case falls to the default id.
				switch (ac1d.iCurJobCat)
				{
					case 2:
						sUrl = sUrl + "?id=gcj";
						break;
					case 3:
						sUrl = sUrl+"?id=goj" + getLastFix() + "&rng=0";
						break;
					case 7:
						final int iRange = ac1d.iRange;
						if (ac1d.lRangeRoad)
						{
							sUrl = sUrl + "?id=grj" + getLastFix() + "&rng="+iRange;			
						}
						else
						{
							sUrl = sUrl + "?id=gdj" + getLastFix() + "&rng="+iRange;
						}
						break;
						
					case 8:
						sUrl = sUrl + "?id=gtj";
						break;

					case 9:
						sUrl = sUrl + "?id=gll";
						break;	

					case 10:
						sUrl = sUrl + "?id=gsl";
						break;						
					
					default:
						sUrl = sUrl + "?id=gij";
				}
				// add the driver name and version
				sUrl = sUrl + "&dr=" + d12Submit.fixPod(ac1d.sDrId);
	        	// The driver id and the version name both pass through d12Submit.fixPod before
	        	// they are appended.
	        	sUrl = sUrl + "&ver=" +  d12Submit.fixPod( sVerName );

                //--------------------------------------------
		    	// send the URL to the server 
			    //--------------------------------------------
				url = new URL(sUrl);				

				httpConn = (HttpURLConnection) url.openConnection();
				// Both timeouts come from ac1d; when either one expires, the
				// SocketTimeoutException is caught below as a contact error.
				httpConn.setConnectTimeout(ac1d.iConnTout);
				httpConn.setReadTimeout(ac1d.iReadTout);
				httpConn.setRequestMethod("GET");
				
                // this may hang 
				BufferedReader br = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				String line = null;
				while ((line = br.readLine()) != null)
				{
				    // readLine drops line breaks, so each line gets '\n' back, and any non-empty
				    // reply therefore ends with '\n'.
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
				
				// Zero length means the server sent no bytes; a reply made of one empty line still
				// has its '\n' and passes this check.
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

				// After the final '\n' is dropped, an empty string means a single empty line came
				// back, which is treated as an empty list rather than an error.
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
					// A reply that starts with neither a digit nor 'F' is treated as a status
					// message; if it starts with "Error" the final message opens the error dialog,
					// otherwise viewJobList opens with no jobs.
					ac1d.sJobList = new String[0];
					ac1d.iJobListCount = 0;
				}
				else
				{
					// it is a list - see how many records are there
					int iCount = 0;
					// Each entry is expected to end with a comma, so the comma count is the entry
					// count; for example, "12,F3," gives iCount 2.
					for ( int j=0; j<responseString.length(); j++ )
					{
						if ( responseString.charAt(j) == ',' ) 
						{
							iCount += 1;
						}
					}

					// create an array of this many elements
					String sTmpList[] = new String[iCount+1];
					
					// fill in the elements and pass control to the next step
					switch (ac1d.iCurJobCat)
					{
						// Slot 0 holds a header with the category name and a count, and the
						// entries start at index 1. Categories 0 to 2 show iCount, the others
						// iCount-1, so "12,F3," in category 3 gives "Open Jobs, 1".
						case 0:
							sTmpList[0] = "Current Jobs, " + iCount;
							break;
						case 1:
							sTmpList[0] = "In Progress Jobs, " + iCount;
							break;
						case 2:
							sTmpList[0] = "Completed Jobs, " + iCount;
							break;
						case 3:
							sTmpList[0] = "Open Jobs, " + (iCount-1);
							break;
						case 7:
							sTmpList[0] = "Open Jobs in Range, " + (iCount-1);
							break;
						case 8:
							sTmpList[0] = "Multi-Stop Jobs, " + (iCount-1);
							break;							
						case 9:
							sTmpList[0] = "Jobs for Larger Vehicles, " + (iCount-1);
							break;							
						case 10:
							sTmpList[0] = "Out of State Jobs, " + (iCount-1);
							break;							
						default:
							sTmpList[0] = "In Progress Jobs, " + (iCount-1);
					}
					
					int i=1;
					int iPos=0;
					// Tracing "12,F3,": iPos 0 finds the comma at 2 and stores "12", iPos 3 finds
					// the comma at 5 and stores "F3", then iPos 6 equals the length and i ends at
					// 3. If the last entry has no trailing comma, indexOf returns -1 and substring
					// throws into the generic catch.
					while ( iPos < responseString.length() )
					{
						int c = responseString.indexOf(",",iPos);
						// sb still holds the untrimmed reply, but its prefix matches
						// responseString, so the same indices apply.
						sTmpList[i] = sb.substring(iPos, c);
						iPos = c + 1;
						i += 1;						
					}
					// The shared statics are replaced only after the whole list has been parsed.
					ac1d.sJobList = sTmpList;
					// The count includes the header row, so any parsed list gives at least 1 and
					// always leads to message 1.
					ac1d.iJobListCount = iCount+1;
					sStatus = iCount + " jobs";
				}

				// set the appropriate message
				msg = new Message();
				msg.what = 0;
				// Only the two empty branches above set the count to zero.
				if ( ac1d.iJobListCount != 0 )
					msg.obj = "Ok";
				else
					msg.obj = "No jobs";
				progresshandler.sendMessage(msg);
		        
		        msg = new Message();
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
	        	// Socket, unknown-host and timeout failures all show the same contact message.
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
				// Any other failure, including a parse error, shows the exception text, or
				// "Unknown Error" when that text is null or empty.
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
