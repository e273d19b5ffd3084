// Stand-in for MPAndroidChart's Legend: the colour key of a chart.
package com.github.mikephil.charting.components;

/**
 * Keys each stack colour to its label.
 */
public class Legend extends ComponentBase {

    private LegendPosition position = LegendPosition.BELOW_CHART_CENTER;

    /**
     * Where the legend goes. The stand-in has only the one place it draws it.
     */
    public enum LegendPosition {
        BELOW_CHART_CENTER
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }
}
