/*
 * Shows the latest video frame of one camera, scaled and oriented through a shared Matrix, with an
 * optional title band, a status or error message while no frame is shown, and a red border while
 * motion is reported. The view registers itself as the camera's event listener. Camera callbacks
 * only store a frame or flag and request a redraw, and onDraw reads that state later. The matrix
 * is rebuilt lazily: setCamera clears the frame, zoom and mOrientationAssigned, and the first
 * frame drawn afterwards has setOrientation fit it to the size recorded by onSizeChanged.
 * onMeasure can also refit the matrix when the measured size changes at zoom 1.
 */
package com.ixlavex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.ixlavex.media.AudioFormatEnum;
import com.ixlavex.media.CameraEventListener;
import com.ixlavex.media.ImageOrientationEnum;
import com.ixlavex.media.MediaStateEnum;
import com.ixlavex.media.VideoFormatEnum;
import com.ixlavex.mylivecams.IPCameraApplication;
import com.ixlavex.mylivecams.R;
import com.ixlavex.utils.IPCamera;

import java.net.HttpURLConnection;

/**
 * Acts as the camera's CameraEventListener so frames, state changes and motion events reach it;
 * the click handler only logs.
 */
public class CameraView extends View implements CameraEventListener, View.OnClickListener {

	/**
	 * Null means no camera is assigned, and onDraw then draws only a gray outline.
	 */
	private IPCamera camera;

    private Paint paint;
    /**
     * Each video callback replaces this frame, and onDraw drops it once it is recycled.
     */
    private Bitmap mImage;
    
	/**
	 * Filled by getTextBounds in onDraw, then its left edge is moved to center the title.
	 */
	private Rect titleRect = new Rect();
    private Rect titleBoundingRect = new Rect();
    private boolean mShowTitle;
    
    private GestureDetector gestures;
    private ScaleGestureDetector mScaleDetector;
    private boolean mAllowZoom;
    /**
     * Maps bitmap pixels to view pixels; setOrientation resets and rebuilds it, and onMeasure may
     * overwrite it.
     */
    private Matrix matrix = new Matrix();
    private boolean mIgnoreAspectRatio;
    private boolean mMotionTriggered;
    /**
     * While false, onDraw calls setOrientation before drawing a frame; it becomes true only at the
     * end of the non-rotating branches.
     */
    private boolean mOrientationAssigned;
    /**
     * Scratch array of nine values filled by matrix.getValues in fixTrans.
     */
    float[] m;
    /**
     * View size from onSizeChanged, used by setOrientation and onDraw; viewWidth and viewHeight
     * from onMeasure are kept separately.
     */
    private float w, h;
    /**
     * Zoom factor multiplied into the fit scale, where 1 means unzoomed; isZoomed tests it and
     * onMeasure refits only at 1.
     */
    private float saveScale = 1f;
    float minScale = 1f;
    float maxScale = 3f;
    /**
     * Size of the fitted frame at zoom 1, used by fixTrans to clamp panning.
     */
    protected float origWidth, origHeight;
    int viewWidth, viewHeight;
    /**
     * Last nonzero measured size, so onMeasure skips refitting when nothing changed.
     */
    int oldMeasuredWidth, oldMeasuredHeight;
    /**
     * Passed to Paint.setTextSize, which takes pixels.
     */
    private int defaultTextSize = 18;

    public CameraView(Context context) {
    	this(context, null);
    }
    
