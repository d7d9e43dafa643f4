/*
 * Builds the job table inside nested scrollers and hands a long-pressed row's job to loadJob.
 * onCreate shows either a no-jobs dialog or one header row plus one row for each array slot from 1
 * to ac1d.iJobListCount - 1. onLongClick reads the job id back from the first cell of the pressed
 * row. State moves only through the statics ac1d.sCurJob, ac1d.sCurJobData and
 * loginHandler.sLoginStatus.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Read-only job table built from the parallel ac1d.gridCol* arrays; a long press on a
 * row opens that job.
 */
public class viewGrid extends Activity implements View.OnLongClickListener {
    
    /**
     * Kept as a field so onLongClick can build its error dialog from the same builder.
     */
    private AlertDialog.Builder adb;

    public void onCreate(Bundle b) {
	    super.onCreate(b);
		
        adb = new AlertDialog.Builder(this);
		
	    // A count of zero gives only a dialog, whose Close finishes the activity; no content view
	    // is set.
	    if( ac1d.iJobListCount == 0) {
	    	try {
	    		AlertDialog ad = adb.create();
	    		String noJob = "No Jobs";
	    		// Categories 3 and 7 get their own messages; any other value keeps "No Jobs".
	    		if( ac1d.iCurJobCat == 3)
	    			noJob = "No Open Jobs";
	    		else if( ac1d.iCurJobCat == 7)
	    			noJob = "No Open Jobs in Range";
	    		ad.setMessage(noJob);
	    		ad.setTitle("Parcel Runner App");
	    		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
						{ finish(); } } );
	    		ad.show();
	    	}
	    	catch(Exception e) 	{
	    		// If the dialog itself fails, the message, or "Unknown Error" when it has none, is
	    		// left in loginHandler.sLoginStatus and nothing is shown.
	    		loginHandler.sLoginStatus = e.getMessage();
	    		if( loginHandler.sLoginStatus == null) 
	    			loginHandler.sLoginStatus = "Unknown Error";
	    	}	    
	    }
	    else {
	    	try {
	    		TableLayout tl = new TableLayout(this);
	    		TableLayout.LayoutParams layoutParamTL = new TableLayout.LayoutParams();
	    		tl.setBackgroundColor(Color.TRANSPARENT);
	    		layoutParamTL.width  = TableLayout.LayoutParams.FILL_PARENT;
	    		layoutParamTL.height = TableLayout.LayoutParams.WRAP_CONTENT;
	    		tl.setLayoutParams(layoutParamTL);	
	    		// One params object is shared by every cell and every row added below.
	    		TableRow.LayoutParams layoutParamTR = new TableRow.LayoutParams();
	    		layoutParamTR.width  = TableRow.LayoutParams.FILL_PARENT;
	    		layoutParamTR.height = TableRow.LayoutParams.WRAP_CONTENT;
	    		TableRow tr = new TableRow(this);
	    		tr.setGravity(Gravity.CENTER_HORIZONTAL);
			
	    		// The header row has seven cells in light text, with less top padding than data
	    		// cells. Price is end-aligned to sit over the end-aligned prices.
	    		TextView col;
	    		col = new TextView(this);
	    		col.setText("Jobid");
	    		col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    		col.setGravity(Gravity.START);
	    		col.setPadding(8,0,8,3);
	    		col.setTextColor(0xfff0f0f0);
	    		tr.addView(col, layoutParamTR);		
	    		col = new TextView(this);
	    		col.setText("From");
	    		col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    		col.setGravity(Gravity.START);
	    		col.setPadding(8,0,8,3);
	    		col.setTextColor(0xfff0f0f0);
	    		tr.addView(col, layoutParamTR);		
	    		col = new TextView(this);
	    		col.setText("To");
	    		col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    		col.setGravity(Gravity.START);
	    		col.setPadding(8,0,8,3);
	    		col.setTextColor(0xfff0f0f0);
	    		tr.addView(col, layoutParamTR);		
	    		col = new TextView(this);
	    		col.setText("Ready");
	    		col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    		col.setGravity(Gravity.START);
	    		col.setPadding(8,0,8,3);
	    		col.setTextColor(0xfff0f0f0);
	    		tr.addView(col, layoutParamTR);		
	    		col = new TextView(this);
	    		col.setText("Due");
	    		col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    		col.setGravity(Gravity.START);
	    		col.setPadding(8,0,8,3);
	    		col.setTextColor(0xfff0f0f0);
	    		tr.addView(col, layoutParamTR);		
	    		col = new TextView(this);
	    		col.setText("Dist");
	    		col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    		col.setGravity(Gravity.START);
	    		col.setPadding(8,0,8,3);
	    		col.setTextColor(0xfff0f0f0);
	    		tr.addView(col, layoutParamTR);		
	    		col = new TextView(this);
	    		col.setText("Price");
	    		col.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    		col.setGravity(Gravity.END);
	    		col.setPadding(8,0,8,3);
	    		col.setTextColor(0xfff0f0f0);
	    		tr.addView(col, layoutParamTR);		
	    		// The header goes in at index 0, so data row ii lands at table index ii.
	    		tl.addView(tr, 0, layoutParamTR );			
			
	    		// The loop starts at 1, so array slot 0 is never shown. A count of 1 gives the
	    		// header alone, and a count of 4 gives rows for slots 1, 2 and 3.
	    		for(int ii=1; ii<ac1d.iJobListCount; ii++) {
		    		TableRow dtr = new TableRow(this);
		    		dtr.setGravity(Gravity.CENTER_HORIZONTAL);			
	    			TextView dcol;
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColJobid[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.START);
	    			dcol.setPadding(8,3,8,3);
	    			// A Ready value holding "/" after its first character tints the row. The same
	    			// test is repeated for each of the seven cells. A "/" at index 0, or no "/",
	    			// leaves the default colour.
	    			if( ac1d.gridColReady[ii].indexOf("/") > 0)
	    				dcol.setTextColor(0xffcc44ff);
		    		dtr.addView(dcol, layoutParamTR);		
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColFrom[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.START);
	    			dcol.setPadding(8,3,8,3);
	    			if( ac1d.gridColReady[ii].indexOf("/") > 0)
	    				dcol.setTextColor(0xffcc44ff);
		    		dtr.addView(dcol, layoutParamTR);		
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColTo[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.START);
	    			dcol.setPadding(8,3,8,3);
	    			if( ac1d.gridColReady[ii].indexOf("/") > 0)
	    				dcol.setTextColor(0xffcc44ff);
		    		dtr.addView(dcol, layoutParamTR);		
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColReady[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.START);
	    			dcol.setPadding(8,3,8,3);
	    			if( ac1d.gridColReady[ii].indexOf("/") > 0)
	    				dcol.setTextColor(0xffcc44ff);
		    		dtr.addView(dcol, layoutParamTR);		
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColDue[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.START);
	    			dcol.setPadding(8,3,8,3);
	    			if( ac1d.gridColReady[ii].indexOf("/") > 0)
	    				dcol.setTextColor(0xffcc44ff);
		    		dtr.addView(dcol, layoutParamTR);		
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColDist[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.START);
	    			dcol.setPadding(8,3,8,3);
	    			if( ac1d.gridColReady[ii].indexOf("/") > 0)
	    				dcol.setTextColor(0xffcc44ff);
		    		dtr.addView(dcol, layoutParamTR);		
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColPrice[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.END);
	    			dcol.setPadding(8,3,8,3);
	    			if( ac1d.gridColReady[ii].indexOf("/") > 0)
	    				dcol.setTextColor(0xffcc44ff);
		    		dtr.addView(dcol, layoutParamTR);		
		    		// Only data rows get the listener, so a long press on the header does nothing
		    		// here.
		    		dtr.setOnLongClickListener(this);
		    		tl.addView(dtr, ii, layoutParamTR );			
	    		}
	    		// The table sits in a horizontal scroller inside a vertical one, so wide and long
	    		// lists both scroll.
	    		HorizontalScrollView hs = new HorizontalScrollView(this);
	    		hs.setHorizontalScrollBarEnabled(true);
	    		hs.addView(tl);
			
	    		ScrollView sv = new ScrollView(this);
	    		sv.setVerticalScrollBarEnabled(true);
	    		sv.addView(hs);
			
	    		setContentView(sv);
	    	}

	    	catch(Exception e) 	{
	    		// Any failure while building shows the message in a dialog whose Close ends the
	    		// activity.
	    		loginHandler.sLoginStatus = e.getMessage();
	    		if( loginHandler.sLoginStatus == null) 
	    			loginHandler.sLoginStatus = "Unknown Error";	    
	    		AlertDialog ad = adb.create();
	    		ad.setMessage(loginHandler.sLoginStatus);
	    		ad.setTitle("Parcel Runner App");
	    		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
						{ finish(); } } );
	    		ad.show();
	    	}
	    }
	}
	
	@Override
	public boolean onLongClick(View v) {
		try {
			// The pressed view is the row itself, and child 0 is its Jobid cell.
			TableRow tr = (TableRow)v;
			TextView tv = (TextView)tr.getChildAt(0);
			String s = tv.getText().toString();
			// The job id is the text before the first space, or the whole cell if there is none:
			// "1042 R" gives "1042".
			int ii = s.indexOf(' ');
			if( ii < 0)
				ac1d.sCurJob = s;
			else
				ac1d.sCurJob = s.substring(0,ii);
			// Cleared before loadJob is started for the new current job.
			ac1d.sCurJobData = "";
			if( s.length() > 0) {
				Intent intent = new Intent(v.getContext(), loadJob.class);
				startActivityForResult(intent, 0);
			}
			
			// The grid closes after a long press whether or not loadJob was started.
			finish();
			
			return(true);
		}
		
    	catch(Exception e) 	{
    		loginHandler.sLoginStatus = e.getMessage();
    		if( loginHandler.sLoginStatus == null) 
    			loginHandler.sLoginStatus = "Unknown Error";	    
    		// On failure, the dialog's Close only dismisses it, so the grid stays open.
    		AlertDialog ad = adb.create();
    		ad.setMessage(loginHandler.sLoginStatus);
    		ad.setTitle("Parcel Runner App");
    		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { } } );
    		ad.show();
    	}
    	
		// Returning false tells the system the long press was not consumed.
		return(false);
	}
}
