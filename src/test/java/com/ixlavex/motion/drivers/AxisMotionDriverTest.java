/*
 * Feeds an Axis profile canned motion streams through an overridden sendCommand and records the
 * onMotionDetected and onMotionStopped callbacks that the motion driver makes. The events helper
 * answers each request with the next queued stream. Once the queue runs out it answers with an
 * empty body. It then waits on a latch for two events or five seconds before stopping detection.
 */
package com.ixlavex.motion.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlavex.cameraprofiles.Axis;
import com.ixlavex.utils.URLCommand;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AxisMotionDriverTest
{
	// A motion stream as the camera sends it: multipart, one motion line per part.
	private static final String STREAM =
			"--myboundary\r\nContent-Type: text/plain\r\n\r\ngroup=0;level=10;threshold=20;\r\n"
			+ "--myboundary\r\nContent-Type: text/plain\r\n\r\ngroup=0;level=20;threshold=20;\r\n"
			+ "--myboundary\r\nContent-Type: text/plain\r\n\r\ngroup=0;level=45;threshold=20;\r\n"
			+ "--myboundary\r\nContent-Type: text/plain\r\n\r\ngroup=0;level=5;threshold=20;\r\n";

	@Test
	public void motionFiresAboveThresholdOnly() throws Exception
	{
		// Levels 10 and 20 stay quiet, 45 fires, 5 ends it.
		assertEquals(Arrays.asList("motion", "stopped"), events(STREAM));
	}

	@Test
	public void motionSkipsAFieldWithoutValueAndOutlastsTheEndOfTheStream() throws Exception
	{
		// The group field has no value; that stream then ends, and the one opened again ends the motion.
		assertEquals(Arrays.asList("motion", "stopped"),
				events("group=;level=45;threshold=20;\r\n", "group=0;level=5;threshold=20;\r\n"));
	}

	/** The motion events of an Axis camera whose motion streams are these, one per request. */
	private static List<String> events(String... streams) throws InterruptedException
	{
		// Each request to the motion CGI takes the next stream. After the last one, later requests
		// read an empty body rather than failing.
		final LinkedList<String> answers = new LinkedList<String>(Arrays.asList(streams));
		final List<String> events = new ArrayList<String>();
		// The count of 2 matches the two events expected, motion and then stopped.
		final CountDownLatch twoEvents = new CountDownLatch(2);

		Axis cam = new Axis()
		{
			@Override
			public URLConnection sendCommand(URLCommand command)
			{
				assertTrue(command.getCmd().endsWith("/axis-cgi/motion/motiondata.cgi"));
				HttpURLConnection con = connection(answers.isEmpty() ? "" : answers.removeFirst());
				con.setReadTimeout(200);
				return con;
			}

			@Override
			public void onMotionDetected()
			{
				events.add("motion");
				twoEvents.countDown();
			}

			@Override
			public void onMotionStopped()
			{
				events.add("stopped");
				twoEvents.countDown();
			}
		};

		cam.startMotionDetection("test");
		// The await result is not checked. If fewer than two events arrive within five seconds,
		// the shorter list is returned and the test's assertEquals fails instead.
		twoEvents.await(5, TimeUnit.SECONDS);
		cam.stopMotionDetection("test");
		return events;
	}

	/**
	 * Builds an HttpURLConnection whose input is the given body and whose connect and disconnect
	 * do nothing, so no network is used. The Foscam test reuses it for its answers.
	 */
	static HttpURLConnection connection(final String body)
	{
		try
		{
			return new HttpURLConnection(new URL("http://192.0.2.1/"))
			{
				@Override
				public InputStream getInputStream()
				{
					return new ByteArrayInputStream(body.getBytes());
				}

				@Override
				public void disconnect() {}

				@Override
				public boolean usingProxy() { return false; }

				@Override
				public void connect() {}
			};
		}
		catch (java.net.MalformedURLException e)
		{
			// new URL throws only for a malformed literal, and this fixed one is well formed, so
			// the checked exception is just rewrapped as unchecked.
			throw new IllegalStateException(e);
		}
	}
}
