// Stand-in for MPAndroidChart's YAxis: kept by the chart, never drawn.
package com.github.mikephil.charting.components;

/**
 * A vertical axis of a chart.
 */
public class YAxis extends ComponentBase {

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private int labelCount = 6;
    private boolean forceLabelCount = false;

    /**
     * Which side of the axis line the labels go.
     */
    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /**
     * Which axis a data set is scaled against.
     */
    public enum AxisDependency {
        LEFT
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /**
     * Number of labels; with force, exactly that many, evenly spread.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabelCount = force;
    }
}
