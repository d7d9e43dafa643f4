/*
 * Collects a piece count and a weight as text and passes them to cjSubmit through its static
 * fields sPieces and sWeight. PopulateScreen clears both fields when the screen opens. The submit
 * button requires at least one field to be filled, stores both strings, starts cjSubmit and closes
 * this screen.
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

public class enterCJ extends Activity {
    private AlertDialog.Builder adb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cjform);

        // The clearing runs before sLoginStatus is reset, so any lookup error recorded there is
        // overwritten.
        PopulateScreen();
        loginHandler.sLoginStatus="";
        adb=new AlertDialog.Builder(this);
        Button btnSubmitJC=(Button) findViewById(R.id.btnSubmitJC);
        btnSubmitJC.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                try
                    {
                        EditText ebxPieces=(EditText) findViewById(R.id.ebxPieces);
                        EditText ebxWeight=(EditText) findViewById(R.id.ebxWeight);

                        // Only the case where both fields are empty is rejected. A single empty
                        // field is passed on as an empty string, and neither field is checked for
                        // being numeric here.
                        if(ebxPieces.getText().length()==0 && ebxWeight.getText().length()==0)
                        {
                            AlertDialog alert=adb.create();
                            alert.setMessage("Please enter either Pieces or Weight");
                            alert.setTitle("Couriers Choice App");
                            alert.setButton(DialogInterface.BUTTON_NEUTRAL,"Cancel",new DialogInterface.OnClickListener(){
                                 @Override
                                 public void onClick(DialogInterface dialogue,int which){
                                     return;
                                 }
                            });
                            alert.show();
                            return;
                        }

                        cjSubmit.sPieces=ebxPieces.getText().toString();
                        cjSubmit.sWeight=ebxWeight.getText().toString();
                        // The status is set to this marker value just before cjSubmit starts,
                        // replacing the empty value set in onCreate.
                        loginHandler.sLoginStatus="ididntdoit";
                        Intent i=new Intent(v.getContext(),cjSubmit.class);
                        startActivityForResult(i,0);
                        // finish() closes the form, so Back skips it after the hand-off.
                        finish();

                    }
                catch(Exception e)
                    {
                        // Unlike the empty-input path, a failure here only sets the status text
                        // and shows no alert.
                        loginHandler.sLoginStatus=e.getMessage();
                        if(loginHandler.sLoginStatus==null)loginHandler.sLoginStatus="Unknown Error";
                    }
            }
        });
     }

    private void PopulateScreen()
    {
       try
           {
               EditText ebxPieces=(EditText) findViewById(R.id.ebxPieces);
               EditText ebxWeight=(EditText) findViewById(R.id.ebxWeight);
               ebxPieces.setText("");
               ebxWeight.setText("");
           }
       catch (Exception e)
           {
               loginHandler.sLoginStatus=e.getMessage();
               if(loginHandler.sLoginStatus==null)loginHandler.sLoginStatus="Unknown Error";

           }
    }
}
