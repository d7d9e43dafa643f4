/*
 * Collects a user name and password, checks that both are non-empty, and passes them to
 * loginSubmit through the static fields sDriver and sPassword. onCreate clears the inputs and
 * sLoginStatus. The submit button then either shows an alert for a missing field, or stores the
 * values, sets a placeholder status, starts loginSubmit and closes this screen.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class loginHandler extends Activity 
{
	/**
	 * These fields are static so loginSubmit can read them after this activity finishes; they keep
	 * their values until the next submit.
	 */
	public static String sDriver;
	public static String sPassword;
	/**
	 * Shared status text: written here, by loginSubmit and by loadJob, and shown by
	 * loginstatusclass.
	 */
	public static String sLoginStatus;
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.loginform);
        
        PopulateScreen();
        
        // The status is reset after PopulateScreen, so any error recorded while clearing the
        // fields is also wiped.
        sLoginStatus = "";
        
        alertBuilder = new AlertDialog.Builder(this);

        
        Button button = (Button)findViewById(R.id.btnSubmitLogin);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	 	try{
            	 	EditText Driver = (EditText)findViewById(R.id.ebxDriver);
            		// The checks use the raw text length, so input made only of spaces passes.
            		if(Driver.getText().length() == 0){
                        AlertDialog a = alertBuilder.create();
                        a.setMessage("Please enter your User Name");
                        a.setTitle("Couriers Choice App");
                        a.setButton( AlertDialog.BUTTON_NEUTRAL,
                            "Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            // user clicked Cancel
                            }
                        });
            		    a.show();
                        return;
            		}
            		
            		EditText Password = (EditText)findViewById(R.id.ebxPassword);
            		if(Password.getText().length() == 0){
                        AlertDialog a = alertBuilder.create();
                        a.setMessage("Please enter your Password");
                        a.setTitle("Couriers Choice App");
                        a.setButton( AlertDialog.BUTTON_NEUTRAL,
                            "Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            // user clicked Cancel
                            }
                        });
            		    a.show();
                        return;
            		}
            	 	
            	 	sDriver = Driver.getText().toString();
            	 	sPassword = Password.getText().toString();
            	 	
            	 	// This placeholder stays until loginSubmit replaces it with the server reply
            	 	// or an error.
            	 	sLoginStatus = "ididntdoit";
            		
            	 	// Perform action on click
            	 	startActivityForResult(new Intent(v.getContext(), loginSubmit.class), 0);
            	 	// Finishing at once means Back from the result screen does not return to the
            	 	// filled-in form.
            	 	finish();
            	                       
            	 	}catch(Exception e){sLoginStatus = e.getMessage(); 
            	 	if(sLoginStatus == null){sLoginStatus = "Unknown Error";} 	
            	 	};
            }
        });
    	

       
    }
    
    /**
     * Clears both inputs; any failure is stored in sLoginStatus, but onCreate resets that value
     * right after this call.
     */
    private void PopulateScreen() 
    {
        try{
        	
        	EditText Driver = (EditText)findViewById(R.id.ebxDriver);
        	EditText Password = (EditText)findViewById(R.id.ebxPassword);
        	
        	Driver.setText("");
        	Password.setText("");

        }catch(Exception e){sLoginStatus = e.getMessage(); if(sLoginStatus == null){sLoginStatus = "Unknown Error";} };	

     
    }
    
    private AlertDialog.Builder  alertBuilder;


}
