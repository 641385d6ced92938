/*
 * Before each test a StandInCamera is started, and cameras are stored pointing at its HTTP port on
 * the loopback address. start() launches ThumbnailActivity and runs the main looper until the
 * ViewPager has an adapter. Helpers find the pager fragment by its tag, its ViewPager by id, and
 * the page on screen by its visible hint, since the pager keeps neighbouring pages attached too.
 * Tests drive the screen with menu clicks, dialog items, touches and looper idling, and read
 * results from started intents, preferences, toasts and the application's static cameraList and
 * activeCameraGroup. The last test checks that HTTPS in the same JVM still verifies certificate
 * and host name after start().
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlavex.ui.CameraListFragment;
import com.ixlavex.ui.CameraViewFragment;
import com.ixlavex.ui.ThumbnailPageFragment;
import com.ixlavex.ui.ThumbnailPager;
import com.ixlavex.utils.CameraGroup;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.widgets.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.StandInCamera;

/**
 * The main screen (ThumbnailActivity) from the app's start: the thumbnails, their pages and layout,
 * a tap to full screen, the camera list, the menu and the group switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailActivityTest {

	/**
	 * Set before each test; storeCamera() points cameras at its HTTP port, and its request log
	 * shows what the app fetched.
	 */
	private StandInCamera standIn;

	@Before
	public void startStandIn() throws Exception {
		standIn = JobSupport.startStandIn(null, null, false);
	}

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	/**
	 * Every camera gets the same make, model and address, so cameras differ only by their position
	 * in the list.
	 */
	private IPCamera storeCamera() {
		return JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
	}

	/**
	 * Returns null when the pager fragment is not attached, for example on the camera list screen;
	 * callers that go on to call getView() would then fail.
	 */
	private static ThumbnailPager pager(ThumbnailActivity activity) {
		return (ThumbnailPager) activity.getSupportFragmentManager().findFragmentByTag("ThumbnailPager");
	}

	private static ViewPager viewPager(ThumbnailActivity activity) {
		return (ViewPager) pager(activity).getView().findViewById(R.id.thumbnailpager);
	}

	/** Starts the launcher and runs the main looper until the pager has its pages. */
	private static ActivityController<ThumbnailActivity> start() throws Exception {
		final ActivityController<ThumbnailActivity> controller = JobSupport.launch(ThumbnailActivity.class);
		// Polls for up to 5 seconds until the ViewPager has an adapter, so every test sees its
		// pages before it asserts anything.
		assertTrue(JobSupport.runUntil(() -> viewPager(controller.get()).getAdapter() != null, 5000));
		return controller;
	}

	/** The camera views of the page on screen (the pager also holds the pages next to it). */
	private static List<CameraView> cameraViews(ThumbnailActivity activity) {
		return JobSupport.cameraViews(currentPage(activity).getView(), true);
	}

	/**
	 * Returns the first page fragment whose user-visible hint is set, or null when there is none,
	 * as on the camera list screen.
	 */
	private static ThumbnailPageFragment currentPage(ThumbnailActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof ThumbnailPageFragment && f.getUserVisibleHint())
				return (ThumbnailPageFragment) f;
		return null;
	}

	@Test
	public void startWithoutCamerasShowsTheEmptyTextAndAPageTapTogglesTheActionBar() throws Exception {
		ThumbnailActivity activity = start().get();

		TextView empty = (TextView) pager(activity).getView().findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.thumbnails_empty), empty.getText().toString());
		assertTrue(cameraViews(activity).isEmpty());

		// The support library wraps a fragment's view; the page's own view is its child.
		View page = ((ViewGroup) currentPage(activity).getView()).getChildAt(0);
		assertTrue(activity.getSupportActionBar().isShowing());
		// Each tap on the page toggles the action bar, so two taps bring it back.
		page.performClick();
		assertFalse(activity.getSupportActionBar().isShowing());
		page.performClick();
		assertTrue(activity.getSupportActionBar().isShowing());
	}

	@Test
	public void startShowsTheStoredCameraStreaming() throws Exception {
		storeCamera();
		final ThumbnailActivity activity = start().get();

		assertEquals(View.INVISIBLE, pager(activity).getView().findViewById(android.R.id.empty).getVisibility());
		assertEquals(1, cameraViews(activity).size());
		// Waits up to 10 seconds for the first frame; the request log printed on failure shows
		// what was fetched instead.
		assertTrue(JobSupport.runUntil(() -> cameraViews(activity).get(0).getBitmap() != null, 10000));
		// Without Wi-Fi the thumbnails take JPEG snapshots.
		assertTrue(standIn.requests().toString(), standIn.requests().get(0).contains("/axis-cgi/jpg/image.cgi"));
	}

	@Test
	public void startOpensTheLaunchGroup() throws Exception {
		IPCamera camera = storeCamera();
		storeCamera();
		// Index 1 in getCameraGroups() is Favorites, which here holds only the first camera; the
		// launch preference selects it by that index.
		CameraGroup favorites = IPCameraApplication.getCameraGroups().get(1);
		favorites.addCamera(camera);
		IPCameraApplication.saveConfig(null);
		IPCameraApplication.getSharedPreferences().edit().putString("launch_camera_group", "1").commit();

		ThumbnailActivity activity = start().get();

		// The launch group becomes the active group, and the camera list holds only its one
		// camera, not both stored ones.
		assertSame(favorites, IPCameraApplication.activeCameraGroup);
		assertEquals(1, IPCameraApplication.cameraList.size());
		assertEquals(1, cameraViews(activity).size());
	}

	@Test
	public void theLayoutDialogSetsTheCamerasPerPageAndThePagesSwipe() throws Exception {
		storeCamera();
		storeCamera();
		storeCamera();
		ThumbnailActivity activity = start().get();
		assertEquals(1, viewPager(activity).getAdapter().getCount());
		assertEquals(3, cameraViews(activity).size());

		shadowOf(activity).clickMenuItem(R.id.menu_thumbnail_layout);
		shadowOf(Looper.getMainLooper()).idle();
		// Dialog item 2 stores 2 in camerasPerPage: three cameras at two per page make two pages,
		// with two views on the first page and one on the second.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, IPCameraApplication.getSharedPreferences().getInt("camerasPerPage", 0));
		assertEquals(2, viewPager(activity).getAdapter().getCount());
		assertEquals(2, cameraViews(activity).size());

		// Moving to index 1 shows the second page, announced by a toast; its only view holds the
		// camera at list index 2.
		viewPager(activity).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Page 2/2", ShadowToast.getTextOfLatestToast());
		List<CameraView> views = cameraViews(activity);
		assertEquals(1, views.size());
		assertSame(IPCameraApplication.cameraList.getCamera(2), views.get(0).getCamera());
	}

	@Test
	public void aThumbnailTapAndACameraListItemOpenThatCameraFullScreen() throws Exception {
		storeCamera();
		storeCamera();
		ThumbnailActivity activity = start().get();

		CameraView second = cameraViews(activity).get(1);
		long now = SystemClock.uptimeMillis();
		// A down and an up event 50 ms apart at the same point make a tap; idling for a second
		// lets delayed tap handling run before the started intent is read.
		second.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		second.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// CameraIndex is the zero-based list position, so the second thumbnail sends 1.
		assertEquals(1, video.getIntExtra("CameraIndex", -1));

		shadowOf(activity).clickMenuItem(R.id.menu_camera_list);
		shadowOf(Looper.getMainLooper()).idle();
		CameraListFragment list = (CameraListFragment) activity.getSupportFragmentManager().findFragmentByTag("CameraList");
		assertNotNull(list);
		// The camera list replaces the pager, so neither the pager nor any page fragment stays
		// attached.
		assertNull(pager(activity));
		assertNull(currentPage(activity));
		ListView listView = list.getListView();
		assertEquals(2, listView.getAdapter().getCount());
		// a long press on the first row opens its on-camera settings and, let go, no camera
		JobSupport.touch(listView, 1000);
		// The dialog title joins the make and model pair twice, and the long press starts no
		// activity.
		assertEquals("Axis Generic - Axis Generic", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A plain click on row 1 opens the second camera; launching that intent puts the same
		// camera object into the full-screen fragment.
		shadowOf(listView).performItemClick(1);
		video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(1, video.getIntExtra("CameraIndex", -1));
		VideoActivity full = JobSupport.launch(VideoActivity.class, video).get();
		CameraViewFragment shown = (CameraViewFragment) full.getSupportFragmentManager().findFragmentById(R.id.cameraViewContainer);
		assertSame(IPCameraApplication.cameraList.getCamera(1), shown.getCamera());
	}

	@Test
	public void theMenuOpensEachScreenAndSwitchesTheGroup() throws Exception {
		IPCamera camera = storeCamera();
		ActivityController<ThumbnailActivity> controller = start();
		ThumbnailActivity activity = controller.get();

		// Each menu item is paired by index with the screen it must start; clickMenuItem returns
		// true when the item was handled.
		int[] items = { R.id.menu_manage_cameras, R.id.menu_manage_groups, R.id.menu_settings, R.id.menu_reorder_cameras, R.id.help };
		Class<?>[] screens = { ManageCameras.class, ManageGroups.class, SettingsActivity.class, ReorderCamerasActivity.class, HelpActivity.class };
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(activity).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// The group entries as the action bar builds them, then a tap on "Favorites".
		android.view.Menu menu = (android.view.Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
				.getConstructor(Context.class).newInstance(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		android.view.Menu groups = menu.findItem(R.id.menu_switch_group).getSubMenu();
		assertEquals(IPCameraApplication.getCameraGroups().size(), groups.size());
		assertEquals("Favorites", groups.getItem(1).getTitle().toString());
		// Favorites is empty here, so switching to it empties the camera list and shows the empty
		// text.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, groups.getItem(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(IPCameraApplication.getCameraGroups().get(1), IPCameraApplication.activeCameraGroup);
		assertEquals(0, IPCameraApplication.cameraList.size());
		assertEquals(View.VISIBLE, pager(activity).getView().findViewById(android.R.id.empty).getVisibility());

		// Another screen puts the camera into the active group and marks the list dirty, as the
		// group dialog does; back on this screen the group loads again.
		controller.pause();
		// A change made while the screen is paused is only picked up on resume through the dirty
		// flag, which the reload clears after loading the one camera.
		IPCameraApplication.activeCameraGroup.addCamera(camera);
		IPCameraApplication.cameraList.setDirtyFlag();
		IPCameraApplication.saveConfig(null);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(IPCameraApplication.cameraList.isDirty());
		assertEquals(1, IPCameraApplication.cameraList.size());
		assertEquals(1, cameraViews(activity).size());
		assertEquals(View.INVISIBLE, pager(activity).getView().findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void afterTheStartHttpsStillChecksTheCertificateAndTheHostName() throws Exception {
		start();
		// A camera's own certificate, issued to another host name than the address it is reached at.
		File keys = new File(System.getProperty("java.io.tmpdir"), "camera-" + System.nanoTime() + ".p12");
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(),
				"-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=camera.example", "-validity", "2").start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, "secret".toCharArray());
		}
		keys.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "secret".toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 picks a free port, and binding to the loopback address keeps the server on this
		// machine.
		final ServerSocket server = serverContext.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// The daemon thread answers each accepted connection with an empty 200 reply and ignores
		// failed handshakes; closing the server socket ends its loop.
		Thread answer = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
				} catch (IOException refused) {
				}
			}
		});
		answer.setDaemon(true);
		answer.start();
		URL url = new URL("https://127.0.0.1:" + server.getLocalPort() + "/snapshot.jpg");
		try {
			// An unknown certificate is refused.
			assertRefused((HttpsURLConnection) url.openConnection());
			// A trusted certificate for another host is refused too.
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Trusting the store's own certificate lets the certificate check pass, so a refusal
			// after this can only come from the host name check.
			trust.init(store);
			SSLContext trusting = SSLContext.getInstance("TLS");
			trusting.init(null, trust.getTrustManagers(), null);
			HttpsURLConnection other = (HttpsURLConnection) url.openConnection();
			other.setSSLSocketFactory(trusting.getSocketFactory());
			assertRefused(other);
		} finally {
			// Closing the server in finally ends the answer loop even when an assertion fails.
			server.close();
		}
	}

	/**
	 * Passes only if getResponseCode throws an IOException, as a failed handshake or host name
	 * check does; a reply with any status fails the test.
	 */
	private static void assertRefused(HttpsURLConnection connection) {
		try {
			connection.getResponseCode();
			fail("connected");
		} catch (IOException refused) {
		}
	}
}
