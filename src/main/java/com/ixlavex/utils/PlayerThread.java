package com.ixlavex.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.media.MjpegInputStream;
import com.ixlavex.media.VideoFormatEnum;
import com.ixlavex.mylivecams.IPCameraApplication;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * Runnable that pulls frames from one camera until its thread is interrupted. Each decoded Bitmap
 * goes to onVideoFrameArrived, and each connection change goes to onVideoStateChanged.
 */
public class PlayerThread implements Runnable
{
	private IPCamera cam;
	private boolean fullspeed;
	private HttpURLConnection con;
	private MjpegInputStream mjpegIn;
	private boolean isMJPEG;
	private final boolean preferStills;
	private final String TAG = "PlayerThread";
	
	/**
	 * Initialize the new PlayerThread to handle video streaming. Run the
	 * instance on a Thread to start streaming. If the video connection will use http GET requests 
	 * to the camera, the caller can control the speed of the GET requests by using the refreshrate parameter 
	 * of the camera and the fullspeedStills boolean when constructing the PlayerThread.
	 * 
	 * @param cam					the configured IPCamera for this thread, required
	 * @param preferStills			if true, use the snapshot URL over mjpeg
	 * @param fullspeedStills		if true, GET+decode snapshot as fast as possible
	 * @throws IOException
	 */
	public PlayerThread(IPCamera cam,boolean preferStills,boolean fullspeedStills) throws IOException 
	{
		this.cam = cam;
		this.preferStills = preferStills;
		this.fullspeed = fullspeedStills;
		mjpegIn = null;
		isMJPEG = false;
	}
	
