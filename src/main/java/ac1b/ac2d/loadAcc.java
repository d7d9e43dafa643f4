/*
 * Fetches the details of one accessorial for the current job from the server and then opens
 * viewAccDtl. onCreate shows a progress dialog, builds a Handler and starts a worker thread. The
 * worker does the HTTP GET and posts messages whose what field picks the action. A value of 0
 * updates the progress text, 1 closes the dialog, opens the detail screen and finishes, and 2
 * shows an error dialog.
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

public class loadAcc extends Activity {

	private Handler progresshandler;
	private ProgressDialog myprogress;
	private AlertDialog.Builder alertBuilder; 
	/**
	 * Holds the reply text; the worker sets it before it posts the what 1 message.
	 */
	public static String sAccData = "";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.loadjobform);

		alertBuilder = new AlertDialog.Builder(this);

		myprogress = ProgressDialog.show(this, "Reading Accessorial", 
				"Please Wait", true,false);

		// Created on the main thread in onCreate, so handleMessage runs there and can touch the
		// dialogs even though the worker thread sends the messages.
		progresshandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0: // Update Progress Indicator 
					try
					{
						myprogress.setMessage(msg.obj + "");
					}
					catch (Exception e) {}

					break;
				case 1: // View Object
					try
					{
						myprogress.cancel(); 

						startActivityForResult(new Intent(getApplicationContext(),viewAccDtl.class),0);

					}
					catch (Exception e) // failed to view accessorial
					{
						String lMsg = e.getMessage();

						if(lMsg == null)
							lMsg = "Unknown Error";

						loginHandler.sLoginStatus = "Failed to view accessorial [" + lMsg + "]";
					}

					// Runs whether or not the detail screen started, so this screen never stays
					// open after message 1.
					finish();
					break;
				case 2: // Error
					try
					{
						myprogress.cancel();  

						AlertDialog alert = alertBuilder.create();
						alert.setMessage(msg.obj + "");
						alert.setTitle("Parcel Runner");

						alert.setButton(DialogInterface.BUTTON3, 
								"Close", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								finish();
							}
						});     

						alert.show();
						
						// The same text is also kept in the shared status field.
						loginHandler.sLoginStatus = msg.obj + "";
					}
					catch (Exception e) // failed to show error
					{
						finish();
					}
					break;
				}
			}
		};

		Thread workthread = new Thread(new doGetAcc());
		workthread.start();
	}

	class doGetAcc implements Runnable
	{
		@Override
		public void run()
		{
			Message msg;

			try
			{
				msg = new Message();
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);

				StringBuilder sb = new StringBuilder();
				// The query carries id=vad, the driver id passed through d12Submit.fixPod, the
				// current job and the accessorial picked in viewAccList.
				String lUrlSuffix = ac1d.sBaseUrl;
				lUrlSuffix += "?id=vad";
				lUrlSuffix += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
				lUrlSuffix += "&tk=" + ac1d.sCurJob;
				lUrlSuffix += "&ac=" + viewAccList.sAccToView;
				
				URL url = new URL(lUrlSuffix);                     
				HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
				
				httpUrlConnection.setConnectTimeout(ac1d.iConnTout);
				httpUrlConnection.setReadTimeout(ac1d.iReadTout); 
				httpUrlConnection.setRequestMethod("GET");

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpUrlConnection.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) 
				{
					// readLine drops line ends, so each line gets a newline back, which leaves a
					// trailing newline on any non-empty reply.
					sb.append(line).append('\n');
				}
				reader.close();
				httpUrlConnection.disconnect();

				msg = new Message();
				msg.what = 0;
				msg.obj = "Processing ...";
				progresshandler.sendMessage(msg);

				String str = sb.toString();  


				// An empty reply is an error. Otherwise a reply longer than four characters that
				// does not start with "Error" loses its last character, the trailing newline.
				// Example: "Liftgate\n" becomes "Liftgate", while "Error x\n" and the
				// four-character "abc\n" are stored as they are.
				if(str.length() ==0)
				{
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error: No reply from server";
					progresshandler.sendMessage(msg);
					return;
				}
				else if (str.length() > 4)
				{
					if (str.substring(0,5).compareTo("Error")  != 0)
						sAccData = str.substring(0,str.length()-1);
					else
						sAccData = str;
				}
				else
				{
					sAccData = str;
				}

				msg = new Message();
				msg.what = 0;
				msg.obj = "Ok";
				progresshandler.sendMessage(msg);

				msg = new Message();
				msg.what = 1;
				msg.obj = "Ok";
				progresshandler.sendMessage(msg);

				return;
			}
			catch(SocketException socketE)
			{
				// Socket failures, unknown hosts and timeouts all report this same text.
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
				return;
			}
			catch(UnknownHostException unknownE)
			{
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
				return;
			}
			catch(SocketTimeoutException socketT)
			{
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
				return;
			}
			catch (Exception e)
			{
				String lMsg = e.getMessage();
				
				// Only an empty message is replaced; a null one is sent on as it is.
				if(lMsg != null)
					if(lMsg.length() == 0)
						lMsg = "Unknown Error";
				
				msg = new Message();
				msg.what = 2;
				msg.obj = lMsg;
				progresshandler.sendMessage(msg);
				return;
			}

		}

	}
}
