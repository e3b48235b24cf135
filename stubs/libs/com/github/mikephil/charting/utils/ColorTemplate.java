// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): a ready-made set of slice/bar colours.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    /**
     * These are not MPAndroidChart's JOYFUL_COLORS values.
     */
    public static final int[] JOYFUL_COLORS = {0xFFE91E63, 0xFFFF9800, 0xFFFFC107, 0xFF4CAF50, 0xFF03A9F4};
}
