/*
 * Points the SSDP search at the StandInCamera's SSDP port on the loopback address through the
 * ssdp.host and ssdp.port system properties. It then walks from the main screen through Manage
 * Cameras to the scan screen by launching each intent that the previous screen started. The scan
 * button toggles between starting and stopping. While the scan runs, the test sleeps off the main
 * looper until the description is fetched and checks that the list count matches its adapter, then
 * runs the looper until one row shows. After Stop, it polls thread stacks until no SSDP multicast
 * frame is left.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInCamera;

/**
 * Scan Network from Manage Cameras: the SSDP search, pointed at the stand-in camera on this
 * machine, lists it with its description's location, and Stop ends the search.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanNetworkTest {

	@After
	public void clearTarget() {
		JobSupport.closeAll();
		// Clearing both properties stops later tests from searching at this test's port.
		System.clearProperty("ssdp.host");
		System.clearProperty("ssdp.port");
	}

	@Test
	public void scanListsTheStandInCameraAndStopEndsIt() throws Exception {
		final StandInCamera standIn = JobSupport.startStandIn(null, null, false);
		System.setProperty("ssdp.host", "127.0.0.1");
		System.setProperty("ssdp.port", Integer.toString(standIn.getSsdpPort()));

		ThumbnailActivity main = JobSupport.launch(ThumbnailActivity.class).get();
		shadowOf(main).clickMenuItem(R.id.menu_manage_cameras);
		ManageCameras cameras = JobSupport.launch(ManageCameras.class, shadowOf(main).getNextStartedActivity()).get();
		shadowOf(cameras).clickMenuItem(R.id.scan_network);
		ScanNetworkActivity scan = JobSupport.launch(ScanNetworkActivity.class, shadowOf(cameras).getNextStartedActivity()).get();

		Button button = (Button) scan.findViewById(R.id.scanbutton);
		final ListView list = (ListView) scan.findViewById(R.id.scanNetworkList);
		button.performClick();
		assertEquals("Stop scanning", button.getText().toString());
		final String location = "http://127.0.0.1:" + standIn.getHttpPort() + "/description.xml";
		// The answer comes in while the main looper waits: the list and its adapter still agree.
		for (int i = 0; i < 100 && !standIn.requests().contains("GET /description.xml"); i++)
			Thread.sleep(50);
		Thread.sleep(200);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// runUntil takes a condition and a limit in milliseconds; here exactly one row must show,
		// and the description must have been requested.
		assertTrue(JobSupport.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1 && standIn.requests().contains("GET /description.xml");
			}
		}, 5000));
		View row = list.getChildAt(0);
		assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.list_complex_title)).getText().toString());
		// The caption is the location URL built above from the HTTP port, so it must carry the
		// StandInCamera's actual port.
		assertEquals(location, ((TextView) row.findViewById(R.id.list_complex_caption)).getText().toString());

		button.performClick();
		assertEquals("Start scanning", button.getText().toString());
		assertTrue(JobSupport.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !searching();
			}
		}, 3000));
	}

	/** Whether some thread is still inside an SSDP search. */
	private static boolean searching() {
		// Walks the stack of every live thread and returns true on the first frame in
		// SSDPNetworkClient.multicast, so a rename of that class or method would make this always
		// false and let the stop check pass.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals("com.ixlavex.utils.SSDPNetworkClient") && frame.getMethodName().equals("multicast"))
					return true;
		return false;
	}
}
