/*
 * Sends an accept request for the current job to the server on a background thread and reports the
 * outcome through a progress dialog and then an alert. onCreate shows the progress dialog and
 * builds the Handler before starting the DoAccSub thread, so every message the thread posts is
 * handled on the UI thread with both already in place. The thread tags each Message by its what
 * field: 0 updates the progress text, 1 shows the server reply, 2 shows a failure, and 3 offers to
 * turn a low-bid rejection into a bid at the offered price. Each final dialog closes the activity
 * when it is dismissed.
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

public class accSubmit extends Activity {
	private ProgressDialog myprogress;
	
	private Handler progresshandler;
	private AlertDialog.Builder alertBuilder;

	/**
	 * Does blocking network I/O off the UI thread and never touches views itself; it talks to the
	 * screen only by posting Messages to progresshandler, and each path ends with one message
	 * whose what is 1, 2 or 3.
	 */
	class DoAccSub implements Runnable {
		public void run() {
			String sTemp;
			Message msg;
			
			try {
				msg = new Message();
				msg.what = 0;
				msg.obj = "Connecting ...";
				progresshandler.sendMessage(msg);
				
				StringBuilder sb = new StringBuilder();
				sTemp = ac1d.sBaseUrl + "?id=acc";
				sTemp = sTemp + "&dr=" + d12Submit.fixPod(ac1d.sDrId);
				sTemp = sTemp + "&tk=" + ac1d.sCurJob;
				URL url = new URL(sTemp);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(ac1d.iConnTout);
				urlConnection.setReadTimeout(ac1d.iReadTout);
				urlConnection.setRequestMethod("GET");
				// Read in response
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				// Each line is re-terminated with a newline, so a one-line reply "OK" becomes
				// "OK\n" and the emptiness check below fires only when the server sent no lines at
				// all.
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
				reader.close();
				urlConnection.disconnect();

				msg = new Message();
				msg.what = 0;
				msg.obj = "Processing ...";
				progresshandler.sendMessage(msg);

				sTemp = sb.toString();
				if (sTemp.length() == 0) {
					msg = new Message();
					msg.what = 2;
					msg.obj = "Error: No reply from server";
					progresshandler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = 0;
					msg.obj = sTemp;
					progresshandler.sendMessage(msg);
					// The reply is shown as progress first and then classified; only text starting
					// with the exact prefix "Error: Low Bid" takes the what 3 route, and any other
					// text, including other errors, is shown as a normal reply.
					if (sTemp.startsWith("Error: Low Bid")) {
						msg = new Message();
						msg.what = 3;
						msg.obj = "You cannot accept the offered price because a lower bid has come in. Do you want to place a bid equal to the offer price?";
						progresshandler.sendMessage(msg);
					} else {
						msg = new Message();
						msg.what = 1;
						msg.obj = sTemp;
						progresshandler.sendMessage(msg);
					}
				}
			}
			catch (SocketException se) {
				// All three connection failures produce the same fixed message; the generic catch
				// below uses the exception text instead, falling back to "Unknown Error" when it
				// is null or empty.
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);				
			}
			catch (UnknownHostException uhe) {
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);				
			}
			catch (SocketTimeoutException ste) {
				msg = new Message();
				msg.what = 2;
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);				
			}
			catch (Exception e) {
				sTemp = e.getMessage();
				if ((sTemp == null) || (sTemp.length() == 0)) sTemp = "Unknown Error";
				msg = new Message();
				msg.what = 2;
				msg.obj = sTemp;
				progresshandler.sendMessage(msg);
			}
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cjsubform);

		alertBuilder = new AlertDialog.Builder(this);

		// Indeterminate and not cancelable (last argument false), so the user waits until a what
		// 1, 2 or 3 message cancels it.
		myprogress = ProgressDialog.show(this, "Sending changes", "Please Wait", true, false);

		// Created on the UI thread in onCreate, so handleMessage runs there; it must exist before
		// the worker thread starts or the first sendMessage would find a null field.
		progresshandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0: // Progress message
						try {
							// Progress updates ignore failures, so a dialog that is already gone
							// does not stop the flow.
							myprogress.setMessage(msg.obj+"");
						}
						catch (Exception e) {
						}
						break;
					case 1: // Server reply
						try {
							myprogress.cancel();

							final AlertDialog alert = alertBuilder.create();
							alert.setMessage(msg.obj+"");
							alert.setTitle("Couriers Choice App");

							alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							alert.show();
							// All three final outcomes also store the shown text in
							// loginHandler.sLoginStatus.
							loginHandler.sLoginStatus = msg.obj+"";
						}
						catch (Exception e) {
							// If building or showing the alert fails, the activity closes without
							// any feedback.
							finish();
						}
						break;
					case 2: // Failed submit
						try {
							myprogress.cancel();

							final AlertDialog alert = alertBuilder.create();
							alert.setMessage(msg.obj+"");
							alert.setTitle("Couriers Choice App");

							alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							alert.show();
							loginHandler.sLoginStatus = msg.obj+"";
						}
						catch (Exception e) {
							finish();
						}
						break;
					case 3: // Low Bid error
						try {
							myprogress.cancel();

							final AlertDialog alert = alertBuilder.create();
							alert.setMessage(msg.obj+"");
							alert.setTitle("Couriers Choice App");

							alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Accepting stores the offered price as the bid text via
										// Double.toString, so 12.5 becomes "12.5", starts
										// bidSubmit with it and closes this screen.
										bidSubmit.sBid = Double.toString(ac1d.dOfferedPrice);
										startActivityForResult(new Intent(getApplicationContext(), bidSubmit.class), 0);
										finish();
									}
								});
							alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							alert.show();
							loginHandler.sLoginStatus = msg.obj+"";
						}
						catch (Exception e) {
							finish();
						}
						break;
				}
			}
		};

		// Started last so the dialog, builder and handler fields are all set before the worker
		// uses them.
		Thread thread = new Thread(new DoAccSub());
		thread.start();
	}
}
