/*
 * Drives an expandable list of states, each holding cities with a checkbox used for job filtering.
 * Selection is stored on each City object: it is read when a row is bound and written by that
 * row's checkbox listener. A city named "Select All" passes the new state to
 * JobsLocationFragment.selectAllCity instead. notifyData lets callers redraw every row after such
 * bulk changes.
 */
package com.bm.thetrickcentre.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.fragments.JobsLocationFragment;
import com.bm.thetrickcentre.model.City;
import com.bm.thetrickcentre.model.States;
import com.bm.thetrickcentre.viewHolder.CategoryViewHolder;
import com.bm.thetrickcentre.viewHolder.JobsSubCategoryViewHolder;

import java.util.List;

public class JobsStateFilterAdapter extends ExpandableRecyclerAdapter<CategoryViewHolder, JobsSubCategoryViewHolder> {

    private LayoutInflater mInflater;
    private JobsLocationFragment context;
    /**
     * This is the same list handed to the base adapter.
     */
    List<ParentListItem> itemList;

    public JobsStateFilterAdapter(JobsLocationFragment context, List<ParentListItem> itemList) {
        super(itemList);
        this.context = context;
        mInflater = LayoutInflater.from(context.getActivity());
        this.itemList = itemList;
    }

    @Override
    public CategoryViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.list_item_category_parent, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public JobsSubCategoryViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View view = mInflater.inflate(R.layout.list_item_category_child, viewGroup, false);
        return new JobsSubCategoryViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(CategoryViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
        // Parent items must be States and children must be City, or these casts throw
        // ClassCastException.
        States states = (States) parentListItem;
        parentViewHolder.mTitleTextView.setText(states.getName());
    }

    @Override
    public void onBindChildViewHolder(final JobsSubCategoryViewHolder childViewHolder, final int position, final Object childListItem) {
        final City city = (City) childListItem;
        // Clears the recycled holder's old listener first. Otherwise setting the box below would
        // fire it and write this row's state into the previously bound city.
        childViewHolder.mSelectedCheckBox.setOnCheckedChangeListener(null);

        childViewHolder.mTitleText.setText(city.getCityName());
        // The box always mirrors the city's stored flag, so recycled rows show the right state.
        if (city.isSelected())
            childViewHolder.mSelectedCheckBox.setChecked(true);
        else childViewHolder.mSelectedCheckBox.setChecked(false);
        // A "Select All" entry (case-insensitive) hands the change to the fragment along with
        // itself. Any other city only updates its own flag.
        childViewHolder.mSelectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (city.getCityName().equalsIgnoreCase("Select All"))
                        context.selectAllCity(city, true);
                    else city.setSelected(true);
                } else {
                    if (city.getCityName().equalsIgnoreCase("Select All"))
                        context.selectAllCity(city, false);
                    else city.setSelected(false);
                }
            }
        });
    }

    /**
     * A public wrapper for notifyDataSetChanged, so outside code can redraw all rows once the
     * flags have changed.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }
}
