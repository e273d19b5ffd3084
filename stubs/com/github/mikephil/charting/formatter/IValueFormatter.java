// Stand-in for MPAndroidChart's IValueFormatter: turns a drawn value into its label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Gives the text drawn for a value of a data set.
 */
public interface IValueFormatter {

    /**
     * The label for value, which belongs to entry (for a stacked bar, one of its stack values) of
     * data set dataSetIndex.
     */
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