	@Override 
	@SuppressLint("NewApi")
	public void run() 
	{
		Thread.currentThread().setName("PlayerThread - "+cam._label);
		IPCameraApplication.debugLog(TAG,"PlayerThread starts - "+cam._label);

		// start fetching frames until termination requested 
		Bitmap bmp = null;
		URLCommand videoURL = null;
		
		if (cam!=null )
		{
			// With preferStills the snapshot URL wins and MJPEG is only the fallback; otherwise
			// the reverse. isMJPEG is true only when the MJPEG URL was chosen.
			if (preferStills)
			{
				videoURL = cam.getSnapshotURL();
				isMJPEG = false;
				if (videoURL == null) {
					videoURL = cam.getMjpegURL();
					isMJPEG = (videoURL != null);
				}
			}
			else
			{
				videoURL = cam.getMjpegURL();
				isMJPEG = (videoURL != null);
				if (isMJPEG == false)
					videoURL = cam.getSnapshotURL();
			}
		}
		else
		{
			IPCameraApplication.debugLog(TAG,"We got a null camera!");
			cam.onVideoStateChanged(MediaStateEnum.ERROR);
		}
		
		if (videoURL != null)
		{
			while(!Thread.currentThread().isInterrupted()) 
			{
				try 
				{
					// Check if the url should be changed per image
					if(!isMJPEG && cam.usesDynamicSnapshotURL())
						videoURL = cam.getSnapshotURL();
					// Open HTTP Connection
					// broadcast connecting attempt
					cam.onVideoStateChanged(MediaStateEnum.CONNECTING);
					
	
					// perform any preconnect checks and modifications
					if (!cam.performVideoSetup())
					{
						// A failed setup ends the thread at once, so the disconnect notifications
						// at the end of run() are not sent.
						cam.onVideoStateChanged(MediaStateEnum.ERROR);
						cam.setVideoConnection(null);
						cam = null;
						return;
					}

					// make the connection
					con = (HttpURLConnection)cam.sendCommand(videoURL, true);
					if (con == null) {
						IPCameraApplication.debugLog(TAG, "Invalid URL request: "+ videoURL.getCmd() + " for camera at " + cam.getURI());					
					} else {
						if (cam.getHTTPResponseCode() != HttpURLConnection.HTTP_OK) 
						{
							cam.onVideoStateChanged(MediaStateEnum.ERROR);
						} else {
							cam.onVideoStateChanged(MediaStateEnum.CONNECTED);
							if(isMJPEG) 
							{
								// MJPEG frame decode
								mjpegIn = new MjpegInputStream(con.getInputStream());
								// An MJPEG stream keeps one connection open. This inner loop ends
								// only on interrupt or when readMjpegFrame throws.
								try
								{
									while(!Thread.currentThread().isInterrupted()) 
									{
										bmp = mjpegIn.readMjpegFrame(bmp);
										if (bmp != null)
											cam.onVideoFrameArrived(bmp, VideoFormatEnum.JPEG);
									}
								}
								finally
								{
									// closed however the loop ends, so a reconnect leaves no connection open
									con.disconnect();
									mjpegIn.close();
								}
							} 
							else  
							{
								// 'snapshot decode' - Cycle through pushing from snapshots
								final InputStream stream = new BufferedInputStream(con.getInputStream());
								// marked so that a second decode reads the image from its start
								stream.mark(Integer.MAX_VALUE);
								BitmapFactory.Options option = new BitmapFactory.Options();
								// The previous frame's memory is reused only once a first frame
								// exists. inBitmap needs Honeycomb, and reuse there needs
								// inSampleSize 1.
								if (bmp!= null)
								{
									option.inSampleSize = 1;
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
									{
										option.inBitmap = bmp;
										option.inPreferQualityOverSpeed = true;
										option.inPurgeable = true;
									}
								}
								try { bmp = BitmapFactory.decodeStream(stream, null, option); }
								catch (IllegalArgumentException e) 
								{
									// decodeStream throws when the reused bitmap cannot hold the
									// new image. Dropping inBitmap lets the decode below allocate
									// a new bitmap.
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
									{
										// stop reusing the previous bitmap
										option.inBitmap = null;
									} 
									bmp = null;
								} 
								if(bmp == null)
								{
									stream.reset();
									bmp = BitmapFactory.decodeStream(stream, null, option);
								}
								// Every snapshot opens its own connection and closes it before the
								// next GET.
								stream.close();
								con.disconnect();
								if (bmp != null)
									cam.onVideoFrameArrived(bmp, VideoFormatEnum.JPEG);
							}
						}
					}
				}
				catch(MalformedURLException e) 
				{
					// A malformed URL will not recover, so the loop stops. Other I/O errors are
					// retried after the sleep below.
					cam.onVideoStateChanged(MediaStateEnum.ERROR);
					break;									
				}
				catch(FileNotFoundException e)
				{
					// cam not reachable, try again
					cam.onVideoStateChanged(MediaStateEnum.ERROR);
				} catch (IOException e) {
					// handle cam timeouts here and other errors
					cam.onVideoStateChanged(MediaStateEnum.ERROR);
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					cam.onVideoStateChanged(MediaStateEnum.ERROR);
					break;
				} catch (Exception e) {
					cam.onVideoStateChanged(MediaStateEnum.ERROR);
				}
				
				if(!Thread.currentThread().isInterrupted()) 
				{
					// An interrupt during sleep clears the interrupt flag, so the loop test alone
					// would not stop the thread; the break does.
					try {
						// After a non-200 response, wait 5000 ms. MJPEG and fixed snapshot URLs
						// (unless fullspeed) wait refreshrate ms. Otherwise wait 10 ms.
						if (cam.getHTTPResponseCode() != HttpURLConnection.HTTP_OK)
							Thread.sleep(5000);
						else if (isMJPEG || (!cam.usesDynamicSnapshotURL() && !fullspeed))
							Thread.sleep(cam.refreshrate);  // slow camera response down to configured refreshrate
						else
							Thread.sleep(10);
					}
					catch(InterruptedException e) {	break; }  // just terminate thread processing
				} 
			}
		}
		
		cam.setVideoConnection(null);
		// An ERROR state stays as the final state. Otherwise DISCONNECTING is sent, then
		// DISCONNECTED.
		if (cam.getVideoState() != MediaStateEnum.ERROR) {
			cam.onVideoStateChanged(MediaStateEnum.DISCONNECTING);
			cam.onVideoStateChanged(MediaStateEnum.DISCONNECTED);
		}
		IPCameraApplication.debugLog(TAG,"PlayerThread done - "+cam._label);
		cam = null;
	}
}
