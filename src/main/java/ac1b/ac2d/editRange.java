/*
 * Shows and edits the preference flags and minimum price held in static fields of ac1d, using
 * eight job checkboxes, an e-mail checkbox and a price box. onCreate fills the widgets from ac1d
 * through PopulateScreen. The submit button then copies the widgets back into ac1d, checks the
 * price and hands off to sendPrefs. Errors appear in alerts built from the shared adb builder and
 * are recorded in loginHandler.sLoginStatus. getPrefs loads these ac1d fields from the server
 * before it starts this screen.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class editRange extends Activity{
 /**
  * Created once in onCreate and reused for every alert on this screen, so it must exist before the
  * button can be pressed.
  */
 private AlertDialog.Builder adb;

 @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.settingsform);

       // Must run after setContentView because it looks up widgets in the inflated layout. Any
       // lookup error it records in sLoginStatus is cleared by the next statement.
       PopulateScreen();

       loginHandler.sLoginStatus="";
       adb=new AlertDialog.Builder(this);
       Button btnSubmit=(Button) findViewById(R.id.btnSetPrefs);
       btnSubmit.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View v) {
              try
                  {
                      EditText ebxMinPrice=(EditText) findViewById(R.id.ebxMinPrice);
                      CheckBox chbNJ1=(CheckBox) findViewById(R.id.chbNj1);
                      CheckBox chbNJ2=(CheckBox) findViewById(R.id.chbNj2);
                      CheckBox chbNJ3=(CheckBox) findViewById(R.id.chbNj3);
                      CheckBox chbNJ4=(CheckBox) findViewById(R.id.chbNj4);
                      CheckBox chbNJ5=(CheckBox) findViewById(R.id.chbNj5);
                      CheckBox chbNJ6=(CheckBox) findViewById(R.id.chbNj6);
                      CheckBox chbNJ7=(CheckBox) findViewById(R.id.chbNj7);
                      CheckBox chbNJ8=(CheckBox) findViewById(R.id.chbNj8);
                      CheckBox chbEmails=(CheckBox) findViewById(R.id.chbGetEmails);

                      // The checkbox values are written into ac1d before the price is checked, so
                      // they stay stored even when the price check below rejects the entry and
                      // returns.
                      ac1d.njPaddr=chbNJ1.isChecked();
                      ac1d.njDaddr=chbNJ2.isChecked();
                      ac1d.njRdy=chbNJ3.isChecked();
                      ac1d.njDue=chbNJ4.isChecked();
                      ac1d.njPrice=chbNJ5.isChecked();
                      ac1d.njWt=chbNJ6.isChecked();
                      ac1d.njPcs=chbNJ7.isChecked();
                      ac1d.njDesc=chbNJ8.isChecked();
                      ac1d.lGetEmails=chbEmails.isChecked();

                      String sMinPrice=ebxMinPrice.getText().toString();
                      // Thousands separators are removed, so "1,250.50" parses as 1250.5. An empty
                      // or non-numeric field makes parseDouble throw, which ends in the catch
                      // block's alert.
                      sMinPrice=sMinPrice.replaceAll(",", "");
                      double minprice=Double.parseDouble(sMinPrice);
                      // The accepted range is 0 to 9999.99 inclusive. An out-of-range value shows
                      // an alert and returns without changing ac1d.dMinPrice or leaving the
                      // screen.
                      if(minprice < 0 || minprice > 9999.99)
                      {
                          AlertDialog alert=adb.create();
                          if(minprice < 0) alert.setMessage("Minimum Price cannot be less than zero");
                          else alert.setMessage("Minimum Price cannot be greater than 9999.99");
                          alert.setTitle("Couriers Choice App");
                          alert.setButton(DialogInterface.BUTTON_NEUTRAL,"Cancel",new DialogInterface.OnClickListener(){
                              @Override
                              public void onClick(DialogInterface dialogue,int which){
                                  // Dismissing only closes the alert, so the form stays open for
                                  // correction.
                                  return;
                              }
                          });
                          alert.show();
                          return;
                      }
                      ac1d.dMinPrice=minprice;

                      // This is reached only after every value is stored in ac1d. finish() removes
                      // this screen, so Back does not return to it.
                      Intent i=new Intent(v.getContext(),sendPrefs.class);
                      startActivityForResult(i,0);
                      finish();

                  }
              catch(Exception e)
                  {
                      // A null or empty exception message is replaced, so the alert never shows
                      // blank text.
                      loginHandler.sLoginStatus=e.getMessage();
                      if(loginHandler.sLoginStatus==null)loginHandler.sLoginStatus="Unknown Error";
                      if (loginHandler.sLoginStatus.length()==0)loginHandler.sLoginStatus="Unknown Error";
                      AlertDialog alert=adb.create();
                      alert.setMessage(loginHandler.sLoginStatus);
                      alert.setTitle("Couriers Choice App");
                      alert.setButton(DialogInterface.BUTTON_NEUTRAL,"Cancel",new DialogInterface.OnClickListener(){
                          @Override
                          public void onClick(DialogInterface dialogue,int which){
                              return;
                          }
                      });
                      alert.show();
                  }
           }
       });
   }

   private void PopulateScreen()
   {
      try
          {
              EditText ebxMinPrice=(EditText) findViewById(R.id.ebxMinPrice);
              CheckBox chbNJ1=(CheckBox) findViewById(R.id.chbNj1);
              CheckBox chbNJ2=(CheckBox) findViewById(R.id.chbNj2);
              CheckBox chbNJ3=(CheckBox) findViewById(R.id.chbNj3);
              CheckBox chbNJ4=(CheckBox) findViewById(R.id.chbNj4);
              CheckBox chbNJ5=(CheckBox) findViewById(R.id.chbNj5);
              CheckBox chbNJ6=(CheckBox) findViewById(R.id.chbNj6);
              CheckBox chbNJ7=(CheckBox) findViewById(R.id.chbNj7);
              CheckBox chbNJ8=(CheckBox) findViewById(R.id.chbNj8);
              CheckBox chbEmails=(CheckBox) findViewById(R.id.chbGetEmails);

              chbNJ1.setChecked(ac1d.njPaddr);
              chbNJ2.setChecked(ac1d.njDaddr);
              chbNJ3.setChecked(ac1d.njRdy);
              chbNJ4.setChecked(ac1d.njDue);
              chbNJ5.setChecked(ac1d.njPrice);
              chbNJ6.setChecked(ac1d.njWt);
              chbNJ7.setChecked(ac1d.njPcs);
              chbNJ8.setChecked(ac1d.njDesc);
              chbEmails.setChecked(ac1d.lGetEmails);
              // The price is shown in Double.toString form, for example 5.0 for five, which parses
              // back to the same value on submit.
              ebxMinPrice.setText(Double.toString(ac1d.dMinPrice));
          }
      catch (Exception e)
          {
              // No alert is shown here because adb is not created until after this method returns.
              // Only a null message is replaced.
              loginHandler.sLoginStatus=e.getMessage();
              if(loginHandler.sLoginStatus==null)loginHandler.sLoginStatus="Unknown Error";

          }
   }
}
