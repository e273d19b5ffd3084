// Stand-in for MPAndroidChart's IBarDataSet: what BarChart reads from a bar data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * A set of bars sharing colours, labels and value styling.
 */
public interface IBarDataSet {

    String getLabel();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /**
     * One colour per stack position, reused in turn when a bar has more values than colours.
     */
    List<Integer> getColors();

    /**
     * Names of the stack positions, for the legend; may be null.
     */
    String[] getStackLabels();

    /**
     * Null when the values are drawn unformatted.
     */
    IValueFormatter getValueFormatter();

    /**
     * Value label size, in dp.
     */
    float getValueTextSize();

    int getValueTextColor();

    /**
     * Outline width of each bar segment, in dp; 0 draws none.
     */
    float getBarBorderWidth();
}
