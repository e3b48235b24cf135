/*
 * A button that sets the default bold typeface in each of the three view constructors, so it is
 * bold whether it is built in code or inflated from XML, with or without a default style
 * attribute. Because setTypeface runs after super, it replaces any typeface set through XML
 * attributes or styles.
 */
package com.bm.thetrickcentre.customControls;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button drawn in the bold system typeface.
 */
public class BoldButton extends AppCompatButton {

    public BoldButton(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public BoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public BoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
