// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): the entries of a chart and the colours they are drawn in (cycled).
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> yVals;
    private int[] colors = {0xFF607D8B};

    /**
     * The label is ignored here; MPAndroidChart keeps it for the legend.
     */
    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
