/*
 * Drives a Foscam9821 profile's motion polling with a queue of getDevState answers, one per
 * request. A null entry makes sendCommand throw IOException, as an unreachable camera would. Once
 * the queue is empty the latch opens and detection stops. The recorded events must then be exactly
 * one motion and one stopped.
 */
package com.ixlavex.motion.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlavex.cameraprofiles.Foscam9821;
import com.ixlavex.utils.URLCommand;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FoscamMediaPortMotionDriverTest
{
	private static String devState(int alarm)
	{
		return "<CGI_Result>\n    <result>0</result>\n    <IOAlarm>0</IOAlarm>\n"
				+ "    <motionDetectAlarm>" + alarm + "</motionDetectAlarm>\n    <sdState>0</sdState>\n</CGI_Result>\n";
	}

	@Test
	public void motionFiresOnAlarmStateTwoOnlyAndPollingOutlastsAFailure() throws Exception
	{
		// 0 = detection off, 1 = no alarm, 2 = alarm; null = the camera cannot be reached once.
		final LinkedList<String> answers = new LinkedList<String>(Arrays.asList(devState(0), devState(1), null, devState(2), devState(1)));
		final List<String> events = new ArrayList<String>();
		final CountDownLatch answered = new CountDownLatch(1);

		Foscam9821 cam = new Foscam9821()
		{
			@Override
			public URLConnection sendCommand(URLCommand command) throws IOException
			{
				assertTrue(command.getCmd().contains("CGIProxy.fcgi?cmd=getDevState"));
				// The latch opens on the first request after the last answer. That shows polling
				// went on past the failed request and used all five answers.
				if (answers.isEmpty())
					answered.countDown();
				String answer = answers.isEmpty() ? null : answers.removeFirst();
				if (answer == null)
					throw new IOException("no answer");
				// Reuses the Axis test's in-memory connection, so the XML is read without any
				// network.
				return AxisMotionDriverTest.connection(answer);
			}

			@Override
			public void onMotionDetected() { events.add("motion"); }

			@Override
			public void onMotionStopped() { events.add("stopped"); }
		};

		cam.startMotionDetection("test");
		assertTrue(answered.await(5, TimeUnit.SECONDS));
		cam.stopMotionDetection("test");

		assertEquals(Arrays.asList("motion", "stopped"), events);
	}
}
