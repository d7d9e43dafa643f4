/*
 * Sends a completed d12 record to the server and reports the outcome in dialogs. onCreate shows a
 * progress dialog that cannot be cancelled, builds a Handler on the UI thread and starts a
 * DoD12Sub worker thread. The worker checks the driver and job ids and reads the sig.jpg signature
 * from app storage. It then sends the ids and URL-encoded POD text in the query string, with the
 * signature bytes as the body, and reads the reply. Each step is posted back as a Message whose
 * what field picks the handler branch: 0 updates the progress text, 1 handles an Ok reply, 2 any
 * failure, 3 a lost job id. The handler copies data to the SD card and deletes the local pod
 * files, with loginHandler.sLoginStatus carrying error text between these methods.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

public class d12Submit extends Activity {

	private ProgressDialog myprogress;
	private Handler progresshandler;
	/**
	 * Reassigned by the worker thread before each send; handleMessage reads its own msg parameter
	 * instead of this field.
	 */
	private Message msg;
	private AlertDialog.Builder adb;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.logsubform);

		adb = new AlertDialog.Builder(this);

		myprogress = ProgressDialog.show(this, "Sending d12", "Please Wait",
				true, false);

		// Created in onCreate, so handleMessage runs on the UI thread and may touch dialogs, which
		// the worker thread must not do.
		progresshandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					try {
						// Any exception from updating the text is ignored, so a late progress
						// message never ends the activity.
						myprogress.setMessage("" + msg.obj);
					} catch (Exception e) {
					}
					;
					break;
				case 1:// response Ok
					try {
						myprogress.cancel();

						// The SD copy is made before the local files are erased; its outcome only
						// sets loginHandler.sLoginStatus and does not change the dialog.
						saveD12DataOnSuccess();
						String myMsg = "";

						// eraseD12Data returns false only when a delete throws, and then the reply
						// is prefixed with the resend warning.
						if (eraseD12Data()) {
							myMsg = "" + msg.obj;
						} else {
							myMsg = "Error, unable to stop re-send: " + msg.obj;
						}

						AlertDialog oAd = adb.create();
						oAd.setMessage(myMsg);
						oAd.setTitle("Couriers Choice App");
						oAd.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
						oAd.show();
						// Runs after show(), so the reply replaces any status text that
						// saveD12DataOnSuccess left behind.
						loginHandler.sLoginStatus = "" + msg.obj;

					} catch (Exception e) {
						// If building or showing the dialog fails, the activity closes without
						// telling the user.
						finish();
					}

					break;
				case 2: // response beginning with not Ok
					try {
						myprogress.cancel();

						AlertDialog oAd = adb.create();
						oAd.setMessage("" + msg.obj);
						oAd.setTitle("Couriers Choice App");
						oAd.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Local data is erased only when the SD copy returns 0; on
										// 1 or -1 it stays on the phone, and the sLoginStatus set
										// by saveD12DataSD explains why.
										if (saveD12DataSD() == 0) {
											eraseD12Data(); // permanently erase
															// d12 data
											// popup a message saying a copy is
											// saved on the SDCard
											AlertDialog oAd = adb.create();
											oAd.setMessage("Signature and POD have been saved to the SD-Card");
											oAd.setTitle("Couriers Choice App");
											oAd.setButton(
													DialogInterface.BUTTON_NEUTRAL,
													"Ok",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													});
											oAd.show();
										} else {
											AlertDialog oAd = adb.create();
											oAd.setMessage("Error saving signature: "
													+ loginHandler.sLoginStatus);
											oAd.setTitle("Couriers Choice App");
											oAd.setButton(
													DialogInterface.BUTTON_NEUTRAL,
													"Ok",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															finish();
														}
													});
											oAd.show();
										}
									}
								});
						oAd.show();
						// Set when the dialog is shown; if saveD12DataSD later fails it overwrites
						// this with its own error, which the else branch above then displays.
						loginHandler.sLoginStatus = "" + msg.obj;
					} catch (Exception e) {
						finish();
					}
					break;
				case 3:// blank jobid
					try {
						myprogress.cancel();

						AlertDialog oAd = adb.create();
						oAd.setMessage("" + msg.obj);
						oAd.setTitle("Couriers Choice App");
						oAd.setButton(DialogInterface.BUTTON_NEUTRAL, "Close",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// kill the app. will prevent any more
										// uses from occuring
										int mypid = android.os.Process.myPid();
										// Ending the process on Close stops any further submission
										// with the lost ids.
										android.os.Process.killProcess(mypid);
										finish();
									}
								});
						oAd.show();
						loginHandler.sLoginStatus = "" + msg.obj;
					} catch (Exception e) {
						finish();
					}
					break;
				}
			}
		};

		Thread thread = new Thread(new DoD12Sub());
		thread.start();
	}

	/**
	 * Percent-encodes text for a query value using UTF-8; for example "A B&C" becomes "A+B%26C".
	 * The checked exception passes to the caller, where run() catches it.
	 */
	static String fixPod(String strRawPod)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(strRawPod, "UTF-8");
	}

	/**
	 * Runs off the UI thread so network and file I/O do not block it; each path ends by posting
	 * one message with what 1, 2 or 3.
	 */
	class DoD12Sub implements Runnable {
		@Override
		public void run() {
			msg = new Message();
			try {
				String strRawPod;

				// make sure the tracking is still good before sending data
				if (ac1d.sDrId.length() == 0
						|| ac1d.sCurJob.length() == 0) {
					msg = new Message();
					msg.what = 3; // blank job id
					msg.obj = "Error: Job Id has been lost!";
					progresshandler.sendMessage(msg);
					return;
				}

				byte[] sig_bytes = null;
				long sig_len = 0;
				int bytesRead = 0;
				File inFile;

				// When the signature is marked blank nothing is read and sig_bytes stays null, so
				// no request body is written later.
				if (!ac1d.lSigIsBlank) {

					inFile = getApplication().getFileStreamPath("sig.jpg");
					if (!inFile.exists()) {
						msg = new Message();
						msg.what = 2; // no file found error
						msg.obj = "Error sending signature, data not found";
						progresshandler.sendMessage(msg);
						return;
					}

					sig_len = inFile.length();
					FileInputStream fInputStream = getApplication()
							.openFileInput("sig.jpg");
					// The length is cast to int and read with a single read call; a short read is
					// treated as incomplete data instead of reading again.
					sig_bytes = new byte[(int) sig_len];
					bytesRead = fInputStream.read(sig_bytes);
					fInputStream.close();
					if (bytesRead != (int) sig_len) {
						msg = new Message();
						msg.what = 2; // read error
						msg.obj = "Error sending signature, data is incomplete";
						progresshandler.sendMessage(msg);
						return;
					}

				}

				msg = new Message();
				msg.what = 0;
				msg.obj = "Connecting to Server";
				progresshandler.sendMessage(msg);

				// With sDrId "D 7" and sPod "a&b" the query carries dr=D+7 and pod=a%26b, while
				// sCurJob is appended as stored.
				String strUrl = ac1d.sBaseUrl + "?" + "id="
						+ "d12s" + "&dr="
						+ fixPod(ac1d.sDrId) + "&tk="
						+ ac1d.sCurJob + "&pod="
						+ fixPod(d12Data.sPod) + "&send=" + "d12";

				URL url = new URL(strUrl);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(ac1d.iConnTout); // 15 second connection timeout
				conn.setReadTimeout(ac1d.iReadTout); // 30 second read timeout

				// Output is enabled even when there is no signature; the body stream is only
				// opened and written when sig_bytes was filled.
				conn.setDoOutput(true);
				if (!ac1d.lSigIsBlank && sig_bytes != null) {
					BufferedOutputStream wr = new BufferedOutputStream(
							conn.getOutputStream());

					wr.write(sig_bytes, 0, (int) sig_len);

					wr.flush();
					wr.close();
				}

				msg = new Message();
				msg.what = 0;
				msg.obj = "Data Sent";
				progresshandler.sendMessage(msg);

				StringBuilder sb = new StringBuilder();
				// Reading the response completes the exchange; every line is rejoined with '\n',
				// so an empty result means the server sent nothing.
				BufferedReader rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
					sb.append(line).append('\n');
				}
				rd.close();

				String strReply = sb.toString();

				if (strReply.length() == 0) {
					msg = new Message();
					msg.what = 2; // server did not reply
					msg.obj = "Error: No reply from server";
					progresshandler.sendMessage(msg);
					return;
				}

				// Only the first line is kept, so "Ok 123\nmore" becomes "Ok 123".
				if (strReply.indexOf('\n') >= 0) {
					strReply = strReply.substring(0, strReply.indexOf('\n'));
				}

				msg = new Message();
				msg.what = 0;
				msg.obj = strReply;
				progresshandler.sendMessage(msg);

				// The check is case-sensitive and only looks at the prefix, so "OK" or " Ok" go to
				// the failure branch.
				if (strReply.startsWith("Ok")) {

					// make sure the data entered screen shows the "last code"
					// if they return to the job data popup

					strRawPod = ac1d.sCurJobData;

					// Cuts off an earlier Last Code suffix so repeated sends replace it rather
					// than stacking; a match at index 0 is left in place.
					if (strRawPod.indexOf("Last Code") > 0) {
						strRawPod = strRawPod.substring(0, strRawPod
								.indexOf("Last Code"));
					}
					// display last 16 characters of the reply, or all of a shorter one
					ac1d.sCurJobData = strRawPod + "Last Code: "
							+ strReply.substring(Math.max(0, strReply.length() - 16));

					msg = new Message();
					msg.what = 1; // Reply begins with Ok
					msg.obj = strReply;
					progresshandler.sendMessage(msg);
				} else {
					msg = new Message();
					msg.what = 2; // Reply begins with not Ok
					msg.obj = strReply;
					progresshandler.sendMessage(msg);
				}

			} catch (SocketException e) {
				// Socket errors, unknown hosts and timeouts all give the same text and go to what
				// 2, whose dialog offers the SD-card save.
				msg = new Message();
				msg.what = 2; // Not Ok
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			} catch (UnknownHostException e) {
				msg = new Message();
				msg.what = 2; // Not Ok
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			} catch (SocketTimeoutException e) {
				msg = new Message();
				msg.what = 2; // Not Ok
				msg.obj = "Error: cannot contact server";
				progresshandler.sendMessage(msg);
			}

			catch (Exception e) {
				// Falls back to Unknown Error when the exception has no text, so the dialog never
				// shows "null".
				String strErr = e.getMessage();
				if (strErr == null || strErr.length() == 0) {
					strErr = "Unknown Error";
				}

				msg = new Message();
				msg.what = 2;
				msg.obj = strErr;
				progresshandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Deletes three files from app-private storage. deleteFile reports a missing file by returning
	 * false rather than throwing, so this returns true unless a call throws; on a throw the
	 * message goes to loginHandler.sLoginStatus.
	 */
	private boolean eraseD12Data() {
		// permanently erase the pod string, jobId and signature.
		// return true if erased, or false if an error occurs
		try {
			getApplication().deleteFile("podStr.txt");
			getApplication().deleteFile("podJob.txt");
			getApplication().deleteFile("podSig.jpg");

			return true;
		} catch (Exception e) {
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null) {
				loginHandler.sLoginStatus = "Unknown Error";
			}
			return false;
		}
	}

	private int saveD12DataSD() {
		// save signature and label information to the SD-Card
		// return 0=no error, 1=card unmounted or shared, -1=an error occured
		// loginHandler.sLoginStatus=error message

		try {
			String state = Environment.getExternalStorageState();

			// Unmounted and shared return 1 because the user can correct them; any other state
			// that is not mounted returns -1.
			if (Environment.MEDIA_UNMOUNTED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
				return 1;
			} else if (Environment.MEDIA_SHARED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is \"Shared\". Disconnect the phone from the computer.";
				return 1;
			} else if (!Environment.MEDIA_MOUNTED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is not available! Card is \""
						+ state + "\"";
				return -1;
			}

			// read the signature from local phone storage
			byte[] sig_bytes = null;
			long sig_len = 0;
			int bytesRead = 0;
			File inFile;

			// A missing signature file counts as an error, so SD copies are made only when sig.jpg
			// exists.
			inFile = getApplication().getFileStreamPath("sig.jpg");
			if (inFile.exists()) {
				sig_len = inFile.length();
				FileInputStream fInputStream = getApplication().openFileInput(
						"sig.jpg");
				sig_bytes = new byte[(int) sig_len];
				bytesRead = fInputStream.read(sig_bytes);
				fInputStream.close();
				if (bytesRead != (int) sig_len) {

					loginHandler.sLoginStatus = "Error reading Signature";
					return -1;
				}
			} else {
				loginHandler.sLoginStatus = "Error reading Signature";
				return -1;
			}

			// so far so good, signature bytes read and located in sig_bytes
			// now its time to save it to the SD Card

			// Create an output path to the SD Card's root folder for writing the
			// file
			File root = Environment.getExternalStorageDirectory();
			// The mkdir result is ignored; if the folder cannot be made, the FileOutputStream
			// below throws FileNotFoundException and the method returns -1 with that message.
			File dir = new File(root, "ACJobs");
			dir.mkdir();
			// Files are named after the current job: job "J1" gives ACJobs/J1.txt with the POD
			// text and ACJobs/J1.jpg with the signature, and an earlier copy for the same job is
			// overwritten.
			File output = new File(dir, ac1d.sCurJob + ".txt");

			OutputStream textOutputStream = new FileOutputStream(output);

			// getBytes() writes the POD text in the platform default charset.
			textOutputStream.write(d12Data.sPod.getBytes());
			textOutputStream.close();

			// now write the image itself
			output = new File(dir, ac1d.sCurJob + ".jpg");

			OutputStream imageOutputStream = new FileOutputStream(output);
			imageOutputStream.write(sig_bytes);

			imageOutputStream.close();

			return 0;
		} catch (FileNotFoundException e) {
			String strErr = e.getMessage();
			if (strErr == null) {
				strErr = "Unknown Error";
			}
			loginHandler.sLoginStatus = "File Not Found: \"" + strErr + "\"";
			return -1;
		} catch (Exception e) {
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null) {
				loginHandler.sLoginStatus = "Unknown Error";
			}
			return -1;
		}
	}

	/**
	 * Runs the same checks and copy as saveD12DataSD, but into the ACJok folder and with no result
	 * code, so callers learn of a failure only through loginHandler.sLoginStatus.
	 */
	private void saveD12DataOnSuccess() {
		// save signature and label information to the SD-Card
		// loginHandler.sLoginStatus=error message

		try {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_UNMOUNTED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is \"Unmounted\". Remount the card or shut off and restart the phone.";
				return;
			} else if (Environment.MEDIA_SHARED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is \"Shared\". Disconnect the phone from the computer.";
				return;
			} else if (!Environment.MEDIA_MOUNTED.equals(state)) {
				loginHandler.sLoginStatus = "SD Card is not available! Card is \""
						+ state + "\"";
				return;
			}

			// read the signature from local phone storage
			byte[] sig_bytes = null;
			long sig_len = 0;
			int bytesRead = 0;
			File inFile;

			inFile = getApplication().getFileStreamPath("sig.jpg");
			if (inFile.exists()) {
				sig_len = inFile.length();
				FileInputStream fInputStream = getApplication().openFileInput(
						"sig.jpg");
				sig_bytes = new byte[(int) sig_len];
				bytesRead = fInputStream.read(sig_bytes);
				fInputStream.close();
				if (bytesRead != (int) sig_len) {
					loginHandler.sLoginStatus = "Error reading Signature";
					return;
				}
			} else {
				loginHandler.sLoginStatus = "Error reading Signature";
				return;
			}

			// so far so good, signature bytes read and located in sig_bytes
			// now its time to save it to the SD Card

			// Create an output path to the SD Card's root folder for writing the
			// file
			File root = Environment.getExternalStorageDirectory();
			File dir = new File(root, "ACJok");
			dir.mkdir();
			File output = new File(dir, ac1d.sCurJob + ".txt");
			OutputStream textOutputStream = new FileOutputStream(output);

			textOutputStream.write(d12Data.sPod.getBytes());
			textOutputStream.close();

			// now write the image itself
			output = new File(dir, ac1d.sCurJob + ".jpg");

			OutputStream imageOutputStream = new FileOutputStream(output);
			imageOutputStream.write(sig_bytes);

			imageOutputStream.close();
		} catch (FileNotFoundException e) {
			String strErr = e.getMessage();
			if (strErr == null) {
				strErr = "Unknown Error";
			}
			loginHandler.sLoginStatus = "File Not Found: \"" + strErr + "\"";
		} catch (Exception e) {
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null) {
				loginHandler.sLoginStatus = "Unknown Error";
			}
		}
		return;
	}
}
