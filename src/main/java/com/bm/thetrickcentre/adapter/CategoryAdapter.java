/*
 * Feeds an expandable list in which each Category is a parent row showing its title and each
 * SubCategory is a child row with a title and a selection checkbox. The ExpandableRecyclerAdapter
 * base class handles expanding and collapsing and calls the create and bind hooks here. Selection
 * is stored on the SubCategory objects themselves, so whoever owns the item list can read the
 * choices back from it.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.fragments.CategoryFragment;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.SubCategory;
import com.bm.thetrickcentre.viewHolder.CategoryViewHolder;
import com.bm.thetrickcentre.viewHolder.SubCategoryViewHolder;

import java.util.List;

public class CategoryAdapter extends ExpandableRecyclerAdapter<CategoryViewHolder, SubCategoryViewHolder> {
    private Context context;
    private LayoutInflater mInflater;
    private CategoryFragment fragment;

    /**
     * Parents in the list must be Category objects and their children SubCategory objects, because
     * the bind methods cast to those types.
     */
    public CategoryAdapter(Context context, List<ParentListItem> itemList, CategoryFragment fragment) {
        super(itemList);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public CategoryViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        View categoryView = mInflater.inflate(R.layout.list_item_category_parent, viewGroup, false);
        return new CategoryViewHolder(categoryView);
    }

    @Override
    public SubCategoryViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View SubCategoryView = mInflater.inflate(R.layout.list_item_category_child, viewGroup, false);
        return new SubCategoryViewHolder(SubCategoryView);
    }

    @Override
    public void onBindParentViewHolder(CategoryViewHolder parentViewHolder, int i, ParentListItem parentListItem) {
        final Category category = (Category) parentListItem;
        parentViewHolder.mTitleTextView.setText(category.getTitle());
    }

    @Override
    public void onBindChildViewHolder(SubCategoryViewHolder childViewHolder, int i, Object childListItem) {
        final SubCategory subCategory = (SubCategory) childListItem;
        childViewHolder.mTitleText.setText(subCategory.getTitle());
        // The checkbox is set from the model on every bind, so a recycled row shows this
        // subcategory's selection.
        childViewHolder.mSelectedCheckBox.setChecked(subCategory.isSelected());

        // A click listener rather than a checked-change listener is used, so the setChecked call
        // above does not write back to the model.
        childViewHolder.mSelectedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                subCategory.setSelected(cb.isChecked());
                // The fragment re-evaluates its select-all state after every toggle. An activity's
                // list (CategoryActivityV1) has no fragment.
                if (fragment != null) {
                    fragment.checkIsSselctedAll();
                }
            }
        });
    }
}
