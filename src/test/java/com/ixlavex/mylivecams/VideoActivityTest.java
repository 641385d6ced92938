/*
 * Robolectric tests that run the camera screens against servers on the loopback address:
 * StandInCamera instances, JDK HttpServer handlers or a plain ServerSocket that the test answers
 * by hand. Each test stores one or two IPCamera records through JobSupport and opens
 * ThumbnailActivity. Where video is tested, it then opens the VideoActivity reached from the first
 * thumbnail. It polls with JobSupport.runUntil until the camera state and the on-screen CameraView
 * agree. Gestures are built from synthetic MotionEvents, and the main Looper is idled by hand so
 * posted work runs before the next assertion.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ixlavex.media.ImageOrientationEnum;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.widgets.CameraView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import standin.StandInCamera;

/**
 * Full-screen video from a tapped thumbnail: an Axis camera behind Digest and a URL Motion JPEG
 * camera behind Basic both stream, fling and keys switch between them, a tap toggles the toolbar,
 * a double tap or back leaves. A wrong Digest password shows the camera's refusal; a DDNS name's
 * redirect is awaited and gets its scheme's default port; an MJPEG stream that ends is closed; a
 * snapshot that does not decode keeps the last frame.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
	/**
	 * JUnit runs this after every test, including failed ones, so whatever JobSupport.closeAll
	 * tears down cannot carry into the next test.
	 */
	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void thumbnailOpensStreamingFullScreenVideo() throws Exception {
		// Both use the same credentials, and only the boolean differs: the first serves the Axis
		// camera the test expects over Digest, the second the URL camera over Basic.
		StandInCamera digest = JobSupport.startStandIn("admin", "secret", true);
		StandInCamera basic = JobSupport.startStandIn("admin", "secret", false);
		final IPCamera axis = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", digest.getHttpPort(), "admin", "secret");
		// For the URL profile the whole stream address goes in the host field; the StandInCamera
		// port is carried inside that URL, and the 80 passed as port is not it.
		final IPCamera url = JobSupport.storeCamera("URL", "Motion JPEG", "http://127.0.0.1:" + basic.getHttpPort() + "/video.mjpg", 80, "admin", "secret");
		ActivityController<ThumbnailActivity> home = JobSupport.launch(ThumbnailActivity.class);
		// The thumbnail screen gets 300 ms of run time before a thumbnail is opened.
		JobSupport.runFor(300);

		ActivityController<VideoActivity> video = JobSupport.openFirstThumbnail(home);
		final VideoActivity activity = video.get();
		// Cameras are counted from 0 in the order they were stored, so the Axis camera is first.
		assertEquals(0, activity.getCameraNumber());
		// streams needs both a CONNECTED state and a drawn image; 8000 ms bounds the wait.
		assertTrue("Axis video over Digest", JobSupport.runUntil(() -> streams(activity, axis), 8000));
		// Request lines are matched exactly as the StandInCamera records them, path and query
		// together.
		assertTrue(digest.requests().contains("GET /axis-cgi/mjpg/video.cgi?camera=1"));
		assertTrue("camera properties", digest.requests().contains(
				"GET /axis-cgi/operator/param.cgi?action=list&group=root.Properties,root.Audio,root.PanTiltInfo,root.PTZ,root.Event,root.Output"));

		// Direction -1 flings to the left, which moves to camera 1, the URL camera.
		fling(JobSupport.findCameraView(activity.getWindow().getDecorView()), -1);
		assertEquals(1, activity.getCameraNumber());
		assertTrue("URL video over Basic", JobSupport.runUntil(() -> streams(activity, url), 8000));
		assertTrue(basic.requests().contains("GET /video.mjpg"));

		// Page Down from camera 1 lands on 0; with two cameras this cannot tell a step forward
		// that wraps from a step back.
		activity.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		assertEquals(0, activity.getCameraNumber());
		assertTrue(JobSupport.runUntil(() -> streams(activity, axis), 8000));

		// The toolbar starts shown, so the first tap must hide it and the second bring it back.
		Fragment toolbar = activity.getSupportFragmentManager().findFragmentByTag("VideoToolbar");
		View cameraView = JobSupport.findCameraView(activity.getWindow().getDecorView());
		// Two single taps that toggle twice also show that the pair was not taken as one double
		// tap.
		JobSupport.touch(cameraView, 50);
		assertTrue(toolbar.isHidden());
		JobSupport.touch(cameraView, 50);
		assertFalse(toolbar.isHidden());

		// doubleTap puts both taps on the same point, 100 ms apart.
		doubleTap(cameraView);
		assertTrue("double tap leaves", activity.isFinishing());
		// The finishing activity is still driven through the rest of its lifecycle before the home
		// screen is restarted.
		video.pause().stop().destroy();

		// Restarting and resuming the home controller brings the thumbnail screen back to the
		// front, so a thumbnail can be opened again.
		home.restart().resume();
		ActivityController<VideoActivity> again = JobSupport.openFirstThumbnail(home);
		again.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("back leaves", again.get().isFinishing());
		again.pause().stop().destroy();
		home.pause().stop().destroy();
	}

	@Test
	public void videoStartsAgainWhenRecreatedFromStateSavedBeforeStop() throws Exception {
		// No credentials on either side, so no login challenge is involved.
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		final IPCamera axis = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		ActivityController<ThumbnailActivity> home = JobSupport.launch(ThumbnailActivity.class);
		JobSupport.runFor(300);
		ActivityController<VideoActivity> video = JobSupport.openFirstThumbnail(home);
		assertTrue(JobSupport.runUntil(() -> streams(video.get(), axis), 8000));

		// Before Android P the state is saved before onStop, which stops the camera; the screen is
		// then created again from that state.
		Bundle state = new Bundle();
		// destroy ends this instance, so any stream seen later must come from the re-created one.
		video.pause().saveInstanceState(state).stop().destroy();
		// The same intent opens the same camera; setup(state) hands the saved bundle to onCreate
		// and onRestoreInstanceState.
		ActivityController<VideoActivity> again = Robolectric.buildActivity(VideoActivity.class, video.getIntent()).setup(state);
		// The wait's result is kept and asserted only after teardown, so the activity is paused,
		// stopped and destroyed even when the wait fails.
		boolean restarted = JobSupport.runUntil(() -> streams(again.get(), axis), 8000);
		again.pause().stop().destroy();
		assertTrue("video after re-creation", restarted);
	}

	@Test
	public void wrongDigestPasswordShowsTheRefusal() throws Exception {
		StandInCamera digest = JobSupport.startStandIn("admin", "secret", true);
		final IPCamera axis = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", digest.getHttpPort(), "admin", "wrong");
		// Only the thumbnail screen runs here; its snapshot request meets the Digest challenge.
		JobSupport.launch(ThumbnailActivity.class);
		// the thumbnail answers the camera's challenge once; the camera refuses that answer
		assertTrue(JobSupport.runUntil(() -> axis.getVideoState() == MediaStateEnum.ERROR && axis.getHTTPResponseCode() == 401, 8000));
	}

	@Test
	public void ddnsNameRedirectIsAwaitedAndGetsTheDefaultPort() throws Exception {
		// Port 0 lets the system choose a free port, read back through getAddress.
		HttpServer ddns = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ddns.createContext("/", exchange -> {
			try {
				// The 500 ms delay keeps the first redirect check waiting for its answer while the
				// second call starts.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// The Location has no port, so the stored URI must get http's default, 80.
			exchange.getResponseHeaders().add("Location", "http://127.0.0.1/");
			// A length of -1 tells HttpServer to send no response body.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		ddns.start();
		try {
			// The camera's port is the redirecting server's, so its first request is answered with
			// the 302.
			final IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "localhost", ddns.getAddress().getPort(), "", "");
			Thread first = new Thread(() -> {
				try {
					// Exceptions in this thread are dropped; only the second call and the final
					// URI are checked.
					cam.handleURLRedirections();
				} catch (Exception e) {
				}
			});
			first.start();
			// 100 ms falls well inside the handler's 500 ms sleep, so the first check is still
			// pending.
			Thread.sleep(100);
			// a second command waits for the check the first one runs, and goes to the new host
			assertTrue(cam.handleURLRedirections());
			// The URI is read only after join, once the first thread's update has ended.
			first.join();
			assertEquals("http://127.0.0.1:80/", cam.getURI());
		} finally {
			ddns.stop(0);
		}
	}

	@Test
	public void endedMjpegStreamIsClosed() throws Exception {
		// The test plays the camera by hand on this loopback socket.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			IPCamera url = JobSupport.storeCamera("URL", "Motion JPEG", "http://127.0.0.1:" + server.getLocalPort() + "/video.mjpg", 80, "", "");
			// Video is started on the IPCamera directly, with no activity involved.
			url.startVideo("test", false, false);
			// accept gives up after 5 s if the app never connects.
			server.setSoTimeout(5000);
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
				// The request headers are read and dropped up to the blank line that ends them.
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				}
				// A valid multipart response header with boundary b is sent, and no part ever
				// follows it.
				client.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=b\r\n\r\n".getBytes("ISO-8859-1"));
				// shutdownOutput ends the stream right after the header while the read side stays
				// open.
				client.shutdownOutput();
				// If the app keeps its side open, the read below fails within 5 s instead of
				// hanging.
				client.setSoTimeout(5000);
				// the stream ends before a frame: the app closes its side before it connects again
				assertEquals(-1, in.read());
			} finally {
				// stopVideo runs whether or not the assertion held.
				url.stopVideo("test");
			}
		}
	}

	/**
	 * This test runs with Robolectric's native graphics, so the served bytes are decoded into real
	 * bitmaps.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void corruptSnapshotKeepsTheLastFrame() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 32 by 24 black JPEG from ImageIO serves as the good snapshot.
		ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		final AtomicBoolean corrupt = new AtomicBoolean();
		// This counts corrupt bodies actually served, so the wait below knows the app has fetched
		// at least three.
		final AtomicInteger corruptServed = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/axis-cgi/jpg/image.cgi", exchange -> {
			byte[] body = corrupt.get() ? "not a picture".getBytes("ISO-8859-1") : jpeg.toByteArray();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// The counter is bumped only after the body has been sent and the exchange closed.
			if (corrupt.get())
				corruptServed.incrementAndGet();
		});
		server.start();
		try {
			IPCamera axis = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", server.getAddress().getPort(), "", "");
			// A short refresh rate lets several corrupt snapshots be fetched within the 8 s wait.
			axis.setRefreshrate(100);
			ThumbnailActivity home = JobSupport.launch(ThumbnailActivity.class).get();
			final CameraView view = JobSupport.findCameraView(home.getWindow().getDecorView());
			assertTrue(JobSupport.runUntil(() -> view.hasImage(), 8000));
			corrupt.set(true);
			assertTrue(JobSupport.runUntil(() -> corruptServed.get() >= 3, 8000));
			// 300 ms more lets handling of the last corrupt body finish before the image is
			// checked.
			JobSupport.runFor(300);
			assertTrue("a snapshot that does not decode is no frame", view.hasImage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFlippedCameraStaysFlippedThroughALayoutPass() throws Exception {
		StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		final IPCamera cam = JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", standIn.getHttpPort(), "", "");
		// FLIP is set before the screen opens, so the first frame is already drawn with it.
		cam.setOrientation(ImageOrientationEnum.FLIP);
		final VideoActivity activity = JobSupport.openFirstThumbnail(JobSupport.launch(ThumbnailActivity.class)).get();
		assertTrue(JobSupport.runUntil(() -> streams(activity, cam), 8000));
		View view = JobSupport.findCameraView(activity.getWindow().getDecorView());
		// A negative Y scale in the draw matrix mirrors the frame top to bottom.
		assertTrue("drawn upside down", drawnMatrix(view)[Matrix.MSCALE_Y] < 0);

		// requestLayout plus 100 ms of main-looper time runs a layout pass, and that pass must not
		// reset the matrix.
		view.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue("still upside down", drawnMatrix(view)[Matrix.MSCALE_Y] < 0);
	}

	/** The matrix the view draws its frame with. */
	private static float[] drawnMatrix(View view) {
		// The values stay all zeros if the view draws no bitmap, which makes the MSCALE_Y check
		// fail.
		final float[] values = new float[9];
		// The canvas draws nothing and only records the matrix of the last drawBitmap(Bitmap,
		// Matrix, Paint) call; createBitmap refuses a zero size, so the view must already be laid
		// out.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
				matrix.getValues(values);
			}
		});
		return values;
	}

	private static boolean streams(VideoActivity activity, IPCamera camera) {
		// A CONNECTED state alone does not prove that a frame reached the screen.
		return camera.getVideoState() == MediaStateEnum.CONNECTED
				&& JobSupport.findCameraView(activity.getWindow().getDecorView()).hasImage();
	}

	private static void doubleTap(View view) {
		// Both taps share down time t; the second starts 100 ms later, and each lifts 30 ms after
		// its press.
		long t = SystemClock.uptimeMillis();
		for (int tap = 0; tap < 2; tap++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * tap, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * tap + 30, MotionEvent.ACTION_UP, 10, 10, 0));
			// Idling 100 ms after each tap runs the gesture timers, and the final idle runs what
			// the second tap posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With direction -1, x goes 150, 120, 90, 60, 30 over 40 ms and lifts at 0 at 50 ms: 150 px at
	 * 3 px per ms.
	 */
	private static void fling(View view, int direction) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 100, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 150 + direction * 30 * i, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150 + direction * 150, 100, 0));
		// idle runs what the gesture posted, such as the camera switch, before the caller checks
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
