// Stand-in for MPAndroidChart's XAxis: kept by the chart, never drawn.
package com.github.mikephil.charting.components;

/**
 * The horizontal axis of a chart.
 */
public class XAxis extends ComponentBase {
}
