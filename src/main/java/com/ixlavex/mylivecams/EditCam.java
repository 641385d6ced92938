/*
 * Provides the screen for creating, duplicating or editing one IP camera entry. In onCreate, the
 * intent extras or the saved state choose the camera object; loadFieldsFromCamera copies that
 * object into the widgets, and prepFieldsForProfile shows or hides rows and adds custom-field rows
 * for the selected make and model. The make and model spinner listeners rerun that layout step
 * when the selection changes. The Save menu item runs saveCamera, which checks the input, copies
 * it back into the camera, and builds a fresh profile from the camera's JSON. That profile is then
 * added to the application's camera list or replaces an entry in it. onSaveInstanceState writes
 * the keys that onCreate reads back after the activity is recreated.
 */
package com.ixlavex.mylivecams;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixlavex.cameraprofiles.Foscam891x;
import com.ixlavex.cameraprofiles.Foscam9821;
import com.ixlavex.cameraprofiles.IPCameraFactory;
import com.ixlavex.media.ImageOrientationEnum;
import com.ixlavex.utils.CustomCameraData;
import com.ixlavex.utils.IPCamera;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class EditCam extends SherlockActivity {

	/**
	 * Camera being edited: a new Foscam891x for a new entry, a copy from IPCameraFactory.duplicate
	 * for a duplicate, or the object the master list returns for an edit. saveCamera writes the
	 * widget values into it.
	 */
	private IPCamera cam;

	/**
	 * True for both new and duplicated cameras, so saveCamera adds a list entry; false means
	 * saveCamera replaces the entry at cameraNumber.
	 */
	private boolean _newCam = false;

	private EditText ip;
	private EditText url;
	private EditText port;
	private EditText channel;
	private EditText refreshrate;
	private EditText login;
	private EditText pass;
	private EditText label;
	private Spinner model;
	private Spinner make;
	private Spinner protocol;
	private Spinner orientation;

	private ToggleButton invertPan;
	private ToggleButton invertTilt;
	private ToggleButton invertZoom;

	private ToggleButton showpasswordCB;
	private ToggleButton enabledCB;

	/**
	 * -1 marks a new camera. Otherwise it is a master-list index: the entry to replace when
	 * editing, or the source entry when duplicating.
	 */
	private int cameraNumber = -1;

	/**
	 * Table holding the fixed rows. prepFieldsForProfile appends the generated custom-data rows to
	 * it.
	 */
	private TableLayout cameraDetails;

	/**
	 * Always this activity, kept so the anonymous listeners and helper methods can call
	 * findViewById and setResult.
	 */
	private Activity activity;

	/**
	 * The order of these labels must match the integer values of ImageOrientationEnum.
	 * selectOrientation uses getOrientation() as the list position, and saveCamera turns the
	 * selected position back with fromInteger.
	 */
	private void populateOrientations() {
		ArrayList<String> data = new ArrayList<String>(Arrays.asList("Normal",
				"Flip", "Mirror", "Flip + Mirror","Rotate 90","Rotate 270"));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orientation.setAdapter(dataAdapter);
		dataAdapter.notifyDataSetChanged();
	}

	private void populateProtocols() {
		ArrayList<String> data = new ArrayList<String>(Arrays.asList("http",
				"https"));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		protocol.setAdapter(dataAdapter);
		dataAdapter.notifyDataSetChanged();
	}

	/**
	 * The make list must be set before selectMake runs, because selection looks up the make's
	 * position in this adapter.
	 */
	private void populateMakes() {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				IPCameraFactory.getMakes());
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		make.setAdapter(dataAdapter);
		dataAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the model adapter with the models for the given make. This is called again whenever
	 * the make changes, so the model list always follows the make spinner.
	 */
	private void populateModels(String theMake) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				IPCameraFactory.getModelsForMake(theMake));
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		model.setAdapter(dataAdapter);
		dataAdapter.notifyDataSetChanged();
	}

	private void selectOrientation(ImageOrientationEnum theOrientation) {
		int position = theOrientation.getOrientation();
		// The false argument sets the position without animating the spinner. Each select method
		// below does the same.
		orientation.setSelection(position, false);
	}

	/**
	 * Finds the protocol string's position in the adapter that populateProtocols set, so that
	 * method must run first. The same holds for selectMake and selectModel with their populate
	 * methods.
	 */
	private void selectProtocol(String theProtocol) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) protocol
				.getAdapter();
		int position = adapter.getPosition(theProtocol);
		protocol.setSelection(position, false);
	}

	private void selectMake(String theMake) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) make.getAdapter();
		int position = adapter.getPosition(theMake);
		make.setSelection(position, false);
	}

	private void selectModel(String theModel) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) model
				.getAdapter();
		int position = adapter.getPosition(theModel);
		model.setSelection(position, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_cam);
		IPCameraApplication.lockOrientationIfNeeded(this);
		activity = this;

		label = (EditText) findViewById(R.id.camera_label);
		login = (EditText) findViewById(R.id.camera_username);
		pass = (EditText) findViewById(R.id.camera_password);
		ip = (EditText) findViewById(R.id.camera_host);
		url = (EditText) findViewById(R.id.camera_url);
		port = (EditText) findViewById(R.id.camera_httpport);
		model = (Spinner) findViewById(R.id.camera_model_spinner);
		make = (Spinner) findViewById(R.id.camera_make_spinner);
		orientation = (Spinner) findViewById(R.id.orientation_spinner);
		channel = (EditText) findViewById(R.id.camera_channel);
		refreshrate = (EditText) findViewById(R.id.camera_refreshrate);
		cameraDetails = (TableLayout) findViewById(R.id.CameraDetails);

		protocol = (Spinner) findViewById(R.id.protocol_spinner);

		showpasswordCB = (ToggleButton) findViewById(R.id.showpasswordCheckBox);
		showpasswordCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A checked toggle shows the password as plain text; an unchecked toggle
						// masks it with the text-plus-password input type.
						pass.setInputType(isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
								: (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
					}
				});

		enabledCB = (ToggleButton) findViewById(R.id.enabledCheckBox);
		invertPan = (ToggleButton) findViewById(R.id.invertPanCheckBox);
		invertTilt = (ToggleButton) findViewById(R.id.invertTiltCheckBox);
		invertZoom = (ToggleButton) findViewById(R.id.invertZoomCheckBox);

		boolean isDuplicate = false;
		// A fresh launch reads the camera index from the intent extras. A recreation reads it from
		// the bundle written by onSaveInstanceState.
		if (savedInstanceState == null) {
			// not resuming so get cam id from extras
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				if (extras.containsKey("CameraIndex")) {
					cameraNumber = extras.getInt("CameraIndex");
				}
				// This key is checked second, so if both keys are present the duplicate index wins
				// and isDuplicate becomes true.
				if (extras.containsKey("DuplicateCameraIndex")) {
					isDuplicate = true;

					cameraNumber = extras.getInt("DuplicateCameraIndex");
				}
			}
		} else {
			if (savedInstanceState.containsKey("cameraIndex")) {
				cameraNumber = savedInstanceState.getInt("cameraIndex");
				isDuplicate = savedInstanceState.getBoolean("isDuplicate");
			}
		}

		// Builds the edit target. Example: DuplicateCameraIndex 3 copies camera 3 and sets
		// _newCam, so saving adds a new entry. CameraIndex 3 edits camera 3 in place. No index
		// creates a fresh Foscam891x.
		if (cameraNumber == -1) {
			// -1 = new cam
			cam = new Foscam891x();
			_newCam = true;
		} else {
			if (isDuplicate) {
				IPCamera dupCam = IPCameraApplication.getMasterList().getCamera(
						cameraNumber);
				cam = IPCameraFactory.duplicate(dupCam);
				_newCam = true;
			} else {
				cam = IPCameraApplication.getMasterList().getCamera(cameraNumber);
				_newCam = false;
			}
		}

		if (cam != null) {
			loadFieldsFromCamera();

			// After recreation, the saved make, model and orientation override the camera's own
			// values. The model list is rebuilt for the restored make so that the saved model name
			// can be found in it.
			if (savedInstanceState != null) {
				if (savedInstanceState.containsKey("make")) {
					String make = savedInstanceState.getString("make");
					selectMake(make);
					populateModels(make);
				}
				if (savedInstanceState.containsKey("model")) {
					String model = savedInstanceState.getString("model");
					selectModel(model);
				}
				if (savedInstanceState.containsKey("orientation")) {
					int orient = savedInstanceState.getInt("orientation");
					orientation.setSelection(orient);
				}
			}

			// Runs after any restored selection, so rows and custom fields match the spinners as
			// shown.
			prepFieldsForProfile();

		}

		// Listeners are attached only after the initial selections are made. Changing the make
		// rebuilds the model list and moves the model back to its first entry.
		make.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String newMake = parent.getItemAtPosition(position).toString();
				populateModels(newMake);
				model.setSelection(0, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Nothing
			}
		});

		model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Removes every custom-data row from the previous model before
				// prepFieldsForProfile builds the rows for the new model.
				ArrayList<View> customRows = getViewsByTag(cameraDetails,"customData");
				for (View customRow : customRows) {
					cameraDetails.removeView(customRow);
				}
				prepFieldsForProfile();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Nothing
			}
		});

		protocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		ImageButton refreshrate_help = (ImageButton) findViewById(R.id.refreshrate_help_button);
		refreshrate_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelpDialog(R.string.camera_refreshrate_summary,
						"Refresh Rate");
			}
		});

		ImageButton protocol_help = (ImageButton) findViewById(R.id.protocol_help_button);
		protocol_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHelpDialog(R.string.camera_protocol_summary, "Protocol");
			}
		});

		enabledCB.requestFocus();
	}

	/**
	 * Copies each camera property into its widget, then fills the spinners and selects the
	 * camera's make, model, orientation and protocol. Each spinner is populated before its
	 * selection is made.
	 */
	private void loadFieldsFromCamera() {
		label.setText(cam.getLabel());

		login.setText(cam.getUsername());
		pass.setText(cam.getPassword());

		// URL-based cameras keep their stream URL in the same property as the host. It goes into
		// the url field or the host field, and saveCamera reads it back from whichever row is
		// visible.
		if (cam.isURLBased()) {
			url.setText(cam.getIp());
		} else {
			ip.setText(cam.getIp());
		}
		port.setText("" + cam.getPort());
		enabledCB.setChecked(cam.isEnabled());

		// The password always opens masked, whatever the toggle state was.
		showpasswordCB.setChecked(false);
		invertPan.setChecked(cam.isReversePan());
		invertTilt.setChecked(cam.isReverseTilt());
		invertZoom.setChecked(cam.isReverseZoom());
		channel.setText("" + cam.getChannel());
		refreshrate.setText("" + cam.getRefreshrate());

		populateMakes();
		populateModels(cam.getMake());
		populateOrientations();
		populateProtocols();

		selectMake(cam.getMake());
		selectModel(cam.getModel());
		selectOrientation(cam.getOrientation());
		selectProtocol(cam.getProtocol());
	}

	/**
	 * The dialog has no buttons; it shows the string resource under the given title and is closed
	 * by the usual dismiss actions.
	 */
	private void showHelpDialog(int msgid, String title) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle(title);

		alertDialog.setMessage(getResources().getString(msgid));

		alertDialog.show();
	}

	/**
	 * Only a message and an OK button that closes the dialog. The caller moves focus to the field
	 * that needs fixing.
	 */
	private void showDataError(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle("Error");

		// Setting Dialog Message
		alertDialog.setMessage(msg);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Checks the form, writes the values into cam, and stores the rebuilt profile in the camera
	 * list. It returns true only when the add or replace call reports success. Any failed check
	 * shows an error and returns false with nothing changed.
	 */
	private boolean saveCamera() {
		// Save camera data back to the cam
		boolean _enabled = enabledCB.isChecked();
		boolean _reversePan = invertPan.isChecked();
		boolean _reverseTilt = invertTilt.isChecked();
		boolean _reverseZoom = invertZoom.isChecked();

		// Whether the camera is URL-based comes from whether prepFieldsForProfile left the URL row
		// visible, not from cam itself.
		View urlRow = activity.findViewById(R.id.url_row);
		boolean isURLBased = false;
		if (urlRow != null && urlRow.getVisibility() == View.VISIBLE) {
			isURLBased = true;
		}

		String _host = ip.getText().toString().trim();
		if (isURLBased) {
			_host = url.getText().toString().trim();
		}
		String _label = label.getText().toString().trim();
		String _port = port.getText().toString().trim();
		String _refreshrate = refreshrate.getText().toString().trim();
		String _channel = channel.getText().toString().trim();
		String _user = login.getText().toString().trim();
		String _pwd = pass.getText().toString().trim();

		// Each spinner value is read through its adapter at the selected position, so it is the
		// exact string that was put in the list.
		String _make = (String) make.getAdapter().getItem(make.getSelectedItemPosition());
		String _model = (String) model.getAdapter().getItem(model.getSelectedItemPosition());
		String _protocol = (String) protocol.getAdapter().getItem(protocol.getSelectedItemPosition());
		ImageOrientationEnum _orientation = ImageOrientationEnum.fromInteger(orientation.getSelectedItemPosition());
		boolean saved = false;

		// Checks run in this order: label, then port, then host or URL. Only the first empty field
		// is reported and given focus.
		if (_label == null || _label.length() == 0) {
			showDataError("You must specify a label for the camera.");
			label.setFocusableInTouchMode(true);
			label.requestFocus();
		} else if (_port == null || _port.length() == 0) {
			showDataError("You must specify a port for the camera.");
			port.setFocusableInTouchMode(true);
			port.requestFocus();
		} else if (_host == null || _host.length() == 0) {
			if (isURLBased) {
				showDataError("You must specify a url for the video stream.");
				url.setFocusableInTouchMode(true);
				url.requestFocus();
			} else {
				showDataError("You must specify a hostname or IP address for the camera.");
				ip.setFocusableInTouchMode(true);
				ip.requestFocus();
			}
		} else {
			// Save edited camera to the camera list
			cam.setEnabled(_enabled);
			cam.setMake(_make);
			cam.setModel(_model);
			cam.setLabel(_label);
			cam.setIp(_host);
			// Text that does not parse falls back to a default. For example, a port of "abc"
			// becomes 80, a blank or non-numeric channel becomes 1, and a bad refresh rate becomes
			// 2000.
			try {
				cam.setPort(Integer.valueOf(_port));
			} catch (NumberFormatException nfe) {
				cam.setPort(80);
			}
			cam.setUsername(_user);
			cam.setPassword(_pwd);
			cam.setOrientation(_orientation);

			cam.setReversePan(_reversePan);
			cam.setReverseTilt(_reverseTilt);
			cam.setReverseZoom(_reverseZoom);
			try {
				cam.setChannel(Integer.valueOf(_channel));
			} catch (NumberFormatException nfe) {
				cam.setChannel(1);
			}

			try {
				cam.setRefreshrate(Integer.valueOf(_refreshrate));
			} catch (NumberFormatException nfe) {
				cam.setRefreshrate(2000);
			}
			cam.setProtocol(_protocol);

			// The list receives a new object built from cam's JSON, not cam itself. The custom
			// fields shown are that profile's, so their values are written into it.
			IPCamera newProfile = IPCameraFactory.profileForIPCamera(cam
					.getJSON());

			// Each custom entry is matched by its token to the EditText tagged with that token.
			// Entries with no matching field keep the profile's value.
			HashMap<String, CustomCameraData> customData = newProfile.getCustomCameraData();
			if (customData.size() > 0) {
				for (CustomCameraData data : customData.values()) {

					String token = data.getToken();
					EditText customField = (EditText) cameraDetails
							.findViewWithTag(token);
					if (customField != null) {
						data.setValue(customField.getText().toString());
					}
				}
			}

			// The list is marked dirty before the add or replace call.
			IPCameraApplication.cameraList.setDirtyFlag();
			if (_newCam == true) {
				saved = IPCameraApplication.addNewCamera(newProfile);
			} else {
				saved = IPCameraApplication.replaceCamera(cameraNumber,
						newProfile);
			}
		}
		return saved;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_camerasettings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// The activity closes with RESULT_OK only when saving succeeds. After a failed check it
		// stays open so the error dialog and the focused field can be used.
		case (R.id.save): {
			boolean saved = saveCamera();
			if (saved) {
				activity.setResult(Activity.RESULT_OK);
				this.finish();
			}
			handled = true;
			break;
		}
		case (R.id.cancel): {
			activity.setResult(Activity.RESULT_CANCELED);
			this.finish();
			handled = true;
			break;
		}
		case (R.id.help): {
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			handled = true;
			break;
		}
		default: {
			handled = super.onOptionsItemSelected(item);
			break;
		}
		}
		return handled;
	}

	/**
	 * Searches depth-first. A matching view's own matching descendants are added before it, and
	 * the tag is compared with equals, so only a String tag equal to the given one matches.
	 */
	private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
		ArrayList<View> views = new ArrayList<View>();
		final int childCount = root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				views.addAll(getViewsByTag((ViewGroup) child, tag));
			}

			final Object tagObj = child.getTag();
			if (tagObj != null && tagObj.equals(tag)) {
				views.add(child);
			}

		}
		return views;
	}

	/**
	 * A false condition uses GONE, so the hidden row takes no space. A row id missing from the
	 * layout is ignored.
	 */
	protected void setRowVisibleIf(int rowID, boolean condition) {
		View row = activity.findViewById(rowID);
		if (row != null) {
			row.setVisibility(condition ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Adjusts the form for the make and model currently selected in the spinners. It reads the
	 * spinners rather than cam, so it shows the chosen profile even before saving.
	 */
	protected void prepFieldsForProfile() {
		String _make = (String) make.getAdapter().getItem(make.getSelectedItemPosition());
		String _model = (String) model.getAdapter().getItem(model.getSelectedItemPosition());

		IPCamera profile = IPCameraFactory.profileForMakeModel(_make, _model);

		View channelRow = activity.findViewById(R.id.addCamera_channel);
		View urlRow = activity.findViewById(R.id.url_row);

		// The visibility must be set before it is read back below for the focus order.
		setRowVisibleIf(R.id.addCamera_channel, profile.isMultiChannel());

		boolean isURLBased = profile.isURLBased();
		setRowVisibleIf(R.id.url_row, isURLBased);
		setRowVisibleIf(R.id.host_row, !isURLBased);
		setRowVisibleIf(R.id.httpport_row, !isURLBased);

		// When the selected profile is the same class as cam, cam's own custom values are shown.
		// When the class differs, a fresh profile's populated defaults are shown instead.
		HashMap<String, CustomCameraData> customData = cam.getCustomCameraData();
		if (cam.getClass() != profile.getClass()) {
			profile.populateCustomData();
			customData = profile.getCustomCameraData();
		}

		// Keeps keyboard navigation past hidden rows. Port moves to the channel field when it is
		// visible, otherwise to the username. The model spinner moves to the username for URL
		// cameras, otherwise to the host.
		boolean isChannelVisible = (channelRow.getVisibility() == View.VISIBLE);
		port.setNextFocusDownId(isChannelVisible ? R.id.camera_channel : R.id.camera_username);

		boolean isUrlRowVisible = (urlRow.getVisibility() == View.VISIBLE);
		model.setNextFocusDownId(isUrlRowVisible ? R.id.camera_username : R.id.camera_host);

		if (customData.size() > 0) {
			ViewParent parent = null;

			for (CustomCameraData data : customData.values()) {

				// A field already tagged with this token only needs its row shown again. The loop
				// climbs parents until it reaches the enclosing TableRow, so the tagged view must
				// sit inside one.
				View v = cameraDetails.findViewWithTag(data.getToken());

				if (v != null) {
					parent = v.getParent();

					while (!(parent instanceof TableRow)) {
						parent = parent.getParent();
					}

					TableRow row = (TableRow) parent;
					row.setVisibility(View.VISIBLE);
				} else {

					// Builds a row of a label and a FrameLayout around an EditText tagged with the
					// token. The row's own tag, customData, is what the model listener uses to
					// find and remove it.
					TableRow tr = new TableRow(this);

					tr.setTag("customData");
					TextView tv = new TextView(this);
					tv.setText(data.getLabel());
					tv.setId((int) System.currentTimeMillis());
					tv.setTextAppearance(this, R.style.addcamera_label);
					tv.setGravity(Gravity.RIGHT);

					TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER_VERTICAL;
					tv.setLayoutParams(lp);
					tr.addView(tv);

					FrameLayout frameLayout = new FrameLayout(this);
					frameLayout.setId((int) System.currentTimeMillis());

					lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER_VERTICAL;
					frameLayout.setLayoutParams(lp);

					EditText editTxt = new EditText(this);
					editTxt.setId((int) System.currentTimeMillis());
					editTxt.setSingleLine();
					// A type of "string", compared without case, gives a text field; every other
					// type gives a decimal number field.
					if (data.getType().equalsIgnoreCase("string")) {
						editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
					} else {
						editTxt.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					editTxt.setGravity(Gravity.LEFT);
					editTxt.setMaxWidth(450);
					editTxt.setText(data.getValue());
					editTxt.setTag(data.getToken());

					lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
					editTxt.setLayoutParams(lp);
					frameLayout.addView(editTxt);
					tr.addView(frameLayout);
					// For models that Foscam9821 reports as V2-compatible, the media-port row is
					// built but never added to the table.
					if (data.getToken().equalsIgnoreCase("mediaport") && Foscam9821.isFoscamV2Compatible(_model)) {
						IPCameraApplication.debugLog("EditCam", "Ignoring media port field for V2 camera");
					} else {
						cameraDetails.addView(tr);
					}
				}
				// If a media-port field already exists for a V2-compatible model, its row becomes
				// INVISIBLE. Unlike GONE, INVISIBLE keeps the row's space in the layout.
				if (Foscam9821.isFoscamV2Compatible(_model) && data.getToken().equalsIgnoreCase("mediaport")) {
					View vw = cameraDetails.findViewWithTag(data.getToken());
					if (vw != null) {
						parent = vw.getParent();

						while (!(parent instanceof TableRow)) {
							parent = parent.getParent();
						}

						TableRow row = (TableRow) parent;
						row.setVisibility(View.INVISIBLE);
					}
				}

			}
		}
	}

	/**
	 * Compares the selected model name, without case, against two fixed model names.
	 */
	boolean isFoscamV2Compatible() {
		String _model = (String) model.getAdapter().getItem(model.getSelectedItemPosition());
		return (_model.equalsIgnoreCase("9821W V2") || _model.equalsIgnoreCase("9831W"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String _make = (String) make.getAdapter().getItem(make.getSelectedItemPosition());
		String _model = (String) model.getAdapter().getItem(model.getSelectedItemPosition());

		// Make and model are saved as names and orientation as a position. onCreate uses these to
		// restore the selections after the camera is rebuilt.
		outState.putString("make", _make);
		outState.putString("model", _model);
		outState.putInt("orientation", orientation.getSelectedItemPosition());
		outState.putInt("cameraIndex", cameraNumber);
		// Without it a recreated duplicate would edit, and overwrite, the camera it copies.
		outState.putBoolean("isDuplicate", _newCam && cameraNumber != -1);

		IPCameraApplication.debugLog("EditCam", "Saved instance data (" +
				_make + "," + _model + "," + Integer.toString(orientation.getSelectedItemPosition()) + ")");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics tracking that onStop ends, once per visible period of the activity.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
