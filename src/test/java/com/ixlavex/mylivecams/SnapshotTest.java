/*
 * Opens the first thumbnail of a camera served by the StandInCamera and waits up to 8 seconds for
 * its view to hold an image, then presses the snapshot button twice. Before any press, output
 * streams are registered on the shadow content resolver for the first two image row URIs, so the
 * bytes each insert writes can be read back. The first press, with default preferences, must
 * insert one JPEG row named after the camera and start no activity. The second press, after
 * mediaSharing is turned on, must fill the second stream and start a chooser that wraps an
 * ACTION_SEND whose stream is that row.
 */
package com.ixlavex.mylivecams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import standin.StandInCamera;

/**
 * Snapshot: the toolbar's button stores the shown frame as a JPEG in the media store; with media
 * sharing on, the share chooser opens for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

	@After
	public void closeAll() {
		JobSupport.closeAll();
	}

	@Test
	public void snapshotIsStoredAndShared() throws Exception {
		StandInCamera stand = JobSupport.startStandIn(null, null, false);
		JobSupport.storeCamera("Axis", "Generic", "127.0.0.1", stand.getHttpPort(), "", "");
		ActivityController<ThumbnailActivity> home = JobSupport.launch(ThumbnailActivity.class);
		ActivityController<VideoActivity> video = JobSupport.openFirstThumbnail(home);
		final VideoActivity activity = video.get();
		assertTrue(JobSupport.runUntil(() -> JobSupport.findCameraView(activity.getWindow().getDecorView()).hasImage(), 8000));

		// The media store's files for the rows it numbers from 1. Robolectric's own file streams
		// fail on close under Java 17 unless java.io is opened to it (--add-opens).
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		// The shadow resolver numbers inserted rows in order, so the first snapshot writes to /1
		// and the second to /2.
		resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), first);
		resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), second);

		activity.findViewById(R.id.snapshotButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
		List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
		// A single insert statement shows that the first press stored exactly one row.
		assertEquals(1, inserts.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
		// The display name is the camera's make and model joined by a space.
		assertEquals("Axis Generic", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
		byte[] jpeg = first.toByteArray();
		// A JPEG begins with 0xFF 0xD8, its start-of-image marker; the mask turns Java's signed
		// bytes into values from 0 to 255 before they are compared.
		assertTrue(jpeg.length > 2 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
		assertNull("no sharing by default", shadowOf(activity).getNextStartedActivity());

		// commit() writes the preference at once, so the next press already sees sharing turned
		// on.
		IPCameraApplication.getSharedPreferences().edit().putBoolean("mediaSharing", true).commit();
		activity.findViewById(R.id.snapshotButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.size() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the row URI of the second insert, the same one whose stream was
		// filled.
		assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		video.pause().stop().destroy();
		home.destroy();
	}
}
