// Stand-in for MPAndroidChart's Description: the text in a chart's corner.
package com.github.mikephil.charting.components;

/**
 * A short text for a corner of a chart. The stand-in chart keeps it but does not draw it.
 */
public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
