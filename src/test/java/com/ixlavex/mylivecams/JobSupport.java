package com.ixlavex.mylivecams;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixlavex.cameraprofiles.Foscam891x;
import com.ixlavex.cameraprofiles.IPCameraFactory;
import com.ixlavex.media.ImageOrientationEnum;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.widgets.CameraView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInCamera;

/**
 * Test helpers shared by the job tests and the start: storing a camera as EditCam does, running
 * the main looper while the app's network threads work in real time, and the steps between the
 * start screen and Manage Cameras; the stand-in cameras and activities a test starts here end with
 * closeAll.
 */
public final class JobSupport {

	private static final List<ActivityController<?>> launched = new ArrayList<ActivityController<?>>();
	private static final List<StandInCamera> standIns = new ArrayList<StandInCamera>();

	private JobSupport() {
	}

	/**
	 * Builds and sets up the activity as Android starts it; closeAll ends it after the test.
	 */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
		return launch(type, null);
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		launched.add(controller);
		return controller;
	}

	/** Starts a stand-in camera on this machine (user null: no login); closeAll stops it. */
	public static StandInCamera startStandIn(String user, String password, boolean digest) throws IOException {
		StandInCamera standIn = StandInCamera.start(0, 0, user, password, digest);
		standIns.add(standIn);
		return standIn;
	}

	/**
	 * Ends every activity launch started, newest first, so that no camera thread of one test
	 * works on into the next; then stops the stand-in cameras startStandIn started.
	 */
	public static void closeAll() {
		for (int i = launched.size() - 1; i >= 0; i--)
			launched.get(i).close();
		launched.clear();
		for (StandInCamera standIn : standIns)
			standIn.stop();
		standIns.clear();
	}

	/**
	 * Stores a camera the way EditCam saves a new one; the free build's limit of 4 is kept.
	 */
	public static IPCamera storeCamera(String make, String model, String host, int port, String user, String password) {
		if (IPCameraApplication.isFreeVersion() && IPCameraApplication.getMasterList().size() >= 4)
			return null;
		// EditCam starts a new camera from a default Foscam891x and saves it as the chosen profile.
		IPCamera cam = new Foscam891x();
		cam.setMake(make);
		cam.setModel(model);
		cam.setLabel(make + " " + model);
		cam.setIp(host);
		cam.setPort(port);
		cam.setUsername(user);
		cam.setPassword(password);
		cam.setOrientation(ImageOrientationEnum.fromInteger(0));
		cam.setProtocol("http");
		cam.setChannel(1);
		cam.setRefreshrate(2000);
		IPCamera stored = IPCameraFactory.profileForIPCamera(cam.getJSON());
		IPCameraApplication.addNewCamera(stored);
		return stored;
	}

	/**
	 * Runs the main looper for the given time.
	 */
	public static void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the main looper until the condition holds or the time is up; returns whether it held.
	 */
	public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/**
	 * The first camera view under the given view (the first thumbnail, or the full-screen view).
	 */
	public static CameraView findCameraView(View view) {
		List<CameraView> views = cameraViews(view, false);
		return views.isEmpty() ? null : views.get(0);
	}

	/**
	 * The camera views under the given view, in layout order; with shownOnly, only those shown.
	 */
	public static List<CameraView> cameraViews(View view, boolean shownOnly) {
		List<CameraView> views = new ArrayList<CameraView>();
		addCameraViews(view, shownOnly, views);
		return views;
	}

	private static void addCameraViews(View view, boolean shownOnly, List<CameraView> views) {
		if (view instanceof CameraView && (!shownOnly || view.isShown()))
			views.add((CameraView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				addCameraViews(((ViewGroup) view).getChildAt(i), shownOnly, views);
	}

	/**
	 * A finger down, held for holdMillis, and up on the view; the main looper's clock moves on
	 * past the gesture timeouts (double tap, long press).
	 */
	public static void touch(View view, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * Taps the first thumbnail of the running main screen and opens the full-screen video it
	 * starts, pausing and stopping the main screen around it as Android does.
	 */
	public static ActivityController<VideoActivity> openFirstThumbnail(ActivityController<ThumbnailActivity> home) {
		touch(findCameraView(home.get().getWindow().getDecorView()), 50);
		Intent started = shadowOf(home.get()).getNextStartedActivity();
		home.pause();
		ActivityController<VideoActivity> video = launch(VideoActivity.class, started);
		home.stop();
		return video;
	}

	/**
	 * From the start screen's menu, opens Manage Cameras (the start screen goes to the back).
	 */
	public static ActivityController<ManageCameras> openManageCameras(ActivityController<ThumbnailActivity> start) {
		shadowOf(start.get()).clickMenuItem(R.id.menu_manage_cameras);
		Intent intent = shadowOf(start.get()).getNextStartedActivity();
		start.pause().stop();
		return launch(ManageCameras.class, intent);
	}

	/**
	 * Leaves Manage Cameras with back and returns to the start screen; gives the labels its
	 * thumbnails show.
	 */
	public static List<String> backToThumbnails(ActivityController<ManageCameras> manage, ActivityController<ThumbnailActivity> start) throws Exception {
		manage.pause().stop().destroy();
		start.restart().resume();
		return thumbnailLabels(start.get());
	}

	/**
	 * The labels of the cameras the start screen's thumbnails show, once one shows for each camera
	 * of the active group.
	 */
	public static List<String> thumbnailLabels(ThumbnailActivity start) throws Exception {
		final List<String> labels = new ArrayList<String>();
		final View root = start.getWindow().getDecorView();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				labels.clear();
				for (CameraView view : cameraViews(root, false))
					if (view.getCamera() != null)
						labels.add(view.getCamera().getLabel());
				return labels.size() == IPCameraApplication.cameraList.size();
			}
		}, 5000);
		return labels;
	}

	/**
	 * Opens the camera options dialog with the edit button of the given row of Manage Cameras and
	 * chooses the action with that label.
	 */
	public static void chooseCameraOption(ManageCameras manage, int row, int actionLabel) {
		ListView list = (ListView) manage.findViewById(R.id.cameraList);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(row).findViewById(R.id.editButton1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(options).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().equals(manage.getString(actionLabel)))
				shadowOf(options).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The camera views the activity shows, in layout order, after the main looper has run.
	 */
	public static List<CameraView> shownCameraViews(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return cameraViews(activity.getWindow().getDecorView(), true);
	}

	/**
	 * The labels of the camera views the activity shows, in layout order, as "[a, b]".
	 */
	public static String shownLabels(Activity activity) {
		List<String> labels = new ArrayList<String>();
		for (CameraView view : shownCameraViews(activity))
			labels.add(view.getCamera().getLabel());
		return labels.toString();
	}
}
