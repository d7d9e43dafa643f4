/*
 * Background service that reports the device location to the server every two minutes. The
 * LocationListener callbacks keep the latest accepted GPS and network fixes in static fields; a
 * Timer task, first run five seconds after onCreate, reads them, prefers the GPS fix, and sends
 * its time, coordinates, speed, bearing and accuracy as a GET query. Timestamps of the last sent
 * fixes let the task send a "No_Change" marker instead of repeating an old fix. Results go into
 * loginstatusclass status text rather than being returned.
 */
package ac1b.ac2d;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class alertService extends Service implements LocationListener {
	static LocationManager locationManager;
	private final String myGpsProvider = "gps";
	private final String myNetProvider = "network";
	/**
	 * Both intervals are in milliseconds: 120000 ms is two minutes, and the network interval is
	 * five seconds longer.
	 */
	private static final long iMyGpsInterval = 2 * 60 * 1000;
	private static final long iMyNetInterval = 2 * 60 * 1000 + 5 * 1000;
	static Location lastGpsLoc;
	static Location lastNetLoc;
	/**
	 * getTime() of the last fix actually sent from each source; equal to the current fix's time
	 * means nothing new arrived since the previous report. Zero until the first successful send.
	 */
	private static long iLastGpsTStamp = 0;
	private static long iLastNetTStamp = 0;
	/**
	 * Record which source the pending URL was built from, so only that source's timestamp advances
	 * after the send.
	 */
	private static boolean lWasGps = false;
	private static boolean lWasNet = false;
	/**
	 * Timer runs the task on its own background thread, separate from the listener callbacks that
	 * write the static fixes.
	 */
	private final Timer timer = new Timer();

	private final TimerTask task = new TimerTask() {
		@Override public void run() {
			Date curDate;
			StringBuilder sb;
			String sRetStr, sLocUrl;

			curDate = new Date();
			try {
				// Nothing is reported until a driver id is set; the "No Fix" status is overwritten
				// by whichever branch runs.
				if (ac1d.sDrId.length() > 0) {
					loginstatusclass.sGpsStatus = "No Fix";
					sb = new StringBuilder();

					sLocUrl = ac1d.sBaseUrl2 + "?id=loc&dr=" + ac1d.sDrId;
					if (locationManager == null) {
						sLocUrl = sLocUrl + "&lat=No_Loc_Mgr";
						loginstatusclass.sGpsStatus = "Location Manager not found " + curDate;
					} else if (lastGpsLoc == null) {
						if (lastNetLoc != null) {
							if (iLastNetTStamp == lastNetLoc.getTime()) {
								// An unchanged fix still sends a request, with the lat parameter
								// carrying a marker instead of coordinates.
								sLocUrl = sLocUrl + "&lat=No_Change2";
								loginstatusclass.sGpsStatus = "No Change 2 " + curDate;
							} else {
								try {
									sLocUrl = sLocUrl + "&time=" + lastNetLoc.getTime();
									sLocUrl = sLocUrl + "&lat=" + URLEncoder.encode(Double.toString(lastNetLoc.getLatitude()), "UTF-8");
									sLocUrl = sLocUrl + "&long=" + URLEncoder.encode(Double.toString(lastNetLoc.getLongitude()), "UTF-8");
									// Speed goes from m/s to whole mph: 10 m/s gives 10 * 2.236936
									// = 22.37, cast to 22. Network fixes send a fixed bearing of
									// -2.
									sLocUrl = sLocUrl + "&spd=" + (int)(lastNetLoc.getSpeed() * 2.236936f);	// m/s to mph
									sLocUrl = sLocUrl + "&brng=-2";
									sLocUrl = sLocUrl + "&accy=" + (int)(lastNetLoc.getAccuracy());
									lWasGps = false;
									lWasNet = true;
								}
								catch (Exception e) {
									sRetStr = e.getMessage();
									if (sRetStr == null) sRetStr = "Unknown Error";
									loginstatusclass.sGpsStatus = sRetStr + " " + curDate;
									// An empty URL skips the request below and keeps the status
									// message set here.
									sLocUrl = "";
								}
							}
						} else {
							loginstatusclass.sGpsStatus = "No Fix " + curDate;
							sLocUrl = "";
						}
					} else { // lastGpsLoc != null
						if (iLastGpsTStamp == lastGpsLoc.getTime()) {
							sLocUrl = sLocUrl + "&lat=No_Change1";
							loginstatusclass.sGpsStatus = "No Change 1 " + curDate;
						} else {
							try {
								sLocUrl = sLocUrl + "&time=" + lastGpsLoc.getTime();
								sLocUrl = sLocUrl + "&lat=" + URLEncoder.encode(Double.toString(lastGpsLoc.getLatitude()), "UTF-8");
								sLocUrl = sLocUrl + "&long=" + URLEncoder.encode(Double.toString(lastGpsLoc.getLongitude()), "UTF-8");
								sLocUrl = sLocUrl + "&spd=" + (int)(lastGpsLoc.getSpeed() * 2.236936f);	// m/s to mph
								sLocUrl = sLocUrl + "&brng=" + (int)(lastGpsLoc.getBearing());
								sLocUrl = sLocUrl + "&accy=" + (int)(lastGpsLoc.getAccuracy());
								lWasGps = true;
								lWasNet = false;
							}
							catch (Exception e) {
								sRetStr = e.getMessage();
								if (sRetStr == null) sRetStr = "Unknown Error";
								loginstatusclass.sGpsStatus = sRetStr + " " + curDate;
								sLocUrl = "";
							}
						}
					}

					// The reply lines are joined with newlines and the status becomes the reply
					// followed by the date.
					if (sLocUrl.length() > 0) {
						URL url = new URL(sLocUrl);
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setConnectTimeout(ac1d.iConnTout);
						urlConnection.setReadTimeout(ac1d.iReadTout);
						urlConnection.setRequestMethod("GET");
						// Read in response
						BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						String line = "";
						while ((line = reader.readLine()) != null) {
							sb.append(line).append('\n');
						}
						reader.close();
						urlConnection.disconnect();

						sRetStr = sb.toString();

						// Timestamps advance only after the reply was fully read, so a failed
						// request leaves them unchanged and the same fix is sent again on the next
						// run.
						if (lWasGps && lastGpsLoc != null) {
							iLastGpsTStamp = lastGpsLoc.getTime();
						}
						if (lWasNet && lastNetLoc != null) {
							iLastNetTStamp = lastNetLoc.getTime();
						}

						loginstatusclass.sGpsStatus = sRetStr + curDate;
					}
				}
			} catch (SocketException se) {
				// The GPS status gets the exception message, while loginHandler.sLoginStatus is
				// filled only if still null, so an existing status is kept.
				loginstatusclass.sGpsStatus = se.getMessage();
				if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Socket Error";
			} catch (UnknownHostException uhe) {
				loginstatusclass.sGpsStatus = uhe.getMessage();
				if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Host Error";
			} catch (SocketTimeoutException ste) {
				loginstatusclass.sGpsStatus = ste.getMessage();
				if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Socket Timeout Error";
			} catch (Exception e) {
				loginstatusclass.sGpsStatus = e.getMessage();
				if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
			}
		}
	};

	@Override public void onCreate() {
		try {
			// Start sending data after 5 seconds
			timer.schedule(task, 5 * 1000, iMyGpsInterval);
			locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				// GPS updates at most every two minutes and after 5 m of movement; network updates
				// slightly less often and after 50 m.
				locationManager.requestLocationUpdates(myGpsProvider, iMyGpsInterval, 5, this);
				locationManager.requestLocationUpdates(myNetProvider, iMyNetInterval, 50, this);
			}
		} catch (Exception e) {
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
		}
	}

	@Override public void onDestroy() {
		// Stops the report task and location updates and marks both fix statuses off.
		timer.cancel();
		locationManager.removeUpdates(this);
		loginstatusclass.sGpsStat2 = "GPS Fix Off";
		loginstatusclass.sNetStat = "Net Fix Off";
	}

	public void onLocationChanged(Location location) {
		// Network fixes are stored as they come; GPS fixes are first checked against the last
		// network fix.
		if (location.getProvider().compareTo("network") == 0) {
			loginstatusclass.sNetStat = "Net: " + location;
			lastNetLoc = location;
		} else { // GPS
			boolean lgoodfix;

			if (lastNetLoc != null) {
				float results[] = new float[2];
				Location.distanceBetween(
					location.getLatitude(), location.getLongitude(),
					lastNetLoc.getLatitude(), lastNetLoc.getLongitude(), results);
				// Accepts a GPS fix whose distance to the network fix is within its own accuracy
				// plus 1.5 times the network accuracy, at under 53.6448 m/s. With accuracies 10 m
				// and 100 m the limit is 10 + 150 = 160 m, so a fix 200 m away is rejected.
				if (results[0] <= location.getAccuracy() + lastNetLoc.getAccuracy() * 1.5 &&
					location.getSpeed() < 53.6448) { // 53.6448 m/s = 120 mph
					lgoodfix = true;
					loginstatusclass.sGpsStat2 = "GPS: " + location;
				} else {
					lgoodfix = false;
					loginstatusclass.sGpsStat2 = "GPS bad fix: " + location;
				}
			} else { // lastNetLoc == null
				lgoodfix = true;
				loginstatusclass.sGpsStat2 = "GPS: " + location;
			}

			if (lgoodfix) {
				lastGpsLoc = location;
			} else {
				// A rejected fix also drops the previously accepted one, so the timer falls back
				// to the network fix until a consistent GPS fix arrives.
				lastGpsLoc = null;
			}
		}
	}

	public void onProviderDisabled(String provider) {
		// called when a location provider is turned off
		if (provider.compareTo("gps") == 0) {
			loginstatusclass.sGpsStat2 = "GPS fix disabled";
			lastGpsLoc = null;
		}
		if (provider.compareTo("network") == 0) {
			loginstatusclass.sNetStat = "NET fix disabled!";
			lastNetLoc = null;
		}
	}

	public void onProviderEnabled(String provider) {
	// called when a location provider is turned on
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	// called when the status of a location provider changes
	}

	/**
	 * Binding is not supported; the service is only started.
	 */
	public IBinder onBind(Intent intent) {
    	return null;
	}
}
