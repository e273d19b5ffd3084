/*
 * Checks that the bar chart's value formatter rounds to the nearest whole number (1234.6 gives
 * 1235, 0.4 gives 0), groups digits under the default locale and appends its suffix after a space.
 * The default locale is set to US for fixed separators and restored in finally so later tests keep
 * theirs.
 */
package com.braravia.calendariomenstrual;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class IntegerValueFormatterTest {

    @Test
    public void roundsGroupsAndAddsTheSuffix() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            IntegerValueFormatter formatter = new IntegerValueFormatter("días");
            assertEquals("1,235 días", formatter.getFormattedValue(1234.6f, null, 0, null));
            assertEquals("1,234,567 días", formatter.getFormattedValue(1234567f, null, 0, null));
            assertEquals("0 días", formatter.getFormattedValue(0.4f, null, 0, null));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
