/*
 * Fetches the accessorials list from the server on a worker thread, stores it in
 * ac1d.sAccessorialList and ac1d.iAccCount, and then opens editAccessorial. onCreate shows a
 * progress dialog and builds progresshandler on the UI thread. DoGetAccList runs the HTTP GET and
 * reports back only through messages: what 0 updates the progress text, 1 means success and 2
 * carries an error text. The handler must exist before the thread starts, because run() posts to
 * it at once.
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

public class getAccList extends Activity {
    private AlertDialog.Builder adb;
    /**
     * Shown as non-cancelable before the thread starts. Cases 1 and 2 of the handler close it.
     */
    private ProgressDialog myprogress;
    private Handler progresshandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refjobform);

        adb=new AlertDialog.Builder(this);
        myprogress=ProgressDialog.show(this, "Reading Accessorials List", "Please Wait",true,false);

        // A Handler created in onCreate runs handleMessage on the UI thread, so dialog and
        // activity calls happen there rather than on the worker thread.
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
                                        Intent i=new Intent(getApplicationContext(),editAccessorial.class);
                                        startActivityForResult(i,0);
                                    }
                                catch (Exception e){
                                    String err = e.getMessage();
                                    if(err==null) err="Unknown Error";
                                    loginHandler.sLoginStatus="Failed to get Accessorials List [" + err + "]";
                                }
                                // finish() runs whether or not the launch succeeded, so a failure
                                // is kept only in sLoginStatus.
                                finish();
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
                                           // The screen closes only when the user dismisses the
                                           // error.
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
        new Thread(new DoGetAccList()).start();

    }

    class DoGetAccList implements Runnable
    {

        @Override
        public void run()
        {

            // Each send uses a new Message, because a Message passed to sendMessage belongs to the
            // queue and cannot be sent again.
            Message msg = new Message();
            try
            {
                 msg.what=0;
                 msg.obj="Connecting ...";
                 progresshandler.sendMessage(msg);
                 StringBuilder builder = new StringBuilder();

                 String weburl=ac1d.sBaseUrl+"?id=acl" ;
                 // ac1d.sDrId goes through d12Submit.fixPod before it is added as the dr
                 // parameter.
                 weburl+="&dr=" + d12Submit.fixPod(ac1d.sDrId);

                 int ptr;
                 ptr=0;

                 URL url =new URL(weburl);
                 HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                 connection.setConnectTimeout(ac1d.iConnTout);
                 // Both timeouts come from ac1d. A connect or read timeout surfaces as the
                 // SocketTimeoutException caught below.
                 connection.setReadTimeout(ac1d.iReadTout);
                 connection.setRequestMethod("GET");
                 BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                 String line;
                 // A newline is appended after each line, so any non-empty reply ends in a
                 // newline, which is removed below.
                 while((line = reader.readLine()) != null) {

                       builder.append(line);
                       builder.append('\n');

                     }
                 reader.close();
                 connection.disconnect();

                  msg=new Message();
                  msg.what=0;
                  msg.obj="Processing ...";
                  progresshandler.sendMessage(msg);

                  String s=builder.toString();
                  if(s.length()==0)
                  {
                    msg=new Message();
                    msg.what=2;
                    msg.obj="Error: No reply from server";
                    progresshandler.sendMessage(msg);
                    return;
                  }

                  // Drops the trailing newline added by the read loop, so the reply "A,B,C,\n"
                  // becomes "A,B,C,".
                  s=s.substring(0,s.length()-1);
                  String errmsg="Error reading Accessorials List";
                  if(s.length()==0)
                  {
                    ac1d.sAccessorialList=new String[0];
                    ac1d.iAccCount=0;
                    errmsg="Error reading Accessorials List";
                  }
                  else if(!s.startsWith("Error"))
                  {
                      int j,k;
                      int nacc;
                      // Each comma ends one entry, so the number of commas is the entry count. For
                      // example, "A,B,C," has 3 commas and gives the entries A, B and C.
                      for(j=0,k=0;j < s.length();j++)
                      {
                        if(s.charAt(j)==',')k++;
                      }
                      nacc=k;
                      String[] acclist;
                      acclist=new String[k];
                      j=0;
                      k=0;
                      // ptr steps past each comma in turn, and the loop stops once ptr reaches the
                      // end of s.
                      while(ptr < s.length())
                      {
                        j=s.indexOf(",",ptr);
                        // Reads from builder, whose characters match s at these indices because s
                        // is a prefix of builder's text.
                        acclist[k]=builder.substring(ptr,j);
                        k++;
                        ptr=j+1;
                      }
                      ac1d.sAccessorialList=acclist;
                      ac1d.iAccCount=nacc;
                      errmsg=nacc+" Accessorials";
                  }
                  else
                  {
                      // A reply that starts with Error is shown to the user as it is, minus
                      // surrounding whitespace.
                      errmsg=s.trim();
                      ac1d.sAccessorialList=new String[0];
                      ac1d.iAccCount=0;
                  }
                 msg=new Message();
                  msg.what=1;
                  // A count of zero is sent as what 2 with errmsg instead of opening the editor.
                  // This covers an empty list, a server error and a list with no commas.
                  if(ac1d.iAccCount!=0)
                  {
                      msg.obj="Ok";
                  }
                  else
                  {
                      msg.what=2;
                      msg.obj=errmsg;
                  }
                  progresshandler.sendMessage(msg);

              }
          catch(SocketException e)
              {
                  // All three kinds of connection failure show the same fixed text.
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
