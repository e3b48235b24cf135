/*
 * Renders text in Typeface.DEFAULT whichever constructor builds the view: each one lets
 * AppCompatTextView apply the XML attributes and style first, then sets the face, so it replaces
 * whatever typeface those resolved.
 */
package com.bm.thetrickcentre.customControls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView drawn in the regular system typeface.
 */
public class RegularTextView extends AppCompatTextView {

    public RegularTextView(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.DEFAULT);
    }
}
