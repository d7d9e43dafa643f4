/*
 * Shows the same job table as viewGrid with a checkbox at the start of each data row. A tap opens
 * that one job. A long press gathers every checked row's id into one "x"-joined string in
 * ac1d.sCurJob and, after a yes/no confirmation, starts loadJob. The listeners find cells by
 * position, so the row layout must keep child 0 as the checkbox and child 1 as the Jobid cell.
 * Errors are kept in loginHandler.sLoginStatus and, outside the empty case, also shown in a
 * dialog.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class viewGridMs extends Activity implements View.OnLongClickListener, View.OnClickListener {
    
    /**
     * Shared with onLongClick for the confirmation and error dialogs.
     */
    private AlertDialog.Builder adb;

    public void onCreate(Bundle b) {
	    super.onCreate(b);
		
        adb = new AlertDialog.Builder(this);
		
	    if( ac1d.iJobListCount == 0) {
	    	try {
	    		AlertDialog ad = adb.create();
	    		String noJob = "No Jobs";
	    		// Categories 11 and 12 pick the other messages; any other value keeps "No Jobs".
	    		if( ac1d.iCurJobCat == 11)
	    			noJob = "No Open Jobs";
	    		else if( ac1d.iCurJobCat == 12)
	    			noJob = "No Open Jobs in Range";
	    		ad.setMessage(noJob);
	    		ad.setTitle("Parcel Runner App");
	    		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
						{ finish(); } } );
	    		ad.show();
	    	}
	    	catch(Exception e) 	{
	    		// If the empty-list dialog fails, only the status string records it.
	    		loginHandler.sLoginStatus = e.getMessage();
	    		if( loginHandler.sLoginStatus == null) 
	    			loginHandler.sLoginStatus = "Unknown Error";
	    	}	    
	    }
	    else {
	    	try {
	    		TableLayout tl = new TableLayout(this);
	    		TableLayout.LayoutParams layoutParamTL = new TableLayout.LayoutParams();
	    		layoutParamTL.width  = TableLayout.LayoutParams.FILL_PARENT;
	    		layoutParamTL.height = TableLayout.LayoutParams.WRAP_CONTENT;
	    		tl.setLayoutParams(layoutParamTL);	
	    		TableRow.LayoutParams layoutParamTR = new TableRow.LayoutParams();
	    		layoutParamTR.width  = TableRow.LayoutParams.FILL_PARENT;
	    		layoutParamTR.height = TableRow.LayoutParams.WRAP_CONTENT;
	    		TableRow tr = new TableRow(this);
	    		tr.setGravity(Gravity.CENTER_HORIZONTAL);
			
	    		TextView col;
	    		// An invisible checkbox fills the header's first column, so its labels stay over
	    		// the text columns that follow each row's checkbox.
	    		CheckBox chk = new CheckBox(this);
	    		chk.setVisibility(CheckBox.INVISIBLE);
	    		tr.addView(chk);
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
	    		// The header is at index 0, so table index ii matches array slot ii.
	    		tl.addView(tr, 0, layoutParamTR );			
			
	    		// Slot 0 is skipped as in viewGrid; a count of 1 yields only the header.
	    		for(int ii=1; ii<ac1d.iJobListCount; ii++) {
		    		TableRow dtr = new TableRow(this);
		    		dtr.setGravity(Gravity.CENTER_HORIZONTAL);
		    		// Each data row gets its own visible checkbox as child 0, whose state
		    		// onLongClick reads.
		    		chk = new CheckBox(this);
		    		dtr.addView(chk);
	    			TextView dcol;
		    		dcol = new TextView(this);
		    		dcol.setText(ac1d.gridColJobid[ii]);
		    		dcol.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    			dcol.setGravity(Gravity.START);
	    			dcol.setPadding(8,3,8,3);
	    			// A "/" after the first character of Ready tints every text cell of the row.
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
		    		// Both listeners go on the data rows only; the header has neither.
		    		dtr.setOnLongClickListener(this);
		    		dtr.setOnClickListener(this);
		    		tl.addView(dtr, ii, layoutParamTR );			
	    		}
	    		// Nested scrollers let wide and long tables move both ways.
	    		HorizontalScrollView hs = new HorizontalScrollView(this);
	    		hs.setHorizontalScrollBarEnabled(true);
	    		hs.addView(tl);
			
	    		ScrollView sv = new ScrollView(this);
	    		sv.setVerticalScrollBarEnabled(true);
	    		sv.addView(hs);
			
	    		setContentView(sv);
	    	}

	    	catch(Exception e) 	{
	    		// A failure while building shows the message, and Close ends the activity.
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
			TableRow tr = (TableRow)v;
			// The pressed row is used only to reach its table. Every row's checkbox is read, not
			// just the pressed one.
			TableLayout tl = (TableLayout) tr.getParent();
			int jobCount = 0;
			String s = "";
			String w;
			int ww;
			int numRows = tl.getChildCount();
			// Index 0 is the header, so the scan starts at 1.
			for(int ii=1;ii<numRows;ii++) {
				TableRow row = (TableRow)tl.getChildAt(ii);
				TextView tv = (TextView)row.getChildAt(1);
				CheckBox cb = (CheckBox)row.getChildAt(0);
				if( cb.isChecked()) {
					w = tv.getText().toString();
					jobCount++;
					// Each checked id is cut at its first space and appended after an "x".
					// Checking "1042 R" and "1050" gives "x1042x1050" with jobCount 2.
					ww = w.indexOf(' ');
					if( ww < 0)
						s = s + "x" + w;
					else
						s = s + "x" + w.substring(0,ww);
				}
			}
			// Written even when nothing is checked, which leaves sCurJob empty and shows no
			// dialog; the press is still reported as handled.
			ac1d.sCurJob = s;
			ac1d.sCurJobData = "";
			if( s.length() > 0) {
	    		AlertDialog ad = adb.create();
	    		ad.setMessage("Are you sure you want to accept these "+jobCount+" jobs?");
	    		ad.setTitle("Parcel Runner App");
	    		// Yes starts loadJob with the application context and closes the grid; No leaves
	    		// the checkboxes as they are.
	    		ad.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(), loadJob.class);
						startActivityForResult(intent, 0);
						finish(); } } );
				ad.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { } });
	    		ad.show();
			}
			return(true);
		}
		
    	catch(Exception e) 	{
    		loginHandler.sLoginStatus = e.getMessage();
    		if( loginHandler.sLoginStatus == null) 
    			loginHandler.sLoginStatus = "Unknown Error";	    
    		// On failure, Close only dismisses the dialog.
    		AlertDialog ad = adb.create();
    		ad.setMessage(loginHandler.sLoginStatus);
    		ad.setTitle("Parcel Runner App");
    		ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { } } );
    		ad.show();
    	}
    	
		// Returning false marks the long press as not consumed.
		return(false);
	}

	@Override
	public void onClick(View v) {
		TableRow tr = (TableRow)v;
		// Child 1 is the Jobid cell, because child 0 is the checkbox.
		TextView tv = (TextView)tr.getChildAt(1);
		String s = tv.getText().toString();
		// Same cut as in onLongClick, but for one id and with no "x" prefix: "1042 R" becomes
		// "1042".
		int ii = s.indexOf(' ');
		if( ii < 0)
			ac1d.sCurJob = s;
		else
			ac1d.sCurJob = s.substring(0,ii);
		ac1d.sCurJobData = "";
		// category for a single job opened by a tap
		ac1d.iCurJobCat = 13;
		Intent intent = new Intent(v.getContext(), loadJob.class);
		startActivityForResult(intent, 0);
		// The grid closes as soon as loadJob is started.
		finish();
	}
}
