/*
 * Builds one TextView chip per Tag and places the chips in wrapping rows. addTags creates the
 * chips and their click handlers. onMeasure measures the children and asks flow for the total
 * size, and onLayout runs the same flow with layout on, so the measured size and the placement
 * agree. The click listener is read at click time, so it may be set before or after addTags.
 */
package com.bm.thetrickcentre.utils.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows tags as coloured chips flowing left to right, wrapping onto new lines.
 */
public class TagView extends ViewGroup {

    private static final String TAG = "TagView";

    /**
     * While this is null, clicks are only logged.
     */
    private OnTagClickListener mClickListener;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Shows the given tags. A recycled row is bound again with its full list, so earlier tags are replaced.
     */
    public void addTags(List<Tag> tags) {
        removeAllViews();
        // Turns the dp defaults into pixels. At density 2 the horizontal padding is 16 px and the
        // vertical 8 px.
        float dp = getResources().getDisplayMetrics().density;
        int padH = (int) (Constants.DEFAULT_TAG_PADDING_H * dp);
        int padV = (int) (Constants.DEFAULT_TAG_PADDING_V * dp);
        for (int i = 0; i < tags.size(); i++) {
            // Final copies captured by the click handler. position is the index in the list passed
            // to addTags.
            final int position = i;
            final Tag tag = tags.get(i);
            TextView chip = new TextView(getContext());
            chip.setText(tag.text);
            chip.setTextColor(tag.tagTextColor);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.DEFAULT_TAG_TEXT_SIZE);
            chip.setPadding(padH, padV, padH, padV);
            GradientDrawable background = new GradientDrawable();
            background.setColor(tag.layoutColor);
            background.setCornerRadius(Constants.DEFAULT_TAG_RADIUS * dp);
            // ceil keeps the border at least 1 px on low-density screens. Example: 1 dp at density
            // 0.75 gives 1 px rather than 0.
            background.setStroke((int) Math.ceil(Constants.DEFAULT_TAG_BORDER_WIDTH * dp), tag.layoutBorderColor);
            ViewCompat.setBackground(chip, background);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "click " + position);
                    if (mClickListener != null) {
                        mClickListener.onTagClick(position, tag);
                    }
                }
            });
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured first, because flow reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // With no width limit every chip stays on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int[] size = flow(maxWidth, false);
        // resolveSize caps the wanted size at an AT_MOST limit and takes an EXACTLY size as given.
        setMeasuredDimension(resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Lays out against the final width, which can differ from the width seen while measuring,
        // so lines may wrap differently from the measure pass.
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Places the chips in lines no wider than maxWidth (laying them out when layout is set); returns {width, height}.
     */
    private int[] flow(int maxWidth, boolean layout) {
        int gap = (int) (Constants.DEFAULT_TAG_MARGIN * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 check keeps a chip wider than the row on its own line instead of opening
            // an empty line above it.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            // The gap is added after every chip, so width subtracts it again. Example: chips 50
            // and 60 wide with a 10 px gap leave x at 130, and width becomes 120.
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, x - gap);
        }
        // Height is the top of the last line plus that line's tallest chip. With no visible
        // children both are 0.
        return new int[]{width, y + lineHeight};
    }
}
