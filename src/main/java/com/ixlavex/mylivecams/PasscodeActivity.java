/*
 * Shows a four-digit PIN pad that either checks the entered PIN against the stored launch_passcode
 * preference or, when started with the assignPasscode extra, asks for a new PIN twice and stores
 * it. Button clicks fill the four fields left to right through onClick. The fourth digit calls
 * validateEntry, which compares, saves or rejects the entry. The activity then ends through
 * finish(boolean), whose result code carries the PIN as a number on success.
 */
package com.ixlavex.mylivecams;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

public class PasscodeActivity extends SherlockActivity implements View.OnClickListener
{
	/**
	 * Index of the next field to fill, 0 to 3; it stays at 3 when the fourth digit is typed, and
	 * validateEntry resets it to 0 before the confirmation entry.
	 */
	private int currentField = 0;
	private TextView pinCode[] = new TextView[4];
	private TextView label = null;
	/**
	 * Counts completed four-digit entries; the first goes to firstPin, later ones to secondPin.
	 */
	private int passcodeTries = 0;
	private boolean assignPasscode = false;
	private String firstPin = null;
	private String secondPin = null;
	private String desiredPin = null; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);
		    
		SharedPreferences settings = IPCameraApplication.getSharedPreferences();
		
		if (getIntent().getExtras() != null)
		{
			assignPasscode = getIntent().getExtras().getBoolean("assignPasscode");
		}
		
		desiredPin = settings.getString("launch_passcode", "");
		
		pinCode[0] = (TextView) findViewById(R.id.pinCode1);
		pinCode[1] = (TextView) findViewById(R.id.pinCode2);
		pinCode[2] = (TextView) findViewById(R.id.pinCode3);
		pinCode[3] = (TextView) findViewById(R.id.pinCode4);
		label = (TextView) findViewById(R.id.textView1);
		
		if (assignPasscode)
		{
			label.setText(getResources().getString(R.string.assign_pin));
		}
		else
		{
			label.setText(getResources().getString(R.string.enter_pin));
		}
		
		handleClicks(R.id.pinbutton0);
		handleClicks(R.id.pinbutton1);
		handleClicks(R.id.pinbutton2);
		handleClicks(R.id.pinbutton3);
		handleClicks(R.id.pinbutton4);
		handleClicks(R.id.pinbutton5);
		handleClicks(R.id.pinbutton6);
		handleClicks(R.id.pinbutton7);
		handleClicks(R.id.pinbutton8);
		handleClicks(R.id.pinbutton9);
		handleClicks(R.id.pinbuttonX);
		handleClicks(R.id.pinbuttondelete);

		setTitle(getResources().getString(R.string.app_name) + " - "+ getResources().getString(R.string.title_activity_passcode));
	}

	@Override
	public void onBackPressed()
	{
		// disable back key
	}
	private void handleClicks(int id)
	{
		Button b = (Button) findViewById(id);
		// Buttons missing from the layout are skipped rather than failing.
		if (b != null)
		{
			b.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View v)
	{
		if (v instanceof Button)
		{
			Button b = (Button) v;
			String buttonText = b.getText().toString();
			// Buttons are told apart by label, so every button other than "<" and the X button is
			// taken as a digit whose label is written into the current field.
			if (buttonText.equals("<"))
			{
				if (currentField >= 1)
				{
					pinCode[currentField - 1].setText("");
					currentField--;
				}
				else if (assignPasscode)
				{
					// Deleting with no digits entered while assigning clears the stored passcode
					// and closes without setting a result.
					SharedPreferences settings = IPCameraApplication.getSharedPreferences();
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("launch_passcode", "");
					editor.commit();
					finish();
				}
			}
			else if (v == (findViewById(R.id.pinbuttonX)))
			{
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				pinCode[currentField].setText(buttonText);
				if (currentField < 3)
				{
					currentField++;
				}
				else
				{
					validateEntry();
				}
			} // end else
		} // end if Button
	}
	private String getPin()
	{
		String pin = "";
		for (int ctr = 0; ctr < 4; ctr++)
		{
			pin = pin.concat(pinCode[ctr].getText().toString());
		}
		return pin;
	}
	private void clearPinFields()
	{
		for (int ctr = 0; ctr < 4; ctr++)
		{
			pinCode[ctr].setText("");
		}
	}
	private void finish(boolean success)
	{
		// On success the result code is the first PIN parsed as an integer, so "0420" gives 420;
		// failure gives RESULT_OK, the same code the X button sends.
		setResult(success ? Integer.valueOf(firstPin) : RESULT_OK );
		finish();
	}
	private void goHome()
	{
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	public void validateEntry()
	{
		String thePin = getPin();
		
		passcodeTries++;
		
		if (passcodeTries == 1)
		{
			firstPin = thePin;
		}
		else
		{
			secondPin = thePin;
		}
		
		if (assignPasscode)
		{
			// In assign mode the first entry only clears the fields and asks for confirmation; a
			// second entry that differs from the first falls through to the failure toast below.
			if (passcodeTries == 1)
			{
				clearPinFields();
				label.setText(getResources().getString(R.string.verify_pin));
				currentField = 0;
				return;
			}
			else if (firstPin.equals(secondPin))
			{
				SharedPreferences settings = IPCameraApplication.getSharedPreferences();
				SharedPreferences.Editor p = settings.edit();
				p.putString("launch_passcode", firstPin);
				p.commit();
				finish(true);
				return;
			}
		}
		else
		{
			// we are verifying for startup
			if (firstPin.equals(desiredPin))
			{
				finish(true);
				return;
			}
			
			// if they failed PIN, let's not let them in
			goHome(); 
		}
		
		// If we got here, they failed PIN, oops
		IPCameraApplication.showToastWithGravity(Toast.makeText(this, getResources().getString(R.string.failed_pin), Toast.LENGTH_SHORT),
																Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		finish(false);
	}

}
