/*
 * Shows the job's accessorial labels in a list. Tapping any entry after the first stores that
 * entry's key in sAccToView and starts loadAcc for a result. Only the first ac1d.iAccCount entries
 * are read, and each list position matches its index in ac1d.sAccessorialList.
 */
package ac1b.ac2d;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the accessorials of the current job. Each entry of ac1d.sAccessorialList is
 * read as a key, a colon, then a label.
 */
public class viewAccList extends ListActivity {
	
	/**
	 * Static, so the key outlives this activity; it is rewritten on each accepted tap just before
	 * loadAcc starts.
	 */
	public static String    sAccToView = "";
		
    public void onCreate(Bundle b) {
    	super.onCreate(b);

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

    	// With no accessorials, a dialog whose Close ends the activity is shown, but the code
    	// below still runs and sets an empty list.
    	if( ac1d.iAccCount == 0) {
	 		try {
			 	AlertDialog ad = adb.create();
			 	ad.setMessage("No Accessorials on Job");
			 	ad.setTitle("Parcel Runner App");
			 	ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
						{ finish(); } } );
			 	ad.show();
		 	}
		 	
		 	catch(Exception e) 	{
				// A null exception message is replaced so the status is never null.
				loginHandler.sLoginStatus = e.getMessage();
				if( loginHandler.sLoginStatus == null) 
					loginHandler.sLoginStatus = "Unknown Error";
		 	}
	    }
		
		String[] items = new String[ac1d.iAccCount]; 
		String sAcc;		
		
		for(int ii=0; ii<ac1d.iAccCount; ii++) {
			sAcc = ac1d.sAccessorialList[ii];
			// The label is everything after the first colon: "A1:Liftgate" gives indexOf 2, so
			// "Liftgate". With no colon, indexOf is -1, so the whole entry shows.
			items[ii] = sAcc.substring(sAcc.indexOf(":")+1);
		}
		
		ArrayAdapter<String> ad = new ArrayAdapter<String>(this, R.layout.list_item, items); 
		setListAdapter(ad);
		
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// the first entry is not opened
				if( position > 0) {
					String acc = ac1d.sAccessorialList[position];
					// The key is the text before the first colon, so "A1:Liftgate" yields "A1".
					viewAccList.sAccToView = acc.substring(0,acc.indexOf(":"));
					try {
						Intent intent = new Intent(view.getContext(), loadAcc.class);
						startActivityForResult(intent, 0);
					}
					catch(Exception e) {
						// If loadAcc cannot be started, the current job is cleared and the message
						// is kept in brackets in the login status.
						ac1d.sCurJob = "";
						String s = e.getMessage();
						if( s == null)
							s = "Unknown Error";
						loginHandler.sLoginStatus = "Failed to load job ["+s+"]";
					}
				}
			}
		});
	}
}
