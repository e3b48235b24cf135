// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): x labels plus one data set, and how its values are written (formatter, text size in dp, colour).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.List;

/**
 * It holds one data set, while MPAndroidChart's ChartData holds a list.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                        com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
            return new DecimalFormat("0.##").format(value);
        }
    };

    private final List<String> xVals;
    private final T dataSet;
    private ValueFormatter valueFormatter = DEFAULT_FORMATTER;
    private float valueTextSize = 9f;
    private int valueTextColor = 0xFF000000;

    public ChartData(List<String> xVals, T dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public T getDataSet() {
        return dataSet;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
