/*
 * Child row holder for an expandable RecyclerView list that looks up its title text and a
 * selection check box once, for binding through the public fields.
 */
package com.bm.thetrickcentre.viewHolder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bm.thetrickcentre.R;

public class JobsSubCategoryViewHolder extends ChildViewHolder {
    public TextView mTitleText;
    public CheckBox mSelectedCheckBox;

    public JobsSubCategoryViewHolder(View itemView) {
        super(itemView);

        mTitleText = (TextView) itemView.findViewById(R.id.title);
        mSelectedCheckBox = (CheckBox) itemView.findViewById(R.id.isselected);
    }
}
