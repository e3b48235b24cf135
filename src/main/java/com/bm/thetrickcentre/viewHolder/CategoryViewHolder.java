/*
 * Holds the title and drop-down arrow of a parent row in an expandable RecyclerView list, and
 * turns the arrow to match the row's expanded state.
 */
package com.bm.thetrickcentre.viewHolder;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.bm.thetrickcentre.R;

public class CategoryViewHolder extends ParentViewHolder {

    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    /**
     * View.setRotation exists only from Honeycomb on, so the check is computed once and earlier
     * devices keep the arrow unrotated.
     */
    private static final boolean HONEYCOMB_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public ImageView mParentDropDownArrow;
    public TextView mTitleTextView;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        mTitleTextView = (TextView) itemView.findViewById(R.id.title);
        mParentDropDownArrow = (ImageView) itemView.findViewById(
                R.id.parent_list_item_expand_arrow);
    }

 

    @Override
    @SuppressLint("NewApi")
    public void setExpanded(boolean expanded) {
        // The parent class records the state first; the arrow is then turned 180 degrees when
        // expanded and set back to 0 when collapsed.
        super.setExpanded(expanded);

        if (HONEYCOMB_AND_ABOVE) {
            if (expanded) {
                mParentDropDownArrow.setRotation(ROTATED_POSITION);
            } else {
                mParentDropDownArrow.setRotation(INITIAL_POSITION);
            }
        }
    }
}
