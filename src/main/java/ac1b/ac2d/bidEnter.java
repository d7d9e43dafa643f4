/*
 * Screen where the user enters a bid by typing or by speech before it goes to bidSubmit. The
 * submit button trims the text to two decimals, checks format and range, asks for confirmation
 * when the bid is far from the offered price, then starts bidSubmit with the bid left in the
 * static bidSubmit.sBid. Speech results come back through onActivityResult, are reduced to digits
 * and a point with the same two-decimal rule, placed in the bid box, and read aloud once
 * TextToSpeech has set up US English.
 */
package ac1b.ac2d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Locale;

public class bidEnter extends Activity implements TextToSpeech.OnInitListener {
	private static final int REQUEST_CODE = 60193;
	/**
	 * Set by onInit only when US English is usable; until then recognized bids are not spoken.
	 */
	private   boolean gotLang = false;
	private TextToSpeech mTts;
	private AlertDialog.Builder alertBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bidform);
		PopulateScreen();
		loginHandler.sLoginStatus = "";
		mTts = new TextToSpeech(this, this);
		alertBuilder = new AlertDialog.Builder(this);

		Button btnSubmitBid = (Button) findViewById(R.id.btnSubmitBid);
		btnSubmitBid.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				try {
					int ix, ix2;
					double dBi, dOf;
					EditText ebxBid = (EditText) findViewById(R.id.ebxBid);
					bidSubmit.sBid = ebxBid.getText().toString();

					// Keeps only the first decimal point by removing the last one until first and
					// last match: "1.2.3" becomes "1.2" + "3" = "1.23".
					ix = bidSubmit.sBid.indexOf('.');
					ix2 = bidSubmit.sBid.lastIndexOf('.');
					while (ix != ix2) {
						bidSubmit.sBid = bidSubmit.sBid.substring(0, ix2) + bidSubmit.sBid.substring(ix2 + 1);
						ix = bidSubmit.sBid.indexOf('.');
						ix2 = bidSubmit.sBid.lastIndexOf('.');
					}

					// Pads or cuts to exactly two decimals without rounding: "12" becomes "12.00",
					// "12." becomes "12.00", "12.5" becomes "12.50", and "12.345" becomes "12.34".
					if (ix < 0) bidSubmit.sBid += ".00";
					else if (bidSubmit.sBid.length() - ix == 1) bidSubmit.sBid += "00";
					else if (bidSubmit.sBid.length() - ix == 2) bidSubmit.sBid += "0";
					else if (bidSubmit.sBid.length() - ix > 2) bidSubmit.sBid = bidSubmit.sBid.substring(0, ix + 3);

					// Empty input has become ".00" by now and fails here because no digit comes
					// before the point.
					if (!bidSubmit.sBid.matches("\\d+\\.\\d{2}")) {
						final AlertDialog alert = alertBuilder.create();
						alert.setMessage("Please enter a valid amount");
						alert.setTitle("Couriers Choice App");

						alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
											// no-op
								}
							});
						alert.show();

						return;
					}

					dBi = Float.parseFloat(bidSubmit.sBid);

					// "0.00" parses to 0 and gets the invalid-amount message; "10000.00" gets the
					// maximum message.
					if (dBi >= 10000 || dBi < 0.00999991) {
						final AlertDialog alert = alertBuilder.create();

						if (dBi < 0.00999991) alert.setMessage("Please enter a valid amount");
						else alert.setMessage("Maximum amount is 9999.99");
						alert.setTitle("Couriers Choice App");

						alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
											// no-op
								}
							});
						alert.show();

						return;
					}

					// Fixed marker set once validation has passed; the catch below overwrites it
					// on any error.
					loginHandler.sLoginStatus = "ididntdoit";

					dOf = 0.0;
					// The ratio check is skipped when no offered price is set. A bid of 25.00
					// against an offer of 10 gives 2.5 and asks for confirmation; 15.00 gives 1.5
					// and goes straight through.
					if (ac1d.dOfferedPrice != 0) dOf = dBi / ac1d.dOfferedPrice;
					if (ac1d.dOfferedPrice != 0 && (dOf > 2 || dOf < 0.5)) {
						// Writes the trimmed text back so the user sees what would be sent; "No"
						// keeps the screen open for editing.
						ebxBid.setText(bidSubmit.sBid);

						final AlertDialog alert = alertBuilder.create();
						if (dOf > 2) {
							alert.setMessage("Your bid is much larger than the Offered Price. ($" + String.format(Locale.US, "%.2f", ac1d.dOfferedPrice) + ") Are you sure you want to send this bid?");
						} else {
							alert.setMessage("Your bid is much smaller than the Offered Price. ($" + String.format(Locale.US, "%.2f", ac1d.dOfferedPrice) + ") Are you sure you want to send this bid?");
						}
						alert.setTitle("Couriers Choice App");

						alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// bidSubmit reads the bid from the static sBid set above, so
									// this screen can finish right after starting it.
									startActivityForResult(new Intent(getApplicationContext(), bidSubmit.class), 0);
									finish();
								}
							});
						alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
										// no-op
								}
							});
						alert.show();
					} else {
						startActivityForResult(new Intent(getApplicationContext(), bidSubmit.class), 0);
						finish();
					}
				} catch (Exception e) {
					loginHandler.sLoginStatus = e.getMessage();
					if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
				}
			}
		});

		Button btnSpeak = (Button) findViewById(R.id.btnSpeak);
		btnSpeak.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				try {
					if (!"google_sdk".equals(Build.PRODUCT)) startVoiceRecognitionActivity();
				} catch (Exception e) {
					loginHandler.sLoginStatus = e.getMessage();
					if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
				}
			}
		});
	}

	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition Demo...");
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only this screen's own recognizer request; the first match is used and also
		// shown unchanged in ebxVTT.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			int ix, ix2;
			EditText ebxBid = (EditText) findViewById(R.id.ebxBid);
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String tmp = matches.get(0);
			EditText ebxVTT = (EditText) findViewById(R.id.ebxVTT);
			ebxVTT.setText(matches.get(0));
			// "and" becomes a point, then everything but digits and points is dropped: "12 and 50"
			// becomes "12 . 50", then "12.50".
			tmp = tmp.replaceAll("and", ".");
			tmp = tmp.replaceAll("[^\\d.]", "");

			ix = tmp.indexOf('.');
			ix2 = tmp.lastIndexOf('.');
			while (ix != ix2) {
				tmp = tmp.substring(0, ix2) + tmp.substring(ix2 + 1);
				ix = tmp.indexOf('.');
				ix2 = tmp.lastIndexOf('.');
			}

			// Same two-decimal rule as the submit path but without validation, so the box can hold
			// ".00" when no digits were heard.
			if (ix < 0) tmp += ".00";
			else if (tmp.length() - ix == 1) tmp += "00";
			else if (tmp.length() - ix == 2) tmp += "0";
			else if (tmp.length() - ix > 2) tmp = tmp.substring(0, ix + 3);

			ebxBid.setText(tmp);
			// QUEUE_FLUSH cuts off anything still being spoken.
			if (gotLang) mTts.speak(tmp, TextToSpeech.QUEUE_FLUSH, null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void PopulateScreen() {
		try {
			EditText ebxBid = (EditText) findViewById(R.id.ebxBid);
			ebxBid.setText("");
		}
		catch (Exception e) {
			loginHandler.sLoginStatus = e.getMessage();
			if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
		}
	}

    /**
     * Callback for the engine created in onCreate; on any failure gotLang stays false and a status
     * text is recorded.
     */
    public void onInit(int status) {        
        if (status == TextToSpeech.SUCCESS) {
            int result = mTts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				gotLang = false;
                loginHandler.sLoginStatus = "Language is not available.";
            } else {
				gotLang = true;
             }
        } else {
			loginHandler.sLoginStatus = "Could not initialize TextToSpeech.";
        }
    }
 
    @Override
    public void onDestroy() {
        // Stops and releases the speech engine when the screen is destroyed.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }
}
