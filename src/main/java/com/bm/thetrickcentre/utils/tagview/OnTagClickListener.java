package com.bm.thetrickcentre.utils.tagview;

/**
 * Callback when you click item in view.
 */
public interface OnTagClickListener {

    /**
     * Gets the clicked item's position in the view and its Tag.
     */
    void onTagClick(int position, Tag tag);

}