    public CameraView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestures = new GestureDetector(context,new GestureListener());
		mImage = null;
		paint = new Paint();
		Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);
		paint.setTypeface(tf);
		paint.setFilterBitmap(true);
		mShowTitle = false;
		mIgnoreAspectRatio = false;
		mMotionTriggered = false;
		mOrientationAssigned = false;
		mAllowZoom = false;
		m = new float[9];
		
		// Google TV gets double-size text.
		if (IPCameraApplication.isGoogleTV(this.getContext())) {
			defaultTextSize = 36;
		} else {
			defaultTextSize = 18;
		}
		
		invalidate();
	}


	/**
	 * Draws text with default textview
	 */
	private void drawTextOnCanvas(Canvas canvas, String text) {
		// Lays out a throwaway TextView at the full canvas size and draws its drawing cache at the
		// origin; any exception is swallowed, so the message is simply not drawn.
		try {
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setTextColor(Color.WHITE);
			tv.setDrawingCacheEnabled(true);
			tv.measure(MeasureSpec.makeMeasureSpec(canvas.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(canvas.getHeight(), MeasureSpec.EXACTLY));
			tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
			tv.setGravity(Gravity.CENTER);
			canvas.drawBitmap(tv.getDrawingCache(), 0, 0, paint);
			tv.setDrawingCacheEnabled(false);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sizes the TextView to the width and height of bounds; with no try/catch here, exceptions
	 * reach the caller.
	 */
	private void drawTextOnCanvasWithBounds(Canvas canvas, String text, Rect bounds) {
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setTextColor(Color.WHITE);
			tv.setDrawingCacheEnabled(true);
			tv.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
			tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
			tv.setGravity(Gravity.CENTER);
			canvas.drawBitmap(tv.getDrawingCache(), 0, 0, paint);
			tv.setDrawingCacheEnabled(false);
	}
	
	/**
	 * Stops the current camera from calling back into this view; setCamera calls it before
	 * switching.
	 */
	public void removeCameraEventListener() {
		if (camera!=null) {
			camera.removeEventListener(this);
		}
	}
	
	public void setAllowZoom(boolean zoom) {
		mAllowZoom = zoom;
	}
	
	/**
	 * After this, the call on mScaleDetector in onTouchEvent throws and the catch swallows it,
	 * which also skips the gesture detector for that event.
	 */
	public void removeScaleDetector() {
		mScaleDetector = null;
	}
	/**
	 * Stays -1 (no number before the title) unless setCamera runs on Google TV; a title then
	 * reads, for example, "3 - Porch".
	 */
	private int cameraIndex = -1;
	public void setCamera(int cameraNumber, int index) {
		removeCameraEventListener();
		// Passing -1 clears the camera but keeps the frame, zoom and index as they were.
		if (cameraNumber==-1) {
			camera=null;
		} else {
			camera=IPCameraApplication.cameraList.getCamera(cameraNumber);
			if (IPCameraApplication.isGoogleTV(this.getContext())) {
				cameraIndex = index;
			}
			// The list lookup may return null, and then no listener is added.
			if (camera!=null) {	
				camera.addEventListener(this);
			}
			// A new camera starts unzoomed with no frame. The orientation call then only resets
			// the matrix, and the first frame of the new camera builds it again.
			this.saveScale = 1f;
			mImage = null;
			mOrientationAssigned = false;
			setOrientation(ImageOrientationEnum.NORMAL);
			invalidate();
		}
	}
	
	public void setShowTitle(boolean show) {
		mShowTitle = show;
		invalidate();
	}

	public IPCamera getCamera() {
		return camera;
	}
	
	private boolean isScaling = false;
	/**
	 * Every non-null event is consumed even when zoom is off; the scale detector always sees it,
	 * the gesture detector only when zoom is allowed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if (event!=null) {
			try {
				mScaleDetector.onTouchEvent(event);
				if (mAllowZoom) {
					gestures.onTouchEvent(event);
				}
			} catch (Exception e) {
				
			}
			consumed=true;
		}
		return consumed;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Stored for setOrientation and the title and border drawing.
		this.w = w;
		this.h = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
 
	@Override
    public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Layers are drawn in order: frame, title band, status text or outline, motion border;
		// restore at the end pairs with this save.
		canvas.save();
    	// Drawing a recycled bitmap throws, so it is treated as having no frame.
    	if ((mImage!=null) && (mImage.isRecycled())) { 
    		mImage=null;
    	}
    	if (mImage!=null) {
    		if (camera!=null && !mOrientationAssigned) {
    			// Transform or rotate the bitmap according to the camera's orientation
    			setOrientation(camera.getOrientation());
    		}
    		canvas.drawBitmap(mImage, matrix, paint);
    	}
    	if (mShowTitle && camera!=null) {
    		paint.setTextSize(defaultTextSize);
    		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    		String text = camera.getLabel();
    		if (cameraIndex!=-1) {
    			text = Integer.toString(cameraIndex)+" - "+camera.getLabel();
    		}
    		paint.getTextBounds(text, 0, text.length(), this.titleRect);
    		// Create title bounding box
    		titleBoundingRect.left = 0;
    		titleBoundingRect.top = 0;
    		// The band is 40 px high when the text bounds exceed 20 px (for example 25 px),
    		// otherwise 20 px.
    		titleBoundingRect.bottom = (titleRect.height()>20)?40:20;
    		titleBoundingRect.right = (int)w-1;
    		// Center string horizontally
    		int titleWidth = titleRect.width();
    		// With w=400 and a 100 px wide title, left becomes 200-50=150; a title wider than the
    		// band keeps the left value from getTextBounds.
    		if (titleRect.width()<titleBoundingRect.width()) {
    			titleRect.left = (((int)w)/2) - (titleWidth/2);
    		}
    		// Draw bounding box
    		paint.setColor(Color.DKGRAY);
    		paint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(titleBoundingRect, paint);
    		// Draw text
    		paint.setColor(Color.WHITE);
    		paint.setStyle(Paint.Style.FILL);
    		// Ascent is negative, so with a 40 px band, ascent -14 and descent 4 the baseline is
    		// 20-(-5)=25, which centers the text vertically.
    		canvas.drawText(text, titleRect.left, (titleBoundingRect.height()/2) - ((paint.ascent()+paint.descent())/2), paint);
    	}
    	// Status text appears only with a camera, no frame, and a state other than CONNECTING.
    	if (mImage==null && camera!=null && camera.getVideoState()!=MediaStateEnum.CONNECTING) {
    		paint.setTextSize(defaultTextSize);
    		String text = "Camera";
    		if ((camera!=null)) {
    			if (camera.getVideoState()==MediaStateEnum.ERROR) {
    				int code = camera.getHTTPResponseCode();
    				// 404 uses a string resource; -1 uses the response message, or a no-network
    				// text when offline; other codes show "message (code)", except 200, which gets
    				// a generic text.
    				if (code==HttpURLConnection.HTTP_NOT_FOUND) {
    					text = getResources().getString(R.string.error404);
    				} else if (code==-1) {
    					text = camera.getHTTPResponseMessage();
						if (!IPCameraApplication.getInstance().isInternetOn()) {
							text = "No network (Wifi or cell)";
						}
    				} else {
    					text = camera.getHTTPResponseMessage() + " (" + Integer.toString(code) + ")";
    					if (code==HttpURLConnection.HTTP_OK) {
    						text= "Error loading video";
    					}
    				}
    			} else {
    				MediaStateEnum videoState = camera.getVideoState();
    				// A null state makes getLabel throw, and text then stays "Camera".
    				try {
    					text = videoState.getLabel();
    				} catch(NullPointerException ex){
    					IPCameraApplication.debugLog("Wow", "NPE");
    				}
    			}
    		}
    		drawTextOnCanvas(canvas, text);
    	} else if (camera==null) {
    		// Make sure we only do a stroke here
    		paint.setColor(Color.DKGRAY);
    		// The shared paint may still be in FILL style from the title band, so the style is set
    		// again here.
    		paint.setStyle(Paint.Style.STROKE);
    		canvas.drawRect(0, 0, w-1, h-1, paint);
    	} 
    	if (mMotionTriggered) {
    		paint.setColor(Color.RED);
    		paint.setStyle(Paint.Style.STROKE);
    		// This width stays on the shared paint, so later strokes, such as the gray outline,
    		// are also 5 px.
    		paint.setStrokeWidth(5);
    		canvas.drawRect(0, 0, w-1, h-1, paint);
    	}
    	canvas.restore();
    }
	
	public void setOrigSize() {
		float imageWidth = (float)mImage.getWidth();
		float imageHeight = (float)mImage.getHeight();
        //Fit to screen.
        float scale;
        float scaleX =  (float)viewWidth / imageWidth;
        float scaleY = (float)viewHeight / imageHeight;
        scale = Math.min(scaleX, scaleY);

        //Calculate the extra space. If >0 then we need to juggle it off the sides and top/bottom
        float redundantYSpace = (float)viewHeight - (scale * (float)mImage.getWidth()) ;
        float redundantXSpace = (float)viewWidth - (scale * (float)mImage.getHeight()) ;
        //Allocate half to each side (top and bottom/left and right)
        redundantYSpace /= (float)2;
        redundantXSpace /= (float)2;

        matrix.postTranslate(redundantXSpace, redundantYSpace);

        //Save relevant size information
        origWidth = viewWidth - 2 * redundantXSpace;
        origHeight = viewHeight - 2 * redundantYSpace;
    }

	@Override
	public void onAudioFrameArrived(byte[] audioFrame, AudioFormatEnum format) {
	}
	@Override
	public void onVideoFrameArrived(Bitmap videoFrame, VideoFormatEnum format) {
		// postInvalidate is used because, unlike invalidate, it may be called from a non-UI
		// thread.
		mImage=videoFrame;
		postInvalidate();
	}


	
	@Override
	public void onVideoStateChanged(MediaStateEnum state) {
		// Redraws so the status text follows the new state.
		postInvalidate();
	}


	@Override
	public void onAudioStateChanged(MediaStateEnum state) {
	}

	@Override
	public void onPropertiesModified() {
	}	
	
	/**
	 * Example with the view 800x600 and the frame 640x360 at saveScale 1: scale is min(1.25,
	 * 1.667)=1.25, deltaX=0, deltaY=(600-450)/2=75, so the frame is letterboxed top and bottom.
	 */
	private void setOrientation(ImageOrientationEnum orientation) {
		this.matrix.reset();
		if (mImage!=null) {
			float imageWidth = (float)mImage.getWidth();
			float imageHeight = (float)mImage.getHeight();

			//Fit to screen.
			float scale;
			float scaleX = w / imageWidth;
			float scaleY = h / imageHeight;
			scale = Math.min(scaleX, scaleY);
			scaleX = scale * saveScale;
			scaleY = scale * saveScale;

			// A negative scale maps the image to negative coordinates; shifting by the full view
			// size brings it back into view.
			float translateX = w;
			float translateY = h;
			float deltaX = 0f;
			float deltaY = 0f;

			// Stretches each axis on its own; the deltas stay 0 and no centering is applied
			// afterwards.
			if (mIgnoreAspectRatio) {
				scaleX = w / imageWidth * saveScale;
				scaleY = h / imageHeight * saveScale;
			} else {
				//Calculate the extra space. If >0 then we need to juggle it off the sides and top/bottom
				deltaX = w - (scaleX * imageWidth);
				deltaY = h - (scaleY * imageHeight);
				// Allocate half to each side (top and bottom/left and right)
				deltaX /= (float)2;
				deltaY /= (float)2;
			}

			// Bitmap center, used as the rotation pivot.
			int px = (int)((float)mImage.getWidth() / (float)2);
			int py = (int)((float)mImage.getHeight() / (float)2);
			switch (orientation) {
			case NORMAL:
				matrix.setScale(scaleX, scaleY);
				break;
			case FLIP:
				matrix.setScale(scaleX, -scaleY);
				matrix.postTranslate(0, translateY);
				// After the flip the image sits against the bottom edge with the whole gap
				// 2*deltaY above it, so the negated delta moves it up by half the gap.
				deltaY = -deltaY;
				break;
			case MIRROR:
				matrix.setScale(-scaleX, scaleY);
				matrix.postTranslate(translateX, 0);
				deltaX = -deltaX;
				break;
			case FLIP_MIRROR:
				matrix.setScale(-scaleX, -scaleY);
				matrix.postTranslate(translateX, translateY);
				deltaX = -deltaX;
				deltaY = -deltaY;
				break;
			case ROTATE90:
			case ROTATE270:
				matrix.setRotate((orientation==ImageOrientationEnum.ROTATE90)?90:270, px, py);
				if (mIgnoreAspectRatio) {
					// If we are ignoring ratio we fit the image to both the width and height
					scaleX = w / (float)mImage.getHeight();
					scaleY = h / (float)mImage.getWidth();
				} else {
					// The image is rotated so have to take into account that filling at the full width of the image
					// the overflow will be on the top and bottom instead
					scale = Math.min(w/(float)mImage.getHeight(), h/(float)mImage.getWidth());
					scaleX = scale;
					scaleY = scale;
				}
				// The deltas use unrotated dimensions, which still centers the frame: 640x360 in
				// 800x600 gives scale 0.9375, rotated bounds x 131.25..468.75 and y
				// -131.25..468.75, and adding deltas (100, 131.25) puts them at x 231.25..568.75
				// and y 0..600.
				deltaX = w - (scaleX * (float)mImage.getWidth());
				deltaY = h - (scaleY * (float)mImage.getHeight());
				//Allocate half to each side (top and bottom/left and right)
				deltaX /= (float)2;
				deltaY /= (float)2;

				matrix.postScale(scaleX, scaleY);
				matrix.postTranslate(deltaX, deltaY);
				// Returning here leaves mOrientationAssigned false, so onDraw rebuilds the rotated
				// matrix on every draw.
				return;
			}
			if (!mIgnoreAspectRatio) {
				matrix.postTranslate(deltaX, deltaY);
			}

			mOrientationAssigned = true;
		}
	}
	 
	public boolean hasImage() {
		return (mImage!=null);
	}
	
	@Override
	public void onClick(View v) {
		IPCameraApplication.debugLog("CameraView", "View clicked");
	}
	
	/**
	 * This sets whether or not we resize to fill or to fit
	 * @param ignore indicates True=Resize to fill, False=Fit
	 */
	public void setIgnoreAspectRatio(boolean ignore) {
		// Takes effect at the next setOrientation call; the flag does not request a redraw.
		mIgnoreAspectRatio = ignore;
	}
	
	public Bitmap getBitmap() {
		return mImage;
	}
	
	public void clearImage() {
		// With no frame, the next draw shows the status text again.
		mImage=null;
		postInvalidate();
	}
	
	public boolean isZoomed() {
		// Any zoom above the fit scale counts; exactly 1 is unzoomed.
		return (saveScale > 1);
	}
	
	public boolean isZooming() {
		return isScaling;
	}
	
	@Override
	public void onMotionDetected() {
		// The red border stays until onMotionStopped.
		mMotionTriggered = true;
		postInvalidate();
	}

	@Override
	public void onMotionStopped() {
		mMotionTriggered = false;
		postInvalidate();
	}

	@Override
	public void onVolumeAlert() {
	}
	

    /**
     * This is a helper method to correct the image when a user scrolls it off screen
     */
    void fixTrans() {
        // Reads the current translation and adds whatever shift getFixTrans returns for each axis,
        // so the frame cannot be panned past its edges.
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    
    /**
     * Content smaller than the view may sit anywhere in [0, view-content]; larger content must
     * stay in [view-content, 0]. Example: view 800, content 1200, trans -500 gives the range
     * [-400, 0] and a correction of 100.
     */
    float getFixTrans(float trans, float viewSize, float contentSize) {
        float minTrans, maxTrans;

        if (contentSize <= viewSize) {
            minTrans = 0;
            maxTrans = viewSize - contentSize;

        } else {
            minTrans = viewSize - contentSize;
            maxTrans = 0;

        }

        if (trans < minTrans)
            return -trans + minTrans;
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }

    
    /**
     * Blocks dragging on an axis where the content already fits.
     */
    float getFixDragTrans(float delta, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return 0;

        }
        return delta;
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For an 800x600 view and a 640x360 frame: scale 1.25, vertical margin (600-450)/2=75,
        // horizontal 0, giving origWidth 800 and origHeight 450.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Fit to screen.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Unchanged or zero sizes return early, leaving the matrix and stored sizes as they were.
        if (oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight
                || viewWidth == 0 || viewHeight == 0)
            return;
        oldMeasuredHeight = viewHeight;
        oldMeasuredWidth = viewWidth;

        if (saveScale == 1 && mImage != null) {
            //Fit to screen.
            float scale;

            int bmWidth;
            int bmHeight;

            bmWidth = mImage.getWidth();
            bmHeight = mImage.getHeight();

            float scaleX =  (float)viewWidth / (float)bmWidth;
            float scaleY = (float)viewHeight / (float)bmHeight;
            scale = Math.min(scaleX, scaleY);
            matrix.setScale(scale, scale);

            //Center the image
            float redundantYSpace = (float)viewHeight - (scale * (float)bmHeight) ;
            float redundantXSpace = (float)viewWidth - (scale * (float)bmWidth);
            redundantYSpace /= (float)2;
            redundantXSpace /= (float)2;

            matrix.postTranslate(redundantXSpace, redundantYSpace);

            origWidth = viewWidth - 2 * redundantXSpace;
            origHeight = viewHeight - 2 * redundantYSpace;
        }
    }
    
    /**
     * Returning true from onDown keeps the detector tracking the gesture; onScroll returns false,
     * so dragging does not move the frame.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        
        @Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
				float distanceX, float distanceY) {
			return false;
		}
    }
    
    /**
     * Returning false from onScaleBegin tells ScaleGestureDetector not to continue the pinch;
     * onScaleEnd clears isScaling.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            isScaling = false;
        }
    }

}
