/*
 * Plain mutable holder that TagView reads once, when it builds a chip. Changing a field later
 * leaves existing chips as they are until addTags runs again. The colours are ARGB ints, as
 * TextView and GradientDrawable take them.
 */
package com.bm.thetrickcentre.utils.tagview;

/**
 * One tag of a TagView: its text and colours (background, text, border).
 */
public class Tag {

    /**
     * TagView itself never reads id; it reaches OnTagClickListener with the rest of the tag.
     */
    public int id;
    public String text;
    public int layoutColor;
    public int tagTextColor;
    public int layoutBorderColor;

    public Tag(int id, String text, int layoutColor, int tagTextColor, int layoutBorderColor) {
        this.id = id;
        this.text = text;
        this.layoutColor = layoutColor;
        this.tagTextColor = tagTextColor;
        this.layoutBorderColor = layoutBorderColor;
    }
}
