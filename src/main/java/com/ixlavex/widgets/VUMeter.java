/*
 * A View for an audio level meter that holds position and size fields and a Paint, with a single
 * context constructor.
 */
package com.ixlavex.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

//meter that shows an audio level
public class VUMeter extends View {
    float x;
    float y;
    float baseWidth;
    float height;
    float nwidth;
    Paint paint = new Paint();

    public VUMeter(Context context) {
        super(context);
    }
}
