/*
 * Holds the title text and selection check box of a child row in an expandable RecyclerView list,
 * found once in the constructor and exposed as public fields.
 */
package com.bm.thetrickcentre.viewHolder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bm.thetrickcentre.R;

public class SubCategoryViewHolder extends ChildViewHolder {
    public TextView mTitleText;
    public CheckBox mSelectedCheckBox;

    public SubCategoryViewHolder(View itemView) {
        super(itemView);

        mTitleText = (TextView) itemView.findViewById(R.id.title);
        mSelectedCheckBox = (CheckBox) itemView.findViewById(R.id.isselected);
    }
}
