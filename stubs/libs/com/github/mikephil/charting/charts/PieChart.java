// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): pie chart View. Slices run clockwise from
// 12 o'clock in entry order, each sized by its share of the total and labelled with its x label and its value
// (as a percentage of the total when setUsePercentValues(true)) through the formatter. A tap inside the circle
// selects the slice at that angle; the selected slice is drawn shifted outwards.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - (data.getDataSet().getSelectionShift() + 4) * density;
    }

    private float total() {
        float total = 0;
        for (Entry e : data.getDataSet().getYVals()) {
            total += e.getVal();
        }
        return total;
    }

    @Override
    protected int indexAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float total = total();
        if (Math.sqrt(dx * dx + dy * dy) > radius() || total <= 0) {
            return -1;
        }
        // The angle is counted from 12 o'clock with no rotation offset, because this pie cannot be
        // turned by dragging, unlike MPAndroidChart's pie, which rotates by default.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        List<Entry> entries = data.getDataSet().getYVals();
        float end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += 360 * entries.get(i).getVal() / total;
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = total();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        float start = 270;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total > 0 ? 360 * entries.get(i).getVal() / total : 0;
            double mid = Math.toRadians(start + sweep / 2);
            float shift = i == highlighted ? set.getSelectionShift() * density : 0;
            float sx = (float) Math.cos(mid) * shift, sy = (float) Math.sin(mid) * shift;
            oval.set(cx - r + sx, cy - r + sy, cx + r + sx, cy + r + sy);
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0;
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, start + space / 2, sweep - space, true, paint);
            start += sweep;
        }
        // Only the hole and its translucent ring fill the centre, because this stub has no centre
        // text and no legend, which MPAndroidChart can show.
        if (drawHole) {
            paint.setColor(0x64FFFFFF);
            canvas.drawCircle(cx, cy, r * Math.max(transparentCircleRadius, holeRadius) / 100, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * holeRadius / 100, paint);
        }
        float labelRadius = drawHole ? r * (1 + holeRadius / 100) / 2 : r * 0.6f;
        start = 270;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = total > 0 ? 360 * e.getVal() / total : 0;
            double mid = Math.toRadians(start + sweep / 2);
            float x = cx + (float) Math.cos(mid) * labelRadius, y = cy + (float) Math.sin(mid) * labelRadius;
            if (e.getXIndex() >= 0 && e.getXIndex() < data.getXVals().size()) {
                drawCentered(canvas, data.getXVals().get(e.getXIndex()), x, y - 7 * density, 12, Color.WHITE);
            }
            float value = usePercentValues && total > 0 ? e.getVal() / total * 100 : e.getVal();
            drawCentered(canvas, format(value, e), x, y + 7 * density, Math.max(data.getValueTextSize(), 10),
                    data.getValueTextColor());
            start += sweep;
        }
    }
}
