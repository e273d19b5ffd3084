// Stand-in for MPAndroidChart's ViewPortHandler: only the area the bars are drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The drawing area of a chart, in pixels, as of its last draw. Value formatters receive it.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    /**
     * The area the bars were last drawn in; the chart updates it in place.
     */
    public RectF getContentRect() {
        return contentRect;
    }
}
