/*
 * Reads a multipart MJPEG stream, such as an HTTP response body, and returns its JPEG frames one
 * at a time as Bitmaps. readMjpegFrame marks the buffered stream and scans to the JPEG start
 * marker to size the part header. It rewinds, takes the frame length from Content-Length or by
 * scanning to the end marker, then rewinds again, skips the header and reads the frame bytes.
 * Those bytes go to an optional frame listener on a new thread, to a waiting getframe caller, and
 * to the decoder. Read errors reach an optional error listener on a new thread and are rethrown
 * wrapped.
 */
package com.ixlavex.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.ixlavex.mylivecams.IPCameraApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.Properties;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MjpegInputStream extends DataInputStream {
    /**
     * Serves as buffer size, mark limit and scan cap at once: 262144 + 256 + 256 = 262656 bytes. A
     * header plus frame longer than this can invalidate the mark before the resets in
     * readMjpegFrame.
     */
    private static final int FRAME_MAX_LENGTH = 256 * 1024 + 256 + 256;
    private static final int HEADER_MAX_LENGTH = 512;

	/**
	 * JPEG start-of-image marker; the bytes before it in each part are the boundary line and part
	 * headers.
	 */
	private final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
	/**
	 * JPEG end-of-image marker, used to size a frame when Content-Length is missing or out of
	 * range.
	 */
	private final byte[] EOF_MARKER = { (byte) 0xFF, (byte) 0xD9 };
	private final String CONTENT_LENGTH = "Content-Length";
	/**
	 * Length of the current frame, -1 while unknown; reassigned on every frame that has a start
	 * marker.
	 */
	private int mContentLength = -1;
	/**
	 * Reused for every header parse and cleared after each, so one frame's headers never carry
	 * into the next.
	 */
	private final Properties props = new Properties();
	/**
	 * saveframe and savedframe form a handoff: getframe raises the flag and waits, and
	 * readMjpegFrame drops the next frame's bytes into savedframe. volatile lets the two threads
	 * see each other's writes.
	 */
	volatile boolean saveframe=false;
	volatile byte [] savedframe;
	/**
	 * Each has-flag mirrors whether the matching listener was last set to a non-null value.
	 */
	volatile boolean hasframelistener=false;
	volatile boolean haserrorlistener=false;
	volatile MjpegInputStreamErrorListener errorlistener;
	volatile MjpegInputStreamFrameListener framelistener;
	
	/**
	 * Opens url with a GET and wraps the response body. Credentials are set only when port > 0 and
	 * both username and password are non-null; with a domain they apply to that host and port,
	 * otherwise to any host on that port. Any failure, including a malformed url, is logged and
	 * rethrown as HttpException.
	 */
	public static MjpegInputStream read(String url, String domain, int port, String username, String password) throws HttpException {

        try {
	        DefaultHttpClient httpclient = new DefaultHttpClient();
	        
	        if ((domain != null) && (port > 0) && (username != null) && (password != null)) {
	        	httpclient.getCredentialsProvider().setCredentials(
	        			new AuthScope(
	        					domain,
	        					port),
	        					new UsernamePasswordCredentials(username, password));
	        } else {
	        	if ((port > 0) && (username != null) && (password != null)) {
	        		httpclient.getCredentialsProvider().setCredentials(
	        				new AuthScope(
	        						null,
	        						port),
	        						new UsernamePasswordCredentials(username, password));
	        	}
	        }
	        
			HttpResponse res = httpclient.execute(new HttpGet(URI.create(url)));
            
            return new MjpegInputStream(res.getEntity().getContent());
		
        } catch (Exception e) {
            IPCameraApplication.debugLog("MJPIS", e.getMessage());
			throw new HttpException(e + e.getMessage() + e.getCause());
		}

	} /* end static MjpegInputStream read() */
 
	/**
	 * Buffers FRAME_MAX_LENGTH bytes so mark and reset can span a whole header and frame.
	 */
	public MjpegInputStream(InputStream in) { 
		super(new BufferedInputStream(in, FRAME_MAX_LENGTH)); 
	} /* end public MjpegInputStream() */
	
	/**
	 * Reads one byte at a time, at most FRAME_MAX_LENGTH bytes, and returns how many were consumed
	 * through the last byte of sequence, leaving the stream just after it; for bytes 0x10 0xFF
	 * 0xD8 and SOI_MARKER it returns 3. Returns -1 when no match is found within the cap. End of
	 * stream throws EOFException, which is reported and wrapped.
	 */
	private int getEndOfSequence(DataInputStream in, byte[] sequence) throws Exception {
        try {
            int seqIndex = 0;
            byte c;
            for (int i = 0; i < FRAME_MAX_LENGTH; i++) {
                c = (byte) in.readUnsignedByte();
                if (c == sequence[seqIndex]) {
                    seqIndex++;
                    if (seqIndex == sequence.length)
                        return i + 1;
                } else
                    seqIndex = 0;
            }
        } catch (Exception e) {
            processerror(e.getMessage());
            IPCameraApplication.debugLog("MJPIS", e.getMessage());
            throw new Exception(e);
        }

		return -1;

	} /* end private int getEndOfSequence() */

    /**
     * Returns the count of bytes before sequence: with 100 header bytes before 0xFF 0xD8 the end
     * is 102 and the result 100. The stream is still left past the marker, so callers must reset.
     */
    private int getStartOfSequence(DataInputStream in, byte[] sequence) throws Exception {
        try {
            int end = getEndOfSequence(in, sequence);
            return (end < 0) ? (-1) : (end - sequence.length);
        } catch (Exception e) {
            processerror(e.getMessage());
            IPCameraApplication.debugLog("MJPIS", e.getMessage());
            throw e;
        }

	} /* end private int getStartOfSequence() */

	/**
	 * Properties format accepts ':' as a key/value separator, so the line "Content-Length: 5120"
	 * gives key Content-Length and value 5120. The key match is case-sensitive; a missing or
	 * non-numeric value makes parseInt throw NumberFormatException, which readMjpegFrame catches
	 * to fall back to marker scanning.
	 */
	private int parseContentLength(byte[] headerBytes) throws IOException, IllegalArgumentException,
            NumberFormatException {
        ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);

        try {
            Reader r = new InputStreamReader(headerIn, "UTF-8");
            try {
                props.load(r);
            } finally {
                r.close();
            }
            return (Integer.parseInt(props.getProperty(CONTENT_LENGTH)));
        } finally {
            props.clear();
        }

	} /* end private int parseContentLength() */

    /**
     * Returns an inSampleSize: when either side exceeds the request, the smaller side is divided
     * by its requested size and rounded. For 1280x720 and a 640x480 request, 720 / 480 = 1.5
     * rounds to 2. A ratio under 0.5 rounds to 0.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth)) {
            // Calculate the ratio of the smaller side to the requested size
            if (width > height)
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        return inSampleSize;
    } /* end public static int calculateInSampleSize() */

	 /**
	  * Returns the decoded frame, or null when no start marker is found within FRAME_MAX_LENGTH,
	  * no frame length can be found, or both decodes fail. A mutable bm may be decoded into and
	  * returned, so callers pass back the last frame.
	  */
	 @SuppressLint("NewApi")
	 public Bitmap readMjpegFrame(Bitmap bm) throws Exception {
        try {
            // Everything from here is re-read after each scan, so scans must stay within the mark
            // limit.
            mark(FRAME_MAX_LENGTH);
            // Stops just past the start marker; headerLen covers the boundary line and part
            // headers.
            int headerLen = getStartOfSequence(this, SOI_MARKER);

            Bitmap videoFrame = null;

            if (headerLen != -1) {
                // Back to the mark to read the header bytes themselves.
                reset();
                byte[] header = new byte[headerLen];
                readFully(header);

                try {
                    // When Content-Length is absent, non-numeric, negative or over
                    // FRAME_MAX_LENGTH, the end-marker scan runs from the frame start, so its
                    // result is the frame length including 0xFF 0xD9.
                    mContentLength = parseContentLength(header);
                    if ((mContentLength < 0) || (mContentLength > FRAME_MAX_LENGTH))
                        mContentLength = getEndOfSequence(this, EOF_MARKER);
                } catch (NumberFormatException nfe) {
                    mContentLength = getEndOfSequence(this, EOF_MARKER);
                }

                // Rewinds past both the header read and any scan so the frame is read from the
                // start of the part.
                reset();

                // With no end marker found, the stream is left at the mark and null is returned;
                // the next call scans the same bytes again.
                if (mContentLength != -1) {
                    final byte[] frameData = new byte[mContentLength];
                    // Bytes after the frame, such as a trailing line break and the next boundary,
                    // are left for the next call's header scan to absorb.
                    skipBytes(headerLen);
                    readFully(frameData);

                    // Set only while getframe is waiting; getframe takes and clears it.
                    if (saveframe==true)
                        savedframe=frameData;

                    // Each frame is delivered on a new thread, and the listener receives the same
                    // array that is decoded below. The field is read once, as it may be cleared
                    // meanwhile.
                    final MjpegInputStreamFrameListener listener = framelistener;
                    if (hasframelistener == true && listener != null) {
                        synchronized (listener) {
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    if (framelistener != null)
                                        framelistener.ProcessFrame(frameData);
                                }
                            };
                            (new Thread(runnable)).start();
                        }
                    }

                    // Mutable output lets the returned Bitmap come back as bm on the next call for
                    // reuse.
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        option.inMutable = true;
                    if (bm != null) {
                        // Reuse the given bitmap's memory when possible
                        if (bm.isMutable()) {
                            option.inSampleSize = 1;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                option.inBitmap = bm;
                                option.inPreferQualityOverSpeed = false;
                            }
                        }
                    }

                    int attempt = 0;
                    Bitmap previousFrame = null;

                    try {
                        // A non-null first decode returns at once; a null result or a caught error
                        // falls through to one more attempt.
                        videoFrame = BitmapFactory.decodeStream(new ByteArrayInputStream(frameData), null, option);
                        if (videoFrame != null)
                            return videoFrame;
                    } catch (IllegalArgumentException e) {
                        // The bitmap could not be reused, decode into a new one
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            option.inBitmap = null;
                    } catch (OutOfMemoryError e) {
                        // Frees what it can before the second decode.
                        System.gc();
                        IPCameraApplication.debugLog("MJPIS", e.getMessage());
                        if ((attempt != 0) && previousFrame.isRecycled())
                            return null;
                    }
                    // Second attempt, with inBitmap cleared if reuse failed; an exception here
                    // gives null instead of propagating.
                    try {
                        videoFrame = BitmapFactory.decodeStream(new ByteArrayInputStream(frameData), null, option);
                    } catch (Exception e) {
                        videoFrame = null;
                    }
                }
            }
            return videoFrame;
        } catch (Exception e) {
            // Read failures, including end of stream, reach both the error listener and the
            // caller.
            processerror(e.getMessage());
            IPCameraApplication.debugLog("MJPIS", e.getMessage());
            throw new Exception(e);
        }
	} /* end public Bitmap readMjpegFrame() */

	/**
	 * Each message is delivered on its own new thread so the reader is not held up by the
	 * listener; the listener is read when that thread runs, so one cleared meanwhile is skipped.
	 */
	void processerror(final String errormsg) {
		Runnable runnable=new Runnable() {
			public void run() {
                if(haserrorlistener && (errorlistener != null)) {
                    if (errorlistener != null) {
                        errorlistener.ProcessError(errormsg);
                    }
                }
			}; /* end public void run() */
		}; /* end Runnable runnable */

		(new Thread(runnable)).start();

	} /* end void processerror() */

    /**
     * Blocks, polling every 200 ms, until readMjpegFrame on another thread stores a frame, and
     * never returns if no frame is read. Clearing savedframe after taking it makes the next call
     * wait for a newer frame. An interrupt during the sleep is rethrown wrapped.
     */
    public byte [] getframe() throws Exception {
        try {
            saveframe=true;

            while(savedframe==null) {
                Thread.sleep(200);
            }

            saveframe=false;

            byte [] frame=savedframe;
            savedframe=null;
            return frame;
        } catch(Exception e) {
            IPCameraApplication.debugLog("MJPIS", e.getMessage());
            throw new Exception(e);
        }

    } /* end public byte [] getframe() */

	/**
	 * The has-flag is set before the field; when an old listener exists, the swap holds its lock.
	 */
	public void seterrorlistener(MjpegInputStreamErrorListener errorlistener) {
		if(errorlistener==null) {
			haserrorlistener=false;
		} else {
			haserrorlistener=true;
		}

		if(this.errorlistener != null) {
			synchronized(this.errorlistener) {
				this.errorlistener=errorlistener;
			}
		} else {
			this.errorlistener=errorlistener;
		}

	} /* end public void seterrorlistener() */

    /**
     * readMjpegFrame locks the current listener while starting a delivery thread, so a swap of
     * that same listener waits for it.
     */
    public void setframelistener(MjpegInputStreamFrameListener framelistener) {
        if(framelistener==null) {
            hasframelistener=false;
        } else {
            hasframelistener=true;
        }

        if(this.framelistener != null) {
            synchronized(this.framelistener) {
                this.framelistener=framelistener;
            }
        } else {
            this.framelistener=framelistener;
        }

    } /* end public void setframelistener() */

    /**
     * Gets the raw JPEG bytes of one frame, each call on a new thread.
     */
    public interface MjpegInputStreamFrameListener {
        public abstract void ProcessFrame(final byte [] data);
    } /* end interface MjpegInputStreamFrameListener */

    /**
     * Gets the message of a failed read, each call on a new thread.
     */
    public interface MjpegInputStreamErrorListener {
		public abstract void ProcessError(String errormsg);
    } /* end interface MjpegInputStreamErrorListener */

} /* end class MjpegInputStream */
