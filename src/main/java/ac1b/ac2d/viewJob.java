/*
 * Shows the current job's details, which live in static fields of ac1d, and offers a menu whose
 * items depend on ac1d.iCurJobCat. Category 1 gets status codes, job changes, accessorials and
 * maps, category 2 gets a company evaluation page and accessorials, and every other category gets
 * only the two map items. Arrive codes are sent on a worker thread (DoSend11) that issues a GET
 * request and reports progress and the reply back to the UI thread through progresshandler, using
 * message codes 0 to 3. Failures are written to loginHandler.sLoginStatus instead of being thrown.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class viewJob extends Activity 
{
	private ProgressDialog myprogress;
	/**
	 * Static, so one value is shared by every instance; it is set just before DoSend11 starts and
	 * decides both the request id (p11 or d11) and the "Arrive P/U" or "Arrive Del" text written
	 * into the job data.
	 */
	private static boolean isPickup; 
	private AlertDialog.Builder alertBuilder;
	/**
	 * Message codes: 0 replaces the progress text, 1 and 2 close the progress dialog and show obj
	 * in an alert, and 3 reloads the job text from ac1d.sCurJobData.
	 */
	private Handler progresshandler;

	
  @Override
  public void onCreate(Bundle icicle) 
  {
	    super.onCreate(icicle);
		setContentView(R.layout.viewjobform);
		alertBuilder = new AlertDialog.Builder(this);
		// alertBuilder must be assigned before this call because PopulateScreen may show the BOL
		// alert.
		PopulateScreen();
	}
  
  
  @Override
  public boolean onCreateOptionsMenu(Menu mnu) 
  {
    super.onCreateOptionsMenu(mnu);
		// Item ids restart at 0 in each category, so onOptionsItemSelected must decode the same id
		// per category; change both methods together.
		if ( ac1d.iCurJobCat  == 1)
		{
			mnu.add(0, 0, 0, "Arrive P/U");
			mnu.add(0, 1, 1, "Depart P/U");
			mnu.add(0, 2, 2, "Job Changes");
			mnu.add(0, 3, 3, "Arrive Del");
			mnu.add(0, 4, 4, "Depart Del");
			mnu.add(0, 5, 5, "New Accessorial");
			mnu.add(0, 6, 6, "View Accessorials");
			mnu.add(0, 7, 7, "View P/U on Map");
			mnu.add(0, 8, 8, "View Del on Map");
		}
		else
		if ( ac1d.iCurJobCat == 2)
		{
			mnu.add(0, 0, 0, "Evaluate Company");
			mnu.add(0, 1, 1, "New Accessorial");
			mnu.add(0, 2, 2, "View Accessorials");
		}
	else
	{
		  mnu.add(0, 0, 0, "View P/U on Map");
		  mnu.add(0, 1, 1, "View Del on Map");
	}
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
	// Built on the UI thread, so handleMessage runs there and may touch views; it is rebuilt on
	// every selection and must exist before DoSend11 starts, since the thread posts to it.
	progresshandler = new Handler() 
	{
	      @Override
	      public void handleMessage(Message msg) 
	      {
	    	switch(msg.what)
	    	{
	    		case 0:
	    	    try 
	            {
	              // Errors here are ignored, so a progress update is lost rather than failing if
	              // myprogress cannot be updated.
	              myprogress.setMessage("" + msg.obj);
	              
	            } 
	    	    catch (Exception e) 
	            {}
	    	    break;
	    	    
	    		case 1:
	    		case 2:
    	          try 
	              {
    	        	// Codes 1 (server reply) and 2 (error) take the same path: the spinner is
    	        	// dismissed first, then obj is shown in a one-button alert.
    	        	myprogress.cancel();
		            AlertDialog alert = alertBuilder.create();
		            alert.setMessage("" + msg.obj);
		            alert.setTitle("Delivery Tracker App");
	      		    alert.setButton(AlertDialog.BUTTON3, "Close", new DialogInterface.OnClickListener() 
	      		    {
		              public void onClick(DialogInterface dialog, int which) 
		              {
		              }
		            });
    		        alert.show();
	              } 
	    	      catch (Exception e) 
	              {
	            	// If the alert cannot be shown, the error is recorded and the screen closes.
	            	loginHandler.sLoginStatus = e.getMessage();
		            if ( loginHandler.sLoginStatus == null )
			          loginHandler.sLoginStatus = "Unknown Error";
			        finish();
			      }
    		    break;
	    		case 3:
  	              // refresh the job data
	    		  TextView lblWorkArea = (TextView) findViewById(R.id.lblJobDetl);
	  	          // Sent by DoSend11 after an "Ok" reply has rewritten the job data.
	  	          lblWorkArea.setText(ac1d.sCurJobData);
	  	    	break;
	    	  }
	      }
	};
	if ( ac1d.iCurJobCat == 1 )
	{
		switch (item.getItemId()) 
		{
		case 0:
			// Arrive P/U
	    	myprogress = ProgressDialog.show(this, "Sending Code", "Please Wait", true, false);
	        // Must be set before the thread starts, because DoSend11 reads it to choose p11 or
	        // d11.
	        isPickup = true;
	        Thread buffthread = new Thread(new DoSend11());
            buffthread.start();
			return true;
		case 1:
			// Depart P/U
			try
			{
			   // codeSubmit reads this static code, so it is set before that screen starts;
			   // finish() below runs even if starting it failed.
			   codeSubmit.sCode = "p12";
		       Intent myIntent = new Intent(getApplicationContext(), codeSubmit.class);
			   this.startActivityForResult(myIntent, 0);
			}
	        catch (Exception e) 
	        {
		      loginHandler.sLoginStatus = e.getMessage();
		      if ( loginHandler.sLoginStatus == null )
		    	  loginHandler.sLoginStatus = "Unknown Error";
	        }
			finish();
			return true;
		case 2:
			// Job Changes
			try
			{
		         Intent myIntent = new Intent(getApplicationContext(), enterCJ.class);
			     this.startActivityForResult(myIntent, 0);
			}
	        catch (Exception e) 
	        {
		      loginHandler.sLoginStatus = e.getMessage();
		      if ( loginHandler.sLoginStatus == null )
		    	  loginHandler.sLoginStatus = "Unknown Error";
	        }
		  // Unlike items 1 and 4, this item leaves the screen open.
		  return true;
		case 3:
			// Arrive Del
	    	myprogress = ProgressDialog.show(this, "Sending Code", "Please Wait", true, false);
	        isPickup = false;
            buffthread = new Thread(new DoSend11());
            buffthread.start();
			return true;
		case 4:
			// Depart Del: store the current job id, then capture the signature
			try 
			{
			   // saveD12DataJob catches its own errors, so the signature screen still opens if the
			   // file could not be written.
			   saveD12DataJob();
			   Intent myIntent = new Intent(getApplicationContext(), getSig.class);
			   this.startActivityForResult(myIntent, 0);
			}
	        catch (Exception e) 
	        {
		      loginHandler.sLoginStatus = e.getMessage();
		      if ( loginHandler.sLoginStatus == null )
		    	  loginHandler.sLoginStatus = "Unknown Error";
	        }
			finish();
	    return true;
		case 5:
		    // New Accessorial
		    Intent myIntent = new Intent(getApplicationContext(), getAccList.class);
		    this.startActivityForResult(myIntent, 0);
		    return true;
		case 6:
   		    // View Accessorials
		    myIntent = new Intent(getApplicationContext(), loadAccsOnJob.class);
		    this.startActivityForResult(myIntent, 0);
		    return true;
		case 7:
			// View the pickup address on a map
			// geo:latitude,longitude or geo:0,0?q=my+street+address
			try 
			{
	  		   // Uri.encode keeps spaces and commas in the pickup address inside the q value; if
	  		   // no app handles the geo intent, the exception's message is stored as the status.
	  		   String uri = "geo:42.0,-88.0?q="+Uri.encode(ac1d.sPAddr) ;
	  		   startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(uri)));
			}
			catch (Exception e) 
			{
    	      loginHandler.sLoginStatus = e.getMessage();
	          if ( loginHandler.sLoginStatus == null )
	   	    	 loginHandler.sLoginStatus = "Unknown Error"; 
			}
		    return true;
		case 8:
			// View the delivery address on a map
            try 
            {
 		      String uri = "geo:42.0,-88.0?q="+Uri.encode(ac1d.sDAddr) ;
 		      startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(uri)));
            }
			catch (Exception e) 
			{
     	       loginHandler.sLoginStatus = e.getMessage();
	    	   if ( loginHandler.sLoginStatus == null )
   	    	     loginHandler.sLoginStatus = "Unknown Error"; 
			}
		    return true;
		default:
			// Ids outside 0 to 8 only show the item title as a toast and then return false.
			Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
		    break;
		}
    } 
    else
    if ( ac1d.iCurJobCat == 2 )
    {
		switch (item.getItemId()) 
		{
       case 0:
    	   // Puts ac1d.sCurJob into the Jobid parameter as is and opens the page with ACTION_VIEW.
    	   String weburl = "http://www.dispatch.example/icnew/icevalcompany.asp?Jobid=" + ac1d.sCurJob;
		   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weburl));
		   startActivity(browserIntent);
		   return true;
		case 1:
		    // New Accessorial
		    Intent myIntent = new Intent(getApplicationContext(), getAccList.class);
		    this.startActivityForResult(myIntent, 0);
		    return true;
		case 2:
   		    // View Accessorials
		    myIntent = new Intent(getApplicationContext(), loadAccsOnJob.class);
		    this.startActivityForResult(myIntent, 0);
		    return true;
		default:
		    Toast.makeText(getApplicationContext(), item.getTitle(), Toast.LENGTH_SHORT).show();
		    break;
		}
    }
    else
    {
		// This switch has no default, so any other id falls through to return false.
		switch (item.getItemId()) 
		{
		case 0:
			// View the pickup address on a map
			// geo:latitude,longitude or geo:0,0?q=my+street+address
			try 
			{
	  		   String uri = "geo:42.0,-88.0?q="+Uri.encode(ac1d.sPAddr) ;
	  		   startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(uri)));
			}
			catch (Exception e) 
			{
    	      loginHandler.sLoginStatus = e.getMessage();
	          if ( loginHandler.sLoginStatus == null )
	   	    	 loginHandler.sLoginStatus = "Unknown Error"; 
			}
		    return true;
		case 1:
			// View the delivery address on a map
            try 
            {
 		      String uri = "geo:42.0,-88.0?q="+Uri.encode(ac1d.sDAddr) ;
 		      startActivity(new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(uri)));
            }
			catch (Exception e) 
			{
     	       loginHandler.sLoginStatus = e.getMessage();
	    	   if ( loginHandler.sLoginStatus == null )
   	    	     loginHandler.sLoginStatus = "Unknown Error"; 
			}
		    return true;
		}
    }
    
    // Reached only for ids no branch handled, telling the framework the selection was not consumed
    // here.
    return false;
  }
  
  /**
   * Runs off the UI thread, so it touches no views; every result reaches the screen as a message
   * to progresshandler.
   */
  class DoSend11 implements Runnable
  {
	@Override
	public void run() 
	{
      // A new Message is made for each send because a Message cannot be queued twice.
      Message msg = new Message();
	  String line;
      try 
      {
        msg.what = 0;
        msg.obj = "Connecting ...";
        progresshandler.sendMessage(msg);
        StringBuilder sb = new StringBuilder();
        // get current version of the app that is being run
        String curVer = loginstatusclass.getVersionName(getApplicationContext() , ac1d.class);
        
        String buffstr = "";
        // The request is sBaseUrl?id=p11 or d11, then &dr, &tk and &ver; only the version string
        // is URL-encoded.
        if ( viewJob.isPickup == true )
          buffstr = ac1d.sBaseUrl + "?id=p11";
        else 
          buffstr = ac1d.sBaseUrl + "?id=d11";
        buffstr += "&dr=" + ac1d.sDrId;
        buffstr += "&tk=" + ac1d.sCurJob;
        
        buffstr += "&ver=" + URLEncoder.encode(curVer, "UTF-8");

        URL url = new URL(buffstr);
        HttpURLConnection urlConnection = (HttpURLConnection) url .openConnection();
        
        // Exceeding either timeout raises SocketTimeoutException, handled in its own catch below.
        urlConnection.setConnectTimeout(ac1d.iConnTout);
        urlConnection.setReadTimeout(ac1d.iReadTout);

        urlConnection.setRequestMethod("GET");
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        // Lines are rejoined with '\n' so the first line can be split off later; an empty body is
        // reported as "No response from server".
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
	    // The raw reply is kept in loginHandler.sLoginStatus so it stays readable after this
	    // thread ends.
	    loginHandler.sLoginStatus = sb.toString();
	    if ( loginHandler.sLoginStatus.length() == 0 )
	    {
          msg = new Message();
          msg.what = 2;
          msg.obj = "Error: No response from server";
          progresshandler.sendMessage(msg);
	      return;
	    }
        // keep only the first line and check that it begins with Ok
	    if ( loginHandler.sLoginStatus.indexOf('\n') >= 0 )
	    	loginHandler.sLoginStatus = loginHandler.sLoginStatus.substring(0, loginHandler.sLoginStatus.indexOf('\n'));
	    // Only a first line starting with "Ok" changes the job data; e.g. "Ok 12:34\nmore" gives
	    // "Ok 12:34", whose last five characters "12:34" follow " Last Code: Arrive P/U ". Other
	    // replies are still shown by codes 0 and 1.
	    if ( loginHandler.sLoginStatus.length() >= 2 )
	    if ( loginHandler.sLoginStatus.substring(0, 2).compareTo("Ok") == 0 )
	    {
	    	// replace the last code in the job data with the new one,
	        // followed by the last five characters of the response
	        String buffstr1 = ac1d.sCurJobData;
	    	// Cutting at the old "Last Code" keeps repeated sends from stacking codes; because the
	    	// test is > 0, a "Last Code" at index 0 is not cut.
	    	if ( buffstr1.indexOf("Last Code") > 0 )
	    	   buffstr1 = buffstr1.substring(0, buffstr1.indexOf("Last Code"));	
	    	if ( viewJob.isPickup == true )
		    	ac1d.sCurJobData = buffstr1 + " Last Code: Arrive P/U " + loginHandler.sLoginStatus.substring(Math.max(0, loginHandler.sLoginStatus.length() - 5));
	    	else
		    	ac1d.sCurJobData = buffstr1 + " Last Code: Arrive Del " + loginHandler.sLoginStatus.substring(Math.max(0, loginHandler.sLoginStatus.length() - 5));
         	
            msg = new Message();
            // Queued before code 1, so the job text is refreshed before the result alert appears.
            msg.what = 3; // set this to 3 for refresh
            msg.obj = null;
            progresshandler.sendMessage(msg);
	    }
        // The trimmed reply goes both to the progress text (code 0) and to the final alert (code
        // 1).
        msg = new Message();
        msg.what = 0;
        msg.obj = loginHandler.sLoginStatus;
        progresshandler.sendMessage(msg);
	    // set message back to activity
        msg = new Message();
        msg.what = 1;
        msg.obj = loginHandler.sLoginStatus;
        progresshandler.sendMessage(msg);
        return;

      } // end of try
      catch (SocketException eso) 
      {
          // SocketException, UnknownHostException and SocketTimeoutException all give this same
          // text with code 2; any other exception is handled by the last catch.
          loginHandler.sLoginStatus = "Error: cannot contact server"; 
          msg = new Message();
          msg.what = 2;
          msg.obj = loginHandler.sLoginStatus;
          progresshandler.sendMessage(msg);
      } 
      catch (UnknownHostException eso) 
      {
          loginHandler.sLoginStatus = "Error: cannot contact server"; 
          msg = new Message();
          msg.what = 2;
          msg.obj = loginHandler.sLoginStatus;
          progresshandler.sendMessage(msg);
      } 
      catch (SocketTimeoutException eso) 
      {
          loginHandler.sLoginStatus = "Error: cannot contact server"; 
          msg = new Message();
          msg.what = 2;
          msg.obj = loginHandler.sLoginStatus;
          progresshandler.sendMessage(msg);
      } 
      catch (Exception eso) 
      {
         // A null or empty exception message becomes "Unknown Error", so the alert always has
         // text.
         loginHandler.sLoginStatus = eso.getMessage(); 
 	    if ( loginHandler.sLoginStatus == null || loginHandler.sLoginStatus.length() == 0 )
		  loginHandler.sLoginStatus = "Unknown Error";
         msg = new Message();
         msg.what = 2;
         msg.obj = loginHandler.sLoginStatus;
         progresshandler.sendMessage(msg);
      }
	} 

  }	  
  
  /**
   * Fills the detail label from ac1d.sCurJobData and, for a category 1 job whose cBol is 't',
   * shows a one-button reminder alert.
   */
  private void PopulateScreen() 
  {
	// populate the detail fields for the form
    try 
    {
      TextView lblWorkArea = (TextView) findViewById(R.id.lblJobDetl);
      lblWorkArea.setText(ac1d.sCurJobData);
      if ( ac1d.iCurJobCat == 1 && ac1d.cBol == 't' )
      {
        AlertDialog alert = alertBuilder.create();
        alert.setMessage("Must return signed BOL");
        alert.setTitle("Delivery Tracker App");
 	    alert.setButton(AlertDialog.BUTTON3, "Ok", new DialogInterface.OnClickListener() 
 	    {
          public void onClick(DialogInterface dialog, int which) 
          {
          }
        });
	    alert.show();
      }
    } 
    catch (Exception e) 
    {
      loginHandler.sLoginStatus = e.getMessage();
      if ( loginHandler.sLoginStatus == null )
        loginHandler.sLoginStatus = "Unknown Error";
    }
  }
  
/**
 * Overwrites podJob.txt in the app's private storage with the job id encoded in the platform
 * default charset; any error is stored in loginHandler.sLoginStatus and not rethrown.
 */
private void saveD12DataJob() 
{
  try 
  {
    FileOutputStream fos = getApplication().openFileOutput("podJob.txt", MODE_PRIVATE);
    fos.write(ac1d.sCurJob.getBytes());
    fos.close();
  } 
  catch (Exception e) 
  {
    loginHandler.sLoginStatus = e.getMessage();
    if ( loginHandler.sLoginStatus == null )
      loginHandler.sLoginStatus = "Unknown Error";
  }
}
  	  
}
