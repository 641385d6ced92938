/*
 * Tests the camera profiles without cameras: the strings of their PTZ commands, the commands ACTi
 * video setup sends, and which Panasonic models give no MJPEG URL. It also covers concurrent Sony
 * MJPEG URL calls, Sony preset parsing, and talk output to a port where nothing listens.
 * Subclasses override sendCommand to record or block instead of using the network.
 */
package com.ixlavex.cameraprofiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlavex.ptzdrivers.PTZ;
import com.ixlavex.utils.IPCamera;
import com.ixlavex.utils.URLCommand;

import java.net.ServerSocket;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The requests the camera profiles build, the replies they read and their talk output.
 */
public class CameraProfilesTest
{
	private static String ptz(IPCamera camera, PTZ command)
	{
		return camera.getPTZCommand(command).getCmd();
	}

	@Test
	public void ptzCommandsGoWhereAsked()
	{
		// AVTech: the direction byte has one bit per direction (up 10, down 20, left 40, right 80, active low).
		assertTrue(ptz(new AVTech1(), PTZ.MOVE_LEFT).contains("4B%20BF%20FF%2015"));
		// Down plus left clears bits 20 and 40 of FF, giving 9F. Left alone clears 40, giving BF.
		assertTrue(ptz(new AVTech1(), PTZ.MOVE_DOWNLEFT).contains("4B%209F%20FF%20F5"));
		assertTrue(ptz(new Panasonic1(), PTZ.ZOOM_IN).endsWith("ZoomTele"));
		assertTrue(ptz(new Panasonic1(), PTZ.ZOOM_OUT).endsWith("ZoomWide"));
		assertTrue(ptz(new WanscamH(), PTZ.ZOOM_OUT_STOP).contains("param=18&value=0"));
		// The preset placeholder stays in the string unexpanded.
		assertTrue(ptz(new FlexWatch2(), PTZ.GOTOPRESET).contains("Weight=${presetnumberminusone}"));
		assertNull(new FlexWatch2().getPTZCommand(PTZ.REBOOT));

		Ajax ajax = new Ajax();
		ajax.setUsername("admin");
		ajax.setPassword("secret");
		// Each command must carry the user name and password in its query string.
		for (PTZ command : new PTZ[] { PTZ.FLIP_ON, PTZ.MIRROR_OFF, PTZ.MOTION_ON, PTZ.REBOOT })
			assertTrue(command.name(), ptz(ajax, command).contains("user=admin&password=secret"));
	}

	@Test
	public void actiVideoSetupReachesTheCommandPaths()
	{
		final List<String> sent = new ArrayList<String>();
		// The override records each command string and returns null, so no connection is made.
		ACTi acti = new ACTi()
		{
			@Override
			public URLConnection sendCommand(URLCommand command)
			{
				sent.add(command.getCmd());
				return null;
			}
		};
		acti.performVideoSetup();
		// Exactly three commands are expected: two system commands, then the encoder command.
		assertEquals(3, sent.size());
		assertTrue(sent.get(0), sent.get(0).startsWith("cgi-bin/cmd/system?USER="));
		assertTrue(sent.get(1), sent.get(1).startsWith("cgi-bin/cmd/system?USER="));
		assertTrue(sent.get(2), sent.get(2).startsWith("cgi-bin/cmd/encoder?USER="));
	}

	@Test
	public void panasonicJpegOnlyModelsOfferNoStream()
	{
		assertNull(new Panasonic_iPro1().getMjpegURL());
		IPCamera edited = new Foscam891x();
		edited.setMake("Panasonic");
		edited.setModel("WV-NW47x");
		edited.setIp("192.0.2.1");
		// The profile is rebuilt from the edited camera's JSON, so make and model alone pick the
		// Panasonic profile.
		assertNull(IPCameraFactory.profileForIPCamera(edited.getJSON()).getMjpegURL());
		edited.setModel("WV-SP509");
		assertNotNull(IPCameraFactory.profileForIPCamera(edited.getJSON()).getMjpegURL());
	}

	@Test
	public void sonyCallerDuringTheProbeWaitsForItsResult() throws Exception
	{
		final CountDownLatch probing = new CountDownLatch(1);
		final CountDownLatch secondDone = new CountDownLatch(1);
		final Sony4 sony = new Sony4()
		{
			@Override
			public URLConnection sendCommand(URLCommand command, boolean isVideoConnection)
			{
				// Signals that the first call is probing, then holds it until the second call has
				// returned, at most 1 s.
				probing.countDown();
				try
				{
					secondDone.await(1, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
				}
				return null;
			}

			@Override
			public int getHTTPResponseCode()
			{
				return 200;
			}
		};
		FutureTask<URLCommand> first = new FutureTask<URLCommand>(sony::getMjpegURL);
		new Thread(first).start();
		// The second call starts only once the first is inside its probe.
		probing.await();
		URLCommand second = sony.getMjpegURL();
		// Releases the first call after the second has returned; both must give a URL.
		secondDone.countDown();
		assertNotNull(first.get());
		assertNotNull(second);
	}

	@Test
	public void sonyPresetsWithoutLastLabel()
	{
		Sony4 sony = new Sony4();
		// The trailing number 2 has no label, and only Door is kept.
		sony.parsePresets("PresetName=1,Door,2,");
		assertEquals(1, sony.getPTZPresets().size());
		assertEquals("Door", sony.getPTZPresets().get(0).getName());
	}

	@Test
	public void talkToAnUnreachableCameraDoesNotThrow() throws Exception
	{
		int closedPort;
		// The port is closed again at once, so connecting to it should be refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		for (IPCamera camera : new IPCamera[] { new Axis(), new Dahua() })
		{
			camera.setProtocol("http");
			camera.setIp("127.0.0.1");
			camera.setPort(closedPort);
			// Connecting, sending 160 silent samples and disconnecting must not throw, even though
			// the camera cannot be reached.
			camera.connectAudioOutput();
			camera.transmitAudio(new short[160], 160);
			camera.disconnectAudioOutput();
		}
	}
}
