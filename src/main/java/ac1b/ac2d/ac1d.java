/*
 * Shows a two-item start menu and sends each tap to the utilities screen or the live-deliveries
 * screen. On API 23 and later it first makes sure location and then storage permission are held.
 * On creation it loads the driver id from prefs into the shared static state. When an id exists it
 * starts alertService, and a failure to start is shown in a dialog. Of the public static fields,
 * this class itself assigns only sDrId. Permission requests use codes 1 (location) and 2
 * (storage), and onRequestPermissionsResult reports their outcome as toasts.
 */
package ac1b.ac2d;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ac1d extends ListActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {
	public static String sBaseUrl = "http://www.delivery-service.example/cgi-bin/acCGI.exe";
	public static String sBaseUrl2 = "http://www.delivery-service.example/cgi-bin/ac2CGI.exe";

	public static boolean lSigIsBlank;

	public static String sDrId = "";
	public static int iCurJobCat = 0;
	public static int iJobListCount = 0;
	public static char cBol = 'f';
	public static double dMinPrice = 0;
	public static boolean lRangeRoad = false;
	public static int iRtOffset = 0;
	public static int iAccCount = 0;
	public static double dOfferedPrice = 0;
	public static String sAccessorialList[];

	public static String gridColJobid[];
	public static String gridColPrice[];
	public static String gridColDue[];
	public static String gridColReady[];
	public static String gridColDist[];
	public static String gridColFrom[];
	public static String gridColTo[];
	public static String sCurJob = "";
	public static String sCurJobData = "";
	public static String sJobList[];
	public static int iRange = 10;
	public static boolean njPrice = true;
	public static boolean njRdy = true;
	public static boolean njDue = true;
	public static boolean njPcs = true;
	public static boolean njWt = true;
	public static boolean njDesc = true;
	public static boolean njPaddr = true;
	public static boolean njDaddr = true;

	public static String sDAddr = "";
	public static String sDAddr2 = "";
	public static String sPAddr = "";
	public static String sPAddr2 = "";
	public static String sdcDir = "ACJobs";

	/**
	 * These labels must stay identical to the strings tested in the click listener, because rows
	 * are dispatched by their displayed text.
	 */
	private static final String[] sMainMenu = { "Swift Parcel Utilities",
			"Swift Parcel Live Deliveries" };

	public static boolean lGetEmails = true;
	public static boolean lFilterEmails = true;

	static prefs myprefs = null;

	public static final String sKeeper1 = "Keeper";
	public static final String sKeeper2 = "Keeper";
	public static final int iConnTout = 15000;
	public static final int iReadTout = 30000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Rebuilt on each onCreate from the application context, so the static reference does not
		// hold this activity.
		myprefs = new prefs(getApplicationContext());

		// The static id survives activity recreation within the process, so prefs are read only
		// while it is still empty.
		if (sDrId.length() == 0) {
			sDrId = myprefs.getDrId();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item, sMainMenu);
		setListAdapter(adapter);
		ListView listView = getListView();

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

		// With no driver id the service is not started; if startService throws, the message is
		// stored in loginHandler.sLoginStatus and shown in a dialog.
		if (sDrId.length() > 0) {
			try {
				Context myContext = getApplicationContext();
				myContext.startService(new Intent(myContext, alertService.class));
			} catch (Exception e) {
				loginHandler.sLoginStatus = "Error starting Location service";

				AlertDialog dlg = dlgAlert.create();
				dlg.setMessage(loginHandler.sLoginStatus);
				dlg.setTitle("Swift Parcel App");
				// The Close handler is empty, because a standard AlertDialog button dismisses the
				// dialog by itself.
				dlg.setButton(AlertDialog.BUTTON_NEUTRAL, "Close",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				dlg.show();
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {

				// Runtime permissions apply from API 23; on earlier versions the tap goes straight
				// to the menu handling.
				if (Build.VERSION.SDK_INT >= 23) {
					// Ask for GPS access permission, if not granted already
					if (!checkPermissionLoc()) {
						requestPermissionLoc();
						// The tap ends here, and only one permission is asked per tap: location
						// first, then storage on a later tap. The user has to tap again after the
						// result comes back.
						return;
					}

					// Ask for Storage access permission, if not granted already
					if (!checkPermissionStorR()) {
						requestPermissionStor();
						return;
					}
				}

				// compareTo returning 0 means an exact, case-sensitive match with the row text.
				String str = ((TextView) v).getText().toString();
				try {
					if (str.compareTo("Swift Parcel Utilities") == 0) {
						// Request code 0 is passed, but this class defines no onActivityResult of
						// its own.
						startActivityForResult(
								new Intent(v.getContext(), menu1.class), 0);
					} else if (str.compareTo("Swift Parcel Live Deliveries") == 0) {
						startActivityForResult(
								new Intent(v.getContext(), menu2.class), 0);
					} else if (str.compareTo("Stop GPS") == 0) {
						// stop location listener
						Context myContext = getApplicationContext();
						myContext.stopService(new Intent(myContext,
								alertService.class));
					} else if (str.compareTo("Start GPS") == 0) {
						// start location listener
						Context myContext = getApplicationContext();
						myContext.startService(new Intent(myContext,
								alertService.class));
					} else {
						Toast.makeText(getApplicationContext(),
								"Unknown Command \"" + str + "\"",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A failure is recorded rather than shown to the user; getMessage can return
					// null, so a fixed text replaces it.
					loginHandler.sLoginStatus = e.getMessage();
					if (loginHandler.sLoginStatus == null) {
						loginHandler.sLoginStatus = "Unknown Error";
					}
				}
			}
		});
	}

	// Storage Permissions
	private void requestPermissionStor() {
		// Code 2 routes the answer to the storage branch of onRequestPermissionsResult.
		ActivityCompat.requestPermissions(ac1d.this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				2);
		return;
	}

	/**
	 * Only WRITE_EXTERNAL_STORAGE is checked, matching what requestPermissionStor asks for.
	 */
	private boolean checkPermissionStorR() {
		int result = ContextCompat.checkSelfPermission(ac1d.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	// Location Permissions
	private void requestPermissionLoc() {
		// Code 1 routes the answer to the location branch of onRequestPermissionsResult.
		ActivityCompat
				.requestPermissions(ac1d.this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						1);
		return;
	}

	private boolean checkPermissionLoc() {
		int result = ContextCompat.checkSelfPermission(ac1d.this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// The callback only reports the outcome and does not resume the tap that caused the
		// request.
		switch (requestCode) {
		case 1:
			// grantResults is empty when a request is interrupted, so the length is checked before
			// index 0 is read. Only the first entry is read because each request asks for a single
			// permission.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission accepted (loc)",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Permission denied (loc)",
						Toast.LENGTH_LONG).show();
			}
			break;
		case 2:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Permission accepted (stor)",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Permission denied (stor)",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

}
