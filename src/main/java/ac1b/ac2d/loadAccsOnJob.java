/*
 * Runs the list download off the main thread and reports back through a Handler. onCreate shows a
 * progress dialog, creates the Handler and starts DoGetAccsOnJob, whose messages carry what 0 for
 * progress text, 1 to close the dialog, open viewAccList and finish, and 2 to show an error dialog
 * that finishes on Close. The worker builds the request from ac1d fields and reads the whole
 * reply. It then splits a comma-separated list into a header entry plus one entry per item, and
 * stores the array and its length before posting message 1. Replies that begin "Error" or "No Acc"
 * clear the list instead.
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

/**
 * Fetches the accessorial list for the current job, fills ac1d.sAccessorialList and
 * iAccCount, and opens viewAccList.
 */
public class loadAccsOnJob extends Activity
{

    private AlertDialog.Builder alertBuilder;
    private Handler progresshandler;
    private ProgressDialog myprogress;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refjobform);
        alertBuilder = new AlertDialog.Builder(this);

        myprogress = ProgressDialog.show(this, "Reading Accessorials List", "Please Wait", true, false);

        // Created in onCreate on the main thread, so the dialog calls inside run on the UI thread
        // while the worker only sends messages.
        progresshandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0: // Update Progress Indicator
                        try
                        {
                            myprogress.setMessage(msg.obj + "");
                        } catch(Exception e)
                        {
                        }

                        break;
                    case 1: // View Object
                        try
                        {
                            myprogress.cancel();

                            startActivityForResult(new Intent(getApplicationContext(), viewAccList.class), 0);
                        } catch(Exception e) // failed to view accessorial list
                        {
                            String lMsg = e.getMessage();

                            if(lMsg == null)
                            {
                                lMsg = "Unknown Error";
                            }

                            loginHandler.sLoginStatus = "Failed to view Accessorials [" + lMsg + "]";
                        }

                        // Reached whether or not viewAccList started; a failure is recorded in the
                        // shared status field instead of being shown.
                        finish();
                        break;
                    case 2: // Error
                        try
                        {
                            myprogress.cancel();

                            AlertDialog alert = alertBuilder.create();
                            alert.setMessage(msg.obj + "");
                            alert.setTitle("Parcel Runner");

                            alert.setButton(DialogInterface.BUTTON3, "Close", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            });

                            alert.show();

                            // The error text is also left in the shared status field.
                            loginHandler.sLoginStatus = msg.obj + "";
                        } catch(Exception e) // failed to show error
                        {
                            finish();
                        }
                        break;
                }
            }
        };

        Thread workthread = new Thread(new DoGetAccsOnJob());
        workthread.start();
    }

    class DoGetAccsOnJob implements Runnable
    {
        @Override
        public void run()
        {
            Message msg;

            try
            {
                msg = new Message();
                msg.what = 0;
                msg.obj = "Connecting ...";
                progresshandler.sendMessage(msg);

                StringBuilder sb = new StringBuilder();
                String lUrlSuffix = ac1d.sBaseUrl;
                // The request is id vac plus the driver id passed through d12Submit.fixPod and the
                // current job number.
                lUrlSuffix += "?id=vac";
                lUrlSuffix += "&dr=" + d12Submit.fixPod(ac1d.sDrId);
                lUrlSuffix += "&tk=" + ac1d.sCurJob;

                URL url = new URL(lUrlSuffix);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();

                httpUrlConnection.setConnectTimeout(ac1d.iConnTout);
                httpUrlConnection.setReadTimeout(ac1d.iReadTout);
                httpUrlConnection.setRequestMethod("GET");

                BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Each line is stored with a newline, so a non-empty reply always ends in one.
                    sb.append(line).append('\n');
                }
                reader.close();
                httpUrlConnection.disconnect();

                msg = new Message();
                msg.what = 0;
                msg.obj = "Processing ...";
                progresshandler.sendMessage(msg);

                String str = sb.toString();

                if(str.length() == 0)
                {
                    msg = new Message();
                    msg.what = 2;
                    msg.obj = "Error: No reply from server";
                    progresshandler.sendMessage(msg);
                    return;
                }
                else
                {
                    // Drops that final newline. A reply that was only one empty line becomes empty
                    // here and is handled as a read error.
                    str = str.substring(0, str.length() - 1);

                    int lCount;

                    if(str.length() == 0)
                    {
                        str = "Error reading Accessorials";
                        ac1d.sAccessorialList = new String[0];
                        ac1d.iAccCount = 0;
                    }
                    else
                    {
                        // Any reply not starting with "Error" or "No Acc" is parsed as items that
                        // are each followed by a comma.
                        if(!str.startsWith("Error") && !str.startsWith("No Acc"))
                        {
                            // The array gets one slot per comma plus one for the header at index
                            // 0. Example: "A,B," has two commas, so lCount is 3 and the array
                            // becomes {"Accessorials on Job <job>", "A", "B"}.
                            lCount = 0;
                            for(int i = 0; i < str.length(); i++)
                            {
                                if(str.charAt(i) == ',')
                                {
                                    lCount++;
                                }
                            }

                            lCount += 1;
                            String[] lServerList = new String[lCount];

                            lServerList[0] = "Accessorials on Job " + ac1d.sCurJob;
                            int lNdxS = 0;
                            int lNdxF;
                            int lItem = 1;
                            // Each pass copies the text from lNdxS up to the next comma and then
                            // steps past that comma. With "A,B," the passes read "A" from 0 to 1
                            // and "B" from 2 to 3, after which lNdxS reaches 4 and the loop ends.
                            // Slicing sb gives the same characters as str because str is sb minus
                            // its last character.
                            while(lNdxS < str.length())
                            {
                                lNdxF = str.indexOf(",", lNdxS);

                                lServerList[lItem] = sb.substring(lNdxS, lNdxF);

                                lNdxS = lNdxF + 1;
                                lItem++;
                            }

                            ac1d.sAccessorialList = lServerList;
                            // iAccCount includes the header entry, which is why the progress text
                            // below reports lCount minus 1 items.
                            ac1d.iAccCount = lCount;

                            str = (lCount - 1) + " Acc's";

                        }
                        else
                        {
                            // Error and "No Acc" replies keep their full text, trimmed of
                            // surrounding whitespace, and leave an empty list with a count of 0.
                            str = sb.toString().trim();
                            ac1d.sAccessorialList = new String[0];
                            ac1d.iAccCount = 0;
                        }
                    }
                }

                msg = new Message();
                msg.what = 0;
                // A non-zero count means a list was parsed. Zero comes only from the blank-reply
                // case or from an "Error" or "No Acc" reply.
                if(ac1d.iAccCount != 0)
                {
                    msg.obj = "Ok";
                }
                else
                {
                    msg.obj = "No jobs";
                }
                progresshandler.sendMessage(msg);


                msg = new Message();

                if(ac1d.iAccCount != 0)
                {
                    msg.what = 1;
                    msg.obj = "Ok";
                }
                else
                {
                    // With no list, a text beginning "Error" leads to the error dialog. This
                    // includes "Error reading Accessorials" from the blank-reply case. Any other
                    // text, such as a "No Acc" reply, still opens viewAccList with the empty list.
                    if(str.substring(0, 5).compareTo("Error") == 0)
                    {
                        msg.what = 2;
                        msg.obj = str;
                    }
                    else
                    {
                        msg.what = 1;
                        msg.obj = "No jobs";
                    }
                }
                progresshandler.sendMessage(msg);

                return;
            } catch(SocketException socketE)
            {
                // Socket failures, unknown hosts and timeouts all report the same text.
                msg = new Message();
                msg.what = 2;
                msg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(msg);
                return;
            } catch(UnknownHostException unknownE)
            {
                msg = new Message();
                msg.what = 2;
                msg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(msg);
                return;
            } catch(SocketTimeoutException socketT)
            {
                msg = new Message();
                msg.what = 2;
                msg.obj = "Error: cannot contact server";
                progresshandler.sendMessage(msg);
                return;
            } catch(Exception e)
            {
                String lMsg = e.getMessage();

                // Only an empty message is replaced; a null one is posted as it is.
                if(lMsg != null)
                {
                    if(lMsg.length() == 0)
                    {
                        lMsg = "Unknown Error";
                    }
                }

                msg = new Message();
                msg.what = 2;
                msg.obj = lMsg;
                progresshandler.sendMessage(msg);
                return;
            }
        }
    }
}
