// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): base View of the charts. It keeps the data,
// draws it (subclasses), and on a tap reports the entry under the finger (tapping it again selects nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<D extends ChartData<?>> extends View {
    /**
     * One handler is shared by every chart, is never sized and only goes to formatters, while in
     * MPAndroidChart each chart owns one that tracks its own content area.
     */
    private static final ViewPortHandler VIEW_PORT_HANDLER = new ViewPortHandler();

    protected D data;
    protected int highlighted = -1;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density = getResources().getDisplayMetrics().density;
    private String description = "";
    private OnChartValueSelectedListener listener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(D data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    // Drawn at once, without the animation.
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Index in the data set of the entry drawn at (x, y), or -1. */
    protected abstract int indexAt(float x, float y);

    protected abstract void drawData(Canvas canvas);

    protected String format(float value, Entry entry) {
        return data.getValueFormatter().getFormattedValue(value, entry, 0, VIEW_PORT_HANDLER);
    }

    protected void drawCentered(Canvas canvas, String text, float x, float y, float sizeDp, int color) {
        paint.setTextSize(sizeDp * density);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting of a finger counts, so any gesture, even a drag, ends as a tap. There
        // is no dragging, pinch zoom or rotation as in MPAndroidChart.
        if (event.getAction() == MotionEvent.ACTION_UP && data != null) {
            int index = indexAt(event.getX(), event.getY());
            highlighted = index == highlighted ? -1 : index;
            invalidate();
            if (listener != null) {
                if (highlighted < 0) {
                    listener.onNothingSelected();
                } else {
                    Entry e = data.getDataSet().getYVals().get(highlighted);
                    listener.onValueSelected(e, 0, new Highlight(e.getXIndex(), 0));
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet().getYVals().isEmpty()) {
            drawCentered(canvas, "No chart data available.", getWidth() / 2f, getHeight() / 2f, 12, 0xFFF7BA00);
            return;
        }
        drawData(canvas);
        if (!description.isEmpty()) {
            paint.setTextSize(9 * density);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - 4 * density, getHeight() - 4 * density, paint);
        }
    }
}
