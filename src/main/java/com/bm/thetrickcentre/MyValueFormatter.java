/*
 * Formats chart values by dropping the fraction.
 */
package com.bm.thetrickcentre;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Shows chart values (ranks and attempt counts) as whole numbers.
 */
public class MyValueFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // The cast truncates toward zero without rounding, e.g. 3.9 shows "3" and -2.5 shows "-2".
        return String.valueOf((int) value);
    }
}
