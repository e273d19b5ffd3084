/*
 * Formats chart values as whole numbers with digit grouping, followed by a space and a fixed
 * suffix.
 */
package com.braravia.calendariomenstrual;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class IntegerValueFormatter implements IValueFormatter {

    private DecimalFormat decimalFormat;
    private String suffix;

    public IntegerValueFormatter(String suffix) {
        // The pattern has no fraction digits, so values are rounded: 1234.6 becomes "1,235", using
        // the default locale's grouping separator.
        decimalFormat = new DecimalFormat("###,###,###,##0");
        this.suffix = suffix;
    }

    // have the value drawn with the suffix
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return decimalFormat.format(value) + " " + suffix;
    }
}
