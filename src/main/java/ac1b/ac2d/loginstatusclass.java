/*
 * Shows a read-only status screen: login state from ac1d.sDrId, the last status text from
 * loginHandler.sLoginStatus, free external storage, app version, location provider state and
 * network connectivity. Everything is read once in onCreate, so the screen does not refresh while
 * open, and the close button only finishes it. The three static strings at the bottom are
 * displayed as they are and hold their No Fix defaults until assigned.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class loginstatusclass extends Activity {
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.loginstatus);
                 
        TextView LogStat = (TextView)findViewById(R.id.lblLogStat);
        TextView LogErrStr = (TextView)findViewById(R.id.lblLoginErrStr);
        TextView FreeSpace = (TextView)findViewById(R.id.lblFreeSpace);
        
        TextView VerName = (TextView)findViewById(R.id.lblVer);
        
        TextView Connectivity = (TextView)findViewById(R.id.lblConnectivity);
        
        TextView NetStat = (TextView)findViewById(R.id.lblNetFix);
        
        TextView GpsStat = (TextView)findViewById(R.id.lblGpsFix);
        
        TextView G2Stat = (TextView)findViewById(R.id.lblG2);
        
        if(ac1d.sDrId.length() == 0)
        {
        	LogStat.setText("Not Logged In");
        }
        else
        {
        	LogStat.setText("Logged In " + ac1d.sDrId);
        }
        
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available bytes are blocks times block size, computed in double so the product cannot
        // overflow int.
        double sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
        // The byte count is divided by 1048576 to give MB, then rounded to four decimals; for
        // example, 1572864 bytes gives 1.5.
        sdAvailSize = sdAvailSize / 1048576.0;
        sdAvailSize = Math.round(sdAvailSize * 10000) / 10000.0;
        
        FreeSpace.setText("SD-Card Free Space: " + sdAvailSize + "MB");
        
        LogErrStr.setText(loginHandler.sLoginStatus);
        
        VerName.setText("Version "+getVersionName(getApplicationContext(),ac1d.class));
        
        GpsStat.setText(sGpsStatus);
        
        // When alertService.locationManager is null, no provider is queried and both labels report
        // Off.
        if(alertService.locationManager != null)
        {
	        // An enabled provider shows its stored fix text; a disabled provider shows a fixed
	        // message.
	        if(alertService.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
	        	G2Stat.setText(sGpsStat2);
			}
	        else
			{
	        	G2Stat.setText("GPS fix is disabled");
			}
	        
	        if(alertService.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
	        	NetStat.setText(sNetStat);
			}
	        else
			{
	        	NetStat.setText("NET fix is disabled");
			}
        }
        else
        {
        	G2Stat.setText("GPS fix Off");	
        	NetStat.setText("NET fix Off");	
        }
        
        
        //Test the Network connectivity
        try{
        	// getActiveNetworkInfo returns null when no network is active. Any exception here
        	// overwrites the version label with the exception text.
        	ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        	if(cm.getActiveNetworkInfo() == null){
        		Connectivity.setText("Network not reachable");
        	}else{
        		Connectivity.setText(cm.getActiveNetworkInfo().toString());
	       }
        }catch(Exception e){VerName.setText(e.toString());};
        
        
        Button button = (Button)findViewById(R.id.btnCloseLogStat);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
                
    }
    
    /**
     * Looks up versionName for the package that contains cls, and returns "?" if the package
     * manager cannot find that package.
     */
    public static String getVersionName(Context context, Class<ac1d> cls) 
    {
      try {
        ComponentName comp = new ComponentName(context, cls);
        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
        return pinfo.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        return "?";
      }
    }
    
    /**
     * Displayed as they are by onCreate; until assigned, they hold these No Fix defaults.
     */
    public static String sGpsStatus = "No Fix";
    public static String sGpsStat2 = "GPS: No Fix";
    public static String sNetStat = "NET: No Fix";
    
}
