/*
 * Lists the jobs in ac1d.sJobList for the current category, or shows a "No ..." alert whose Close
 * button ends the screen when ac1d.iJobListCount is 0. Tapping a row past the header rows takes
 * the text up to its first space as the job id, stores it in ac1d.sCurJob, starts loadJob unless
 * the category is 6, and closes the list; categories 9 and 10 ignore taps. CustomAdapter colours
 * rows by category and by status markers in the row text.
 */
package ac1b.ac2d;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class viewJobList extends ListActivity 
{
    public void onCreate(Bundle savedInstanceState) 
    {
      super.onCreate(savedInstanceState);
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
      
      // Categories not listed below keep "No Jobs"; the adapter is still set afterwards, so the
      // list is built under the alert.
      if ( ac1d.iJobListCount == 0 )
      {
    	  try
    	  {
    	 	 AlertDialog alert = alertBuilder.create();
    	 	 String strMsg = "No Jobs";
    	 	 if ( ac1d.iCurJobCat == 1 )
   	    		  strMsg = "No In Progress Jobs";
    	 	 else
    	 	 if ( ac1d.iCurJobCat == 2 )
   	    		  strMsg = "No Completed Jobs";
    	 	 else
    	 	 if ( ac1d.iCurJobCat == 3 )
    	 		 strMsg = "No Open Jobs";
    	 	 else
    	 	 if ( ac1d.iCurJobCat == 8 )
    	    		 strMsg = "No Multi-Stop Jobs";
    	 	 else
    	 	 if ( ac1d.iCurJobCat == 9 )
    	 		 strMsg = "No Jobs for Larger Vehicles, ";
    	 	 else
    	 	 if ( ac1d.iCurJobCat == 10 )
    	 		 strMsg = "No Out of State Jobs, ";
    	 	 else
    	 	 if ( ac1d.iCurJobCat == 7 )
    	 		 strMsg = "No Open Jobs in Range";
    		 alert.setMessage(strMsg);
    		 alert.setTitle("Delivery Tracker App");
    		 alert.setButton(AlertDialog.BUTTON3, "Close", new DialogInterface.OnClickListener() 
    		 {
	           public void onClick(DialogInterface dialog, int which) 
	           {
    		        finish();  
	           }
	         });

    		 alert.show();
    	  }
	      catch (Exception e1) 
	      {
	         loginHandler.sLoginStatus = e1.getMessage();
	         if ( loginHandler.sLoginStatus  == null )
	    	     loginHandler.sLoginStatus = "Unknown Error";
	      }
      }
      
      setListAdapter(new CustomAdapter());

      ListView lv = getListView();
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
  	    @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
  	    {
	  	    String tmpSelection = "";
	  	    String buffstr = "";
	  	    // Header rows are skipped: for categories 1 and 2 only position 0, otherwise positions
	  	    // 0 and 1, e.g. in category 3 tapping position 1 does nothing.
	  	    int pos = 1; 
  	        if (ac1d.iCurJobCat == 1 || ac1d.iCurJobCat == 2)
	          pos = 0;  
  	        if ( position > pos )
            {
       		  tmpSelection = ((TextView) view).getText().toString();
       		  tmpSelection = tmpSelection.trim();
       		  // categories 9 and 10 do nothing on selection
       		  if ( ac1d.iCurJobCat != 9 && ac1d.iCurJobCat != 10)
       		  {
              // retain jobid and extract the job
         	  ac1d.sCurJob = "";
         	  // Both fields are cleared before parsing so no earlier job's id or data survives
         	  // this selection.
         	  ac1d.sCurJobData = "";
	          // extract the job id from the line
	          int foundP = tmpSelection.indexOf(' ');
	          if ( foundP < 0 )
	            ac1d.sCurJob = tmpSelection;
	          else
	            ac1d.sCurJob = tmpSelection.substring(0, foundP);
         	  // Category 6 only records the job id and closes, without loading the job.
         	  if ( ac1d.iCurJobCat != 6 )
         	  {  
      		    // load the job then close
         	    Intent myIntent = new Intent(view.getContext(), loadJob.class);
         	    
         		try 
           	    {
           	      viewJobList.this.startActivityForResult(myIntent, 0);
           	    }
           	    catch (Exception e) 
           	    {
           		  // If loadJob cannot start, the id is cleared and the error is stored; finish()
           		  // below still runs.
           		  ac1d.sCurJob = "";
           		  buffstr = e.getMessage();
			      if ( buffstr == null )
			          buffstr = "Unknown Error";
           		  loginHandler.sLoginStatus = "Failed to load job [" + buffstr + "]";
           	    }
         	  }
              finish();
      	    }
           }
  	      }
     });
   }

  class CustomAdapter extends ArrayAdapter<String> 
  {
	CustomAdapter() 
    {
      // Backed directly by ac1d.sJobList, which getView also indexes, so both must refer to the
      // same array.
      super(viewJobList.this, R.layout.list_item, ac1d.sJobList);
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
      // Reuses the recycled row when given; the layout's root must be a TextView because it is
      // cast below.
      View row = convertView;

      if (row==null) 
      {
        LayoutInflater inflater = getLayoutInflater();

        row = inflater.inflate(R.layout.list_item, parent, false);
      }

      TextView label = (TextView)row;
      label.setText(ac1d.sJobList[position]);
      int itextColor = Color.LTGRAY;
      if (ac1d.iCurJobCat == 9 || ac1d.iCurJobCat == 10)
    	  itextColor = Color.LTGRAY;
      else
      {
        // Matches the tap rule's header rows: position 0 keeps light grey, and position 1 is cyan
        // in categories other than 1 and 2.
        int pos = 2; 
  	    if ( ac1d.iCurJobCat == 1 || ac1d.iCurJobCat == 2)
	      pos = 1;  
  	    if ( position < pos )
  	    {
  	      if ( position != 0 )
  	        itextColor = Color.CYAN;
  	    }
  	    else
  	    if (ac1d.iCurJobCat == 1)
  	    {
	      // Markers are checked in this order, so a row holding both " Arv P/U: " and " Dpt P/U: "
	      // is yellow; since the test is > 0, a marker at index 0 does not count, and rows with no
	      // marker are red.
	      if (ac1d.sJobList[position].indexOf(" Arv P/U: ") > 0) 
  	        itextColor = Color.YELLOW;
  	      else
  	      if (ac1d.sJobList[position].indexOf(" Dpt P/U: ") > 0) 
  	        itextColor = Color.GREEN;
  	      else
  	      if (ac1d.sJobList[position].indexOf(" Arv Del: ") > 0) 
            itextColor = Color.WHITE;
  	      else
  	        itextColor = Color.RED;
  	    }
  	    else
  	    {
          // In categories other than 1 and 2, a '/' after the first character picks the custom
          // colour, otherwise white.
          if ( ac1d.iCurJobCat != 2 && ac1d.sJobList[position].indexOf("/") > 0 )
            itextColor = 0xffcc44ff;
          else
            itextColor = Color.WHITE;
  	    }
      }  
      label.setTextColor(itextColor);
      return(row);
    }
  }
}
