// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): bar chart View. One bar per entry in equal
// columns from the left, height relative to the largest value, value label (formatter) above, x label below.
// A tap anywhere in a bar's column selects that entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float slot() {
        return (getWidth() - 16 * density) / data.getDataSet().getYVals().size();
    }

    @Override
    protected int indexAt(float x, float y) {
        int index = (int) Math.floor((x - 8 * density) / slot());
        return index >= 0 && index < data.getDataSet().getYVals().size() ? index : -1;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<BarEntry> entries = data.getDataSet().getYVals();
        float max = 0;
        for (BarEntry e : entries) {
            max = Math.max(max, e.getVal());
        }
        if (max <= 0) {
            max = 1;
        }
        float slot = slot();
        float top = 8 * density + data.getValueTextSize() * density * 1.5f;
        float bottom = getHeight() - 24 * density;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float left = 8 * density + slot * i + slot * 0.15f;
            float right = left + slot * 0.7f;
            // A negative value gets no bar height here, unlike MPAndroidChart, which draws it
            // below the zero line.
            float barTop = bottom - (bottom - top) * Math.max(e.getVal(), 0) / max;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawRect(left, barTop, right, bottom, paint);
            if (i == highlighted) {
                paint.setColor(0x50000000);
                canvas.drawRect(left, barTop, right, bottom, paint);
            }
            float center = (left + right) / 2;
            drawCentered(canvas, format(e.getVal(), e), center, barTop - data.getValueTextSize() * density * 0.75f,
                    data.getValueTextSize(), data.getValueTextColor());
            if (e.getXIndex() >= 0 && e.getXIndex() < data.getXVals().size()) {
                drawCentered(canvas, data.getXVals().get(e.getXIndex()), center, bottom + 12 * density, 10, Color.DKGRAY);
            }
        }
        // Only a baseline is drawn, with no axis labels, grid lines or legend as MPAndroidChart
        // shows by default.
        paint.setColor(Color.GRAY);
        canvas.drawLine(8 * density, bottom, getWidth() - 8 * density, bottom, paint);
    }
}
