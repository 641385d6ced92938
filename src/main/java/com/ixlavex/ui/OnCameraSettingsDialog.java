/*
 * Shows a list of on-camera actions for the camera picked by the "cameranumber" argument and runs
 * the one the user taps. onCreateDialog fills cmds through buildCommandList and turns each entry
 * into a list label at the same position. A tap hands that cmds entry to performCommand, which
 * sends a URL command, sets flip or mirror on the camera, or opens a reboot confirmation first.
 * The camera and activity fields are set in onCreateDialog, and every later method reads them.
 */
package com.ixlavex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.oncamerasettings.OnCameraCommand;
import com.ixlavex.oncamerasettings.PTZCommand;
import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class OnCameraSettingsDialog extends SherlockDialogFragment {
	private IPCamera camera = null;
	private WeakReference<FragmentActivity> _activity = null;
	/**
	 * Holds OnCameraCommand and PTZCommand objects; their order matches the dialog item positions,
	 * so the tapped index maps straight back to its command.
	 */
	private ArrayList<Object> cmds = new ArrayList<Object>();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		final int number = args.getInt("cameranumber");

		camera = IPCameraApplication.cameraList.getCamera(number);
		_activity = new WeakReference<FragmentActivity>(getActivity());

		String title = camera.getLabel() + " - " + camera.getMake() + " " + camera.getModel();

		buildCommandList();
		// Sized to cmds so label ctr always belongs to cmds.get(ctr); an entry of any other type
		// would leave a null label.
		CharSequence[] commands = new CharSequence[cmds.size()];

		for (int ctr=0; ctr < cmds.size(); ctr++) {
			Object cmd = cmds.get(ctr);
			if (cmd instanceof OnCameraCommand) {
				OnCameraCommand urlCmd = (OnCameraCommand)cmd;
				commands[ctr] = urlCmd.getLabel();
			} else if (cmd instanceof PTZCommand) {
				PTZCommand ptzCommand = (PTZCommand)cmd;
				commands[ctr] = ptzCommand.getLabel();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).
				setTitle(title).setCancelable(true).
				setItems(commands, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						performCommand(cmds.get(item));
						dialog.dismiss();
					}
				});
		// With no supported commands the item list is empty, so this text is shown in its place.
		if (commands.length == 0) {
			builder.setMessage("On-camera settings are not available for this device.");
		}
		AlertDialog dialog = builder.create();
		return dialog;
	}

	private void rebootCamera() {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity.get());
		builder.setTitle(getString(R.string.reboot_device));

		// Not cancelable, so the user must answer yes or no.
		builder.setMessage(getString(R.string.messageRebootConfirm))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The reboot URL is sent only from this button, never directly from
					// performCommand.
					camera.sendPTZCommand(camera.getPTZCommand(PTZ.REBOOT), _activity.get());
					dialog.cancel();
				}
		       })
		       .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
		       });
		AlertDialog rebootConfirmDialog = builder.create();
		rebootConfirmDialog.show();
	}

	/**
	 * Perform an on-camera command.
	 * @param cmdObject the command to perform.
	 * @return true if the command was handled.
	 */
	private boolean performCommand(Object cmdObject) {
		boolean result;

		// In the free version nothing is sent to the camera and false is returned.
		if (IPCameraApplication.isFreeVersion()) {
			IPCameraApplication.showPaidFeatureMessage(_activity.get());
			result = false;
		} else {
			if (cmdObject instanceof OnCameraCommand) {
				OnCameraCommand urlCmd = (OnCameraCommand)cmdObject;
				// Perform custom camera command
				URLCommand cmd = urlCmd.getCommand();

				// The tokenized text is written back into the URLCommand from getCommand before it
				// is sent.
				String custom = camera.getTokenizedString(cmd.getCmd());
				cmd.setCmd(custom);
				camera.sendPTZCommand(cmd, _activity.get());
				result = true;
			} else if (cmdObject instanceof PTZCommand) {
				PTZCommand ptzCmd = (PTZCommand)cmdObject;
				// Fetched once and shared by the IR on and IR off cases.
				URLCommand manualIR = camera.getPTZCommand(PTZ.INFRARED_MANUAL);

				switch (ptzCmd.getCommand()) {
					// IR on and off send the manual IR URL when the camera has one, then break and
					// still reach the generic send below with their own URL.
					case INFRARED_ON:
						if (manualIR != null) camera.sendPTZCommand(manualIR, _activity.get());
						break;

					case INFRARED_OFF:
						if (manualIR != null) camera.sendPTZCommand(manualIR, _activity.get());
						break;

					// Flip and mirror go through the camera's setters and return early, skipping
					// the generic send.
					case FLIP_ON:
						camera.setVideoFlipped(true, _activity.get());
						return true;

					case FLIP_OFF:
						camera.setVideoFlipped(false, _activity.get());
						return true;

					case MIRROR_ON:
						camera.setVideoMirrored(true, _activity.get());
						return true;

					case MIRROR_OFF:
						camera.setVideoMirrored(false, _activity.get());
						return true;

					// Returns before any send; the request goes out only after confirmation.
					case REBOOT:
						rebootCamera();
						return true;

					// Motion, relay and IR auto reach the generic send.
					default:
						break;
				}

				// Perform normal PTZ command
				camera.sendPTZCommand(camera.getPTZCommand(ptzCmd.getCommand()), _activity.get());
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Build a new list of commands to display in the dialog which is useful
	 * for this particular camera from all the available camera commands.
	 */
	private void buildCommandList() {
		// Call order fixes item order, and each item appears only if the camera has a URL for it;
		// a camera with only MOTION_ON and FLIP_ON URLs shows "Motion Detection On" then "Flip
		// On".
		addItemForPTZCommand(PTZ.REBOOT, "Reboot");
		addItemForPTZCommand(PTZ.MOTION_ON, "Motion Detection On");
		addItemForPTZCommand(PTZ.MOTION_OFF, "Motion Detection Off");
		addItemForPTZCommand(PTZ.RELAY_ON, "Relay On");
		addItemForPTZCommand(PTZ.RELAY_OFF, "Relay Off");
		addItemForPTZCommand(PTZ.MIRROR_ON, "Mirror On");
		addItemForPTZCommand(PTZ.MIRROR_OFF, "Mirror Off");
		addItemForPTZCommand(PTZ.FLIP_ON, "Flip On");
		addItemForPTZCommand(PTZ.FLIP_OFF, "Flip Off");

		addItemForPTZCommand(PTZ.INFRARED_AUTO, "IR - Auto");
		addItemForPTZCommand(PTZ.INFRARED_ON, "IR On");
		addItemForPTZCommand(PTZ.INFRARED_OFF, "IR Off");

		// Add custom commands
		HashMap<String, URLCommand> customCommands = camera.getCustomCommands();
		if (customCommands.size() > 0) {
			// Sorted by key in natural String order, so custom commands follow the built-in items
			// alphabetically, with uppercase before lowercase; the key doubles as the label.
			TreeMap<String, URLCommand> sortedCommands = new TreeMap<String, URLCommand>(customCommands);

			for (String key : sortedCommands.keySet()) {
				OnCameraCommand customCmd = new OnCameraCommand(key, sortedCommands.get(key));
				cmds.add(customCmd);
			}
		}

	}

	/**
	 * Add an item to the commands list if the command is available
	 * for the camera.
	 * @param cmd PTZ command
	 * @param label text shown for the command in the dialog
	 */
	private void addItemForPTZCommand(PTZ cmd, String label) {
		// A null URL means the camera lacks this command, so no item is added.
		if (camera.getPTZCommand(cmd) != null) {
			PTZCommand ptzCmd = new PTZCommand(label, cmd);
			cmds.add(ptzCmd);
		}
	}
}
