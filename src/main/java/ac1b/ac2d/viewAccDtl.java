/*
 * Shows the text held in loadAcc.sAccData in the lblJobDetl label of the job view layout, and
 * stores any error message in loginHandler.sLoginStatus, with "Unknown Error" when it is null.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class viewAccDtl extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)   
	{
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.viewjobform);
		PopulateScreen();
	}
	
	
	private void PopulateScreen()
	{
		try
		{
			TextView tv = (TextView) findViewById(R.id.lblJobDetl);
			tv.setText(loadAcc.sAccData);
		}
		catch (Exception e)
		{
			loginHandler.sLoginStatus = e.getMessage();
			if ( loginHandler.sLoginStatus == null ) loginHandler.sLoginStatus = "Unknown Error";
			return;
		}
	}

	
}
