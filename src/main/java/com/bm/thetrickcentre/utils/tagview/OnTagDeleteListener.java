package com.bm.thetrickcentre.utils.tagview;

/**
 * Callback when item is deleted in view.
 */

public interface OnTagDeleteListener {

    /**
     * Notify the item is deleted
     *
     * @param position position of deleted item
     */
    void onTagDeleted(int position, Tag tag);
}
