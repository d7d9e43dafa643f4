/*
 * Screen for entering an accessorial charge. It fills a spinner from ac1d.sAccessorialList, and
 * when Send is pressed it checks the type, explanation and amount. It stores them in the class's
 * public static fields, opens sendAccessorial and closes itself. Each failed check shows a dialog
 * and leaves the screen open for correction.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class editAccessorial extends Activity
{
    /**
     * These static fields are filled on a Send click; the type and texts are written before the
     * checks, while dAcAmt changes only when the amount passes.
     */
    public static   long    iAcType=7;        // accessorial type
    public static   double  dAcAmt;           // charge amount

    public static   String  sAcExplain  ="";  // explanation
    public static   String  sAcApprove  ="";
    private 		AlertDialog.Builder adb;
    
    @Override public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
        setContentView(R.layout.accform);
        
        // Clears any status left by an earlier screen, since the catch below reuses this field for
        // its message.
        loginHandler.sLoginStatus="";
    	adb = new AlertDialog.Builder(this);
        
        // build list of acccessorial types
        String[]  arrayOfStrings = new String[ac1d.iAccCount];
        // Each entry is "code:label" and only the label is shown, so "99:Other" appears as
        // "Other"; an entry with no colon is shown whole, because indexOf gives -1 and
        // substring(0) returns it all.
        for (int i =0; i<ac1d.iAccCount; i++)
        {arrayOfStrings[i]=ac1d.sAccessorialList[i].substring(ac1d.sAccessorialList[i].indexOf(":")+1);}
        
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.simple_spinner_item, arrayOfStrings );
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    Spinner dropDown = (Spinner)findViewById(R.id.spnAcType);
	    dropDown.setAdapter(adapter);
	    
	    Button btnSend = (Button) this.findViewById(R.id.btnAcSend);
        btnSend.setOnClickListener(new View.OnClickListener() 
            {
        		@Override
        		public void onClick(View view) 
 		         { 
        			EditText ebx=(EditText)findViewById(R.id.ebxAcAmt);
	        		EditText ebx1=(EditText)findViewById(R.id.ebxAcExplain);
        			Spinner  Sbx=(Spinner)findViewById(R.id.spnAcType);
        			EditText ebx2=(EditText)findViewById(R.id.ebxAcApprove);
        			        			
	    			try 
	    			{
	    				
	    				sAcExplain = ebx1.getText().toString();
	    				sAcApprove = ebx2.getText().toString();
	    				// For an ArrayAdapter the item id is the position, so it indexes the same
	    				// list entry, whose code is then parsed from the text before the colon.
	    				iAcType = Sbx.getSelectedItemId();
	    				String str = ac1d.sAccessorialList[(int) iAcType];
	    				str = str.substring(0, str.indexOf(":"));
	    				iAcType=Long.parseLong(str);

		    			// Code 99 requires an explanation that is not blank; other types accept an
		    			// empty one.
		    			if ( iAcType==99 && sAcExplain.trim().length()==0)
	    				{
	    		         	AlertDialog oAd=adb.create();
	    				    oAd.setMessage("An explanation is required for Type=\"Other\"");
	    				    oAd.setTitle("Couriers Choice App");
	    				    oAd.setButton(AlertDialog.BUTTON_NEUTRAL ,"Cancel",new DialogInterface.OnClickListener()
	    			           {
	    				        	public void onClick(DialogInterface dialog, int which)
		    				        {
		    				         }
		    			       });
	    				    oAd.show();
	    				    return;
	    				}
		    			
		    			
		    			// Commas are stripped and an empty box counts as 0, so "1,250.50" gives
		    			// 1250.5 and a blank box is rejected as zero; valid amounts lie above 0
		    			// and up to 9999.99.
		    			String strAmt=ebx.getText().toString().replaceAll(",","");
		    			double dAmt=Double.parseDouble(strAmt.length()==0?"0":strAmt);
		    			if ( dAmt<=0 || dAmt>9999.99)
		    				{
		    		         	AlertDialog oAd=adb.create();
		    					if ( dAmt<=0)
		    					{
		    					   oAd.setMessage("Amount cannot be Zero or less");
		    					}
		    					else
		    					{
		    					  oAd.setMessage("Amount cannot be greater than 9999.99");
		    					}
		    					oAd.setTitle("Couriers Choice App");
		    				    oAd.setButton(AlertDialog.BUTTON_NEUTRAL ,"Cancel",new DialogInterface.OnClickListener()
		    			           {
		    				        	public void onClick(DialogInterface dialog, int which)
			    				        {
			    				         }
			    			       });
		    				    oAd.show();
		    				    return;
			    				
		    				}
		    			
		    			
		    		    dAcAmt=dAmt;
	        		}
	    		 catch (Exception e)
	    		 {
	    			// Lands here on a non-numeric amount or a list entry without a colon, showing
	    			// the exception text, or Unknown Error for null and Error for empty.
	    			loginHandler.sLoginStatus=e.getMessage();
			    	if (loginHandler.sLoginStatus==null)
			    	{loginHandler.sLoginStatus="Unknown Error";}
			    	if (loginHandler.sLoginStatus.length()==0)
			    	{loginHandler.sLoginStatus="Error";}
			    	
			    	AlertDialog oAd=adb.create();
					oAd.setMessage(loginHandler.sLoginStatus);
					oAd.setTitle("Couriers Choice App");
				    oAd.setButton(AlertDialog.BUTTON_NEUTRAL ,"Cancel",new DialogInterface.OnClickListener()
			           {
				        	public void onClick(DialogInterface dialog, int which)
				        {
					        }
				       });
				    oAd.show();
				    return;
	    		 }
	    		 
	    		 // Reached only after every check passes; the form finishes at once, so the values
	    		 // travel onward only through the static fields.
	    		 startActivityForResult(new Intent(getApplicationContext(),sendAccessorial.class), 0);
	    		 finish();
        		 
        		}
	   		} 
        
        );


     }

}
