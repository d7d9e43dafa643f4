/*
 * Captures a handwritten signature on a white canvas and saves it as JPEG files before moving on
 * to the d12Data screen. The activity and its inner view share one Paint, Path, Bitmap and Canvas.
 * The view's constructor builds the paint and path, and onSizeChanged builds the bitmap with its
 * header text and guide line. Touch events draw strokes into that bitmap, and the Erase menu item
 * rebuilds it at the same size. Continue checks lHasDrawn to choose between saving the image and
 * asking the user to confirm a blank signature.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;

public class getSig extends Activity {
	private AlertDialog.Builder alertBuilder;

	private closejobView signatureView = null;

	private Paint           mPaint;
	private Path            mPath;
	/**
	 * Null until the view's first onSizeChanged, so Erase and Save depend on the view having been
	 * laid out.
	 */
	private Bitmap 			mBitmap;
	private Canvas          mCanvas;
	/**
	 * Becomes true only when a stroke is committed in touch_up, and goes back to false when
	 * onSizeChanged or Erase rebuilds the canvas.
	 */
	private boolean         lHasDrawn = false;
	private final String    rigcText = "Received in good condition by:";

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

		signatureView = new closejobView(this);


		setContentView(signatureView); 

		alertBuilder = new AlertDialog.Builder(this); 
	}
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, 0, 0, "Continue");
		menu.add(0, 1, 1, "Erase");
		menu.add(0, 2, 2, "Cancel");


		return true; 
	} 

	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		switch (item.getItemId()) 
		{ 
		case 0: 
			try
			{

				// A blank pad skips saving and asks the user first. Choosing Yes marks the
				// signature blank and goes on without writing any file, and No just closes the
				// dialog.
				if(lHasDrawn)
				{
					// Writes the same image to podSig.jpg before it is written to sig.jpg below. A
					// failure inside that helper is only recorded and does not stop this path.
					saveD12DataSig();
					FileOutputStream lFile = getApplication().openFileOutput("sig.jpg", MODE_PRIVATE);
					signatureView.Save(lFile);
					lFile.flush();
					lFile.close();
					ac1d.lSigIsBlank = false; 
					startActivityForResult(new Intent(getApplicationContext(),d12Data.class),0);
					finish();
				}
				else
				{
					final AlertDialog alert = alertBuilder.create();
					alert.setMessage("There is no Signature!" +
							" Are you sure you want to continue?");
					alert.setTitle("Parcel Runner");

					alert.setButton(DialogInterface.BUTTON1, "Yes", 
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							ac1d.lSigIsBlank = true; 
							startActivityForResult(new Intent(getApplicationContext(),d12Data.class),0);
							finish();
						}
					});         
					alert.setButton(DialogInterface.BUTTON2, "No", 
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which) {}
					});           
					alert.show();
				}
			}
			catch (Exception e)
			{
				// Any exception in this branch lands here. Its message, or "Unknown Error" when
				// there is none, is kept in the shared status field and shown in a dialog whose
				// Close button finishes the activity.
				loginHandler.sLoginStatus = e.getMessage();

				if(loginHandler.sLoginStatus == null)
					loginHandler.sLoginStatus = "Unknown Error";

				try
				{
					final AlertDialog alert = alertBuilder.create();
					alert.setMessage(loginHandler.sLoginStatus);
					alert.setTitle("Parcel Runner");

					alert.setButton(DialogInterface.BUTTON3, "Close", 
							new DialogInterface.OnClickListener()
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

					if(loginHandler.sLoginStatus == null)
						loginHandler.sLoginStatus = "Unknown Error";
					
					finish();

				}
			}
			return true; 
		case 1: 
			// Erase: start over on a fresh blank signature canvas
			Bitmap bmp = Bitmap.createBitmap(mBitmap.getWidth(), 
					mBitmap.getHeight(), 
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas();
			c.setBitmap(bmp);

			if (bmp  != null) c.drawBitmap(bmp , 0, 0, null);

			// Replacing the shared bitmap and canvas discards every committed stroke. The drawing
			// below repeats the template from onSizeChanged at the old size.
			mBitmap = bmp;
			mCanvas = c;

			mCanvas.drawColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(10);
			Date lTime1 = new Date();
			// The header puts the current date and time at the top left and the current job 50
			// pixels in from the right edge.
			mCanvas.drawText(lTime1.toString(), 10, 10, mPaint);
			mCanvas.drawText(ac1d.sCurJob, 
					mCanvas.getWidth()-50,10,mPaint);
			mPaint.setTextSize(15);
			mCanvas.drawText(rigcText, 5, mCanvas.getHeight()-3, mPaint);
			Paint mLinePaint = new Paint();
			mLinePaint.setStyle(Paint.Style.STROKE);
			mLinePaint.setColor(Color.LTGRAY); 
			mLinePaint.setStrokeWidth(0);
			// A stroke width of 0 draws a hairline; the grey line across the middle is the guide
			// to sign on.
			mCanvas.drawLine(10, mCanvas.getHeight()/2.0f, 
					mCanvas.getWidth()-10, mCanvas.getHeight()/2.0f, mLinePaint);
			mPaint.setStyle(Paint.Style.STROKE);
			lHasDrawn = false;
			
			signatureView.invalidate();
			return true; 
		case 2: 
			finish();
			return true; 
		} 
		return false; 
	}

	private void saveD12DataSig() 
	{
		try
		{
			FileOutputStream lFile = getApplication().openFileOutput("podSig.jpg", MODE_PRIVATE);
			signatureView.Save(lFile);
			lFile.close();
		}
		catch (Exception e)
		{
			loginHandler.sLoginStatus = e.getMessage();

			if(loginHandler.sLoginStatus == null)
				loginHandler.sLoginStatus = "Unknown Error";
		}
	}


	public class closejobView extends View
	{
		private float         mX, mY;
		/**
		 * Movement shorter than this many pixels on both axes is ignored, so small jitters do not
		 * add curve segments.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		public closejobView(Context c)
		{
			super(c);

			mPath = new Path();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.BLACK);
			mPaint.setStrokeWidth(4);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setTextSize(10);
		}

		/**
		 * Writes the bitmap as a JPEG at quality 60 to a stream that the caller opens and closes.
		 * Any exception is swallowed, so the caller gets no sign of failure.
		 */
		public void Save(OutputStream strm)
		{
			try
			{
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, strm);
				invalidate();
			}
			catch(Exception e) {}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas();
			c.setBitmap(bmp);

			if (bmp  != null) c.drawBitmap(bmp , 0, 0, null);

			mBitmap = bmp;
			mCanvas = c;

			mCanvas.drawColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(10);
			Date lTime = new Date();
			mCanvas.drawText(lTime.toString(), 10, 10, mPaint);
			mCanvas.drawText(ac1d.sCurJob, 
			                 mCanvas.getWidth()-50,10,mPaint);
			mPaint.setTextSize(15);
			mCanvas.drawText(rigcText, 5, mCanvas.getHeight()-3, mPaint);
			Paint mLinePaint = new Paint();
			mLinePaint.setStyle(Paint.Style.STROKE);
			mLinePaint.setColor(Color.LTGRAY); 
			mLinePaint.setStrokeWidth(0);
			mCanvas.drawLine(10, mCanvas.getHeight()/2.0f, 
			                 mCanvas.getWidth()-10, mCanvas.getHeight()/2.0f, mLinePaint);
			mPaint.setStyle(Paint.Style.STROKE);
			lHasDrawn = false;
		}

		@Override
		protected void onDraw(Canvas canvas) 
		{
			// Committed strokes come from the bitmap; the path drawn after it holds only the
			// stroke still under the finger.
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
			canvas.drawPath(mPath, mPaint);
		}

		private void touch_start(float x, float y) 
		{
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		/**
		 * Each accepted move adds a quadratic curve with the previous point as control and the
		 * midpoint as end, which smooths the line. Example: moving from (10,10) to (20,12) gives
		 * dx 10, so the curve ends at (15,11) and (20,12) becomes the next control point.
		 */
		private void touch_move(float x, float y) 
		{
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) 
			{
				mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
				mX = x;
				mY = y;
			}
		}

		/**
		 * Ends the stroke at the last accepted point, bakes it into the bitmap and clears the path
		 * so onDraw does not draw it twice. A tap with no movement still leaves a round dot and
		 * counts as drawn.
		 */
		private void touch_up() 
		{
			mPath.lineTo(mX, mY);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			lHasDrawn = true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) 
		{
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			return true;
		}
	}
}
