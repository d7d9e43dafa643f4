/*
 * Downloads the saved preferences on a worker thread, parses them into static fields of ac1d and
 * then opens editRange to edit them. onCreate shows a progress dialog and builds progresshandler
 * on the UI thread before starting DoGetPrefs. DoGetPrefs reports only through messages: what 0
 * sets the progress text, 1 means the fields were loaded and 2 carries an error text. The reply
 * must contain exactly twelve separator characters, and a count mismatch is reported as an error
 * before any ac1d field is written.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class getPrefs extends Activity {
    private AlertDialog.Builder adb;
    private ProgressDialog myprogress;
    private Handler progresshandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logsubform);

        adb=new AlertDialog.Builder(this);
        // The dialog is non-cancelable, so the user waits for the worker's result. Only cases 1
        // and 2 of the handler close it.
        myprogress=ProgressDialog.show(this, "Sending", "Please Wait",true,false);

        // Built on the UI thread in onCreate, so handleMessage runs there and can touch the
        // dialogs and start activities.
        progresshandler=new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    switch(msg.what)
                    {
                        case 0:
                                try
                                    {
                                        myprogress.setMessage(msg.obj+"");
                                    }
                                catch (Exception e){}
                                break;
                        case 1:
                                try
                                    {
                                        myprogress.cancel();
                                        Intent i=new Intent(getApplicationContext(),editRange.class);
                                        // editRange fills its widgets from the ac1d fields the
                                        // worker has just set, so it is started only after those
                                        // fields are stored.
                                        startActivityForResult(i,0);
                                        finish();
                                    }
                                catch (Exception e)
                                    {
                                        // If the launch throws, the screen still closes and no
                                        // message is shown.
                                        finish();
                                    }
                                break;
                        case 2:
                                try
                                {
                                    myprogress.cancel();
                                    AlertDialog alert=adb.create();
                                    alert.setMessage(msg.obj+"");
                                    alert.setTitle("Couriers Choice App");
                                    alert.setButton(DialogInterface.BUTTON_NEUTRAL,"Close",new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialogue,int which){
                                           finish();
                                        }
                                    });
                                    alert.show();
                                    loginHandler.sLoginStatus=msg.obj+"";
                                }
                                catch(Exception e)
                                {
                                    finish();
                                }
                                break;
                    }
                }
            };
        new Thread(new DoGetPrefs()).start();

    }

    class DoGetPrefs implements Runnable
    {

        @Override
        public void run()
        {

            Message msg = new Message();
            try
            {
                 msg.what=0;
                 msg.obj="Connecting ...";
                 progresshandler.sendMessage(msg);
                 StringBuilder builder = new StringBuilder();

                 String weburl=ac1d.sBaseUrl+"?id=ferp" ;
                 // ac1d.sDrId goes through d12Submit.fixPod before it is added as the dr
                 // parameter.
                 weburl+="&dr=" + d12Submit.fixPod(ac1d.sDrId);

                 URL url =new URL(weburl);
                 HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                 connection.setConnectTimeout(ac1d.iConnTout);
                 // Both timeouts come from ac1d. A timeout surfaces as the SocketTimeoutException
                 // caught below.
                 connection.setReadTimeout(ac1d.iReadTout);
                 connection.setRequestMethod("GET");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                 String line;
                 while((line = reader.readLine()) != null) {

                       builder.append(line);
                       builder.append('\n');

                     }
                 reader.close();
                 connection.disconnect();

                  // A fresh Message is needed for each send, because a Message already passed to
                  // sendMessage belongs to the queue.
                  msg=new Message();
                  msg.what=0;
                  msg.obj="Processing ...";
                  progresshandler.sendMessage(msg);
                  String result=builder.toString();
                  if(result.length()==0)
                  {
                    msg=new Message();
                    msg.what=2;
                    msg.obj="Error: No reply from server";
                    progresshandler.sendMessage(msg);
                    return;
                  }
                  // The length test keeps substring(0,5) in range. Because the read loop appends a
                  // newline, a reply of just Error arrives as six characters and still matches.
                  if(result.length() > 4 && result.substring(0,5).compareTo("Error")==0)
                  {
                    msg=new Message();
                    msg.what=2;
                    msg.obj=result;
                    progresshandler.sendMessage(msg);
                    return;
                  }

                  // ch1 ends each field, including the last, so twelve separators mean twelve
                  // fields. Whatever follows the twelfth separator, such as the trailing newline,
                  // is not parsed.
                  char ch1=0xA1;
                  int k=0,j;
                  for(j=0;j < result.length();j++)
                  {
                    if(result.charAt(j)==ch1)k++;
                  }

                  // Any other separator count, such as a reply cut short, is rejected before ac1d
                  // is touched.
                  if(k!=12)
                  {
                    msg=new Message();
                    msg.what=2;
                    msg.obj="Error reading Prefs";
                    progresshandler.sendMessage(msg);
                    return;
                  }
                  String [] sprefs=new String[12];
                  j=0;k=0;
                  // Each pass takes the text before the next separator. Except after the twelfth
                  // field, it then drops that text and its separator from result. For a reply that
                  // starts with 5.0 and then t, the first pass stores "5.0" and the second stores
                  // "t".
                  while(k < sprefs.length)
                  {
                    j=result.indexOf(ch1);
                    sprefs[k]=result.substring(0,j);
                    k++;
                    // the last field is left in result, which is passed on below
                    if(k < sprefs.length) result=result.substring(j+1);
                  }
                  // Field 0 is the minimum price and field 10 is parsed as an integer. A value
                  // that does not parse throws into the generic catch; if field 10 fails, the
                  // fields before it are already stored in ac1d.
                  ac1d.dMinPrice=Double.parseDouble(sprefs[0]);
                  // Only an exact lowercase t counts as true. Any other text, including T or an
                  // empty field, gives false.
                  ac1d.njPaddr=(sprefs[1].compareTo("t") == 0) ? true : false;
                  ac1d.njDaddr=(sprefs[2].compareTo("t") == 0) ? true : false;
                  ac1d.njRdy=(sprefs[3].compareTo("t") == 0) ? true : false;
                  ac1d.njDue=(sprefs[4].compareTo("t") == 0) ? true : false;
                  ac1d.njPrice=(sprefs[5].compareTo("t") == 0) ? true : false;
                  ac1d.njWt=(sprefs[6].compareTo("t") == 0) ? true : false;
                  ac1d.njPcs=(sprefs[7].compareTo("t") == 0) ? true : false;
                  ac1d.njDesc=(sprefs[8].compareTo("t") == 0) ? true : false;
                  ac1d.lGetEmails=(sprefs[9].compareTo("t") == 0) ? true : false;
                  ac1d.iRtOffset=Integer.parseInt(sprefs[10]);
                  ac1d.lFilterEmails=(sprefs[11].compareTo("t") == 0) ? true : false;

                  // The leftover text, which begins with the twelfth field, is shown as progress
                  // text and also sent with the success message, which case 1 does not read.
                  msg=new Message();
                  msg.what=0;
                  msg.obj=result;
                  progresshandler.sendMessage(msg);

                  msg=new Message();
                  msg.what=1;
                  msg.obj=result;
                  progresshandler.sendMessage(msg);

              }
          catch(SocketException e)
              {
                  Message msg1= new Message();
                  msg1.what=2;
                  msg1.obj="Error: cannot contact server";
                  progresshandler.sendMessage(msg1);
              }
          catch(UnknownHostException e)
              {
                  Message msg1= new Message();
                  msg1.what=2;
                  msg1.obj="Error: cannot contact server";
                  progresshandler.sendMessage(msg1);
              }
          catch(SocketTimeoutException e)
              {
                  Message msg1= new Message();
                  msg1.what=2;
                  msg1.obj="Error: cannot contact server";
                  progresshandler.sendMessage(msg1);
              }
          catch (Exception e)
              {
                  String s=e.getMessage();
                  // Only an empty message is replaced with Unknown Error.
                  if(s!=null && s.length()==0)s="Unknown Error";
                  Message msg1= new Message();
                  msg1.what=2;
                  msg1.obj=s;
                  progresshandler.sendMessage(msg1);
              }
        }
    }
}
