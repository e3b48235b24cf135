/*
 * Sizes TagView multiplies by screen density when it builds and spaces its chips. DEBUG is not
 * final and can be changed at runtime.
 */
package com.bm.thetrickcentre.utils.tagview;

/**
 * Switches and default tag sizes of the tag view (dp, text in sp).
 */
public class Constants {

    public static boolean DEBUG = false;

    /**
     * Serves as both the gap between neighbouring chips and the gap between lines in TagView.flow.
     */
    public static final float DEFAULT_TAG_MARGIN = 5;
    public static final float DEFAULT_TAG_PADDING_H = 8;
    public static final float DEFAULT_TAG_PADDING_V = 4;
    public static final float DEFAULT_TAG_TEXT_SIZE = 13;
    public static final float DEFAULT_TAG_RADIUS = 12;
    public static final float DEFAULT_TAG_BORDER_WIDTH = 1;
}
