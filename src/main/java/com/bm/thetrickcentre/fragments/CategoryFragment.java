/*
 * Shows categories with their subcategories as an expandable checklist for the institute id given
 * in the arguments, read from the local category database, with a 'select all' check box above it.
 * generateList keeps the loaded list in parentListItems and also hands it to CategoryAdapter, so
 * selection flags set here on SubCategory objects show after notifyDataSetChanged. The adapter is
 * also given this fragment. The public methods checkIsSselctedAll, toggle, selectAll, deSelectAll
 * and reloadList change or read the selection, and isAllChecked and atleatOneChecked scan every
 * subcategory of every category.
 */
package com.bm.thetrickcentre.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.CategoryAdapter;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.SubCategory;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;

import java.util.List;

public class CategoryFragment extends Fragment {
    private int id;
    private String type;
    private RecyclerView mRecyclerView;
    CategoryAdapter mAdapter;
    View rootView;
    List<ParentListItem> parentListItems;
    private CheckBox selectAll;

    /**
     * id and type go into the arguments Bundle, which onCreate reads back, so they are there again
     * when the fragment is recreated.
     */
    public static CategoryFragment newInstance(int id, String type) {
        CategoryFragment f = new CategoryFragment();

        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("type", type);
        f.setArguments(args);

        return f;
    }

    public CategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, id falls back to 0 and type to an empty string.
        id = getArguments() != null ? getArguments().getInt("id") : 0;
        type = getArguments() != null ? getArguments().getString("type") : "";
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setNestedScrollingEnabled(false);
        selectAll = (CheckBox) rootView.findViewById(R.id.isselected);
        // generateList fills parentListItems, which the listeners set up below depend on, so it
        // must run before any of them fire.
        mAdapter = new CategoryAdapter(getActivity(), generateList() , this);
        // The expanded state of each row is stored on its Category object, taking the reported
        // position as an index into parentListItems.
        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                ((Category) parentListItems.get(position)).setExpanded(true);
            }

            @Override
            public void onListItemCollapsed(int position) {
                ((Category) parentListItems.get(position)).setExpanded(false);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box selects every subcategory in every category.
                if (isChecked) {
                    for (ParentListItem item : parentListItems) {
                        Category c = (Category) item;
                        List<SubCategory> scList = c.getChildItemList();
                        for (SubCategory category : scList) {
                            category.setSelected(true);
                        }
                    }
                } else {
                    // Unchecking clears all children only when every one was selected, so when
                    // checkIsSselctedAll unchecks the box because one child is off, the other
                    // selections stay as they are.
                    if (isAllChecked()) {
                        for (ParentListItem item : parentListItems) {
                            Category c = (Category) item;
                            List<SubCategory> scList = c.getChildItemList();
                            for (SubCategory sc : scList) {
                                sc.setSelected(false);
                            }
                        }
                    } else {
                        if (selectAll.isChecked()) {
                            selectAll.setChecked(false);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        // Sets the box from the loaded data; if that changes its state, the listener above runs,
        // which for a fully selected list only selects everything again.
        checkIsSselctedAll();
        return rootView;
    }

    /**
     * Checks the box only when every subcategory is selected; an empty list counts as all
     * selected, so the box ends up checked.
     */
    public void checkIsSselctedAll() {
        if (isAllChecked()) {
            selectAll.setChecked(true);
        } else {
            selectAll.setChecked(false);
        }
    }

    /**
     * Loads the categories for this fragment's institute id and keeps them in parentListItems for
     * the listeners and the selection methods.
     */
    private List<ParentListItem> generateList() {
        CategoryDbHandler db = new CategoryDbHandler(getActivity());
        parentListItems = db.getAllUniqueRelationGroupingByInstitute(id);
        return parentListItems;
    }

    private void restoreExpandedState(List<ParentListItem> list) {
        for (ParentListItem p : list) {
            if (((Category) p).isExpanded()) {
                mAdapter.expandParent(list.indexOf(p));
            }
        }
    }

    public List<ParentListItem> getList() {
        return parentListItems;
    }

    public int getInstituteId() {
        return id;
    }

    /**
     * Reloads the categories from the database and sets a new adapter.
     */
    public void reloadList() {
        // generateList replaces parentListItems, so the new adapter and its listener both index
        // the freshly loaded list.
        mAdapter = new CategoryAdapter(getActivity(), generateList(), this);
        mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                ((Category) parentListItems.get(position)).setExpanded(true);
            }

            @Override
            public void onListItemCollapsed(int position) {
                ((Category) parentListItems.get(position)).setExpanded(false);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * If any subcategory is selected, all are cleared; otherwise all are selected. So 2 of 5
     * selected gives 0 of 5, and 0 gives 5. The check box is not updated here.
     */
    public void toggle() {
        if(atleatOneChecked()){
            for (ParentListItem item : parentListItems) {
                Category c = (Category) item;
                List<SubCategory> scList = c.getChildItemList();
                for (SubCategory category : scList) {
                    category.setSelected(false);
                }
            }
        }else{
            for (ParentListItem item : parentListItems) {
                Category c = (Category) item;
                List<SubCategory> scList = c.getChildItemList();
                for (SubCategory category : scList) {
                    category.setSelected(true);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When the box was unchecked, setChecked(true) also fires its listener, which repeats the
     * selection and notifies the adapter.
     */
    public void selectAll() {
        for (ParentListItem item : parentListItems) {
            Category c = (Category) item;
            List<SubCategory> scList = c.getChildItemList();
            for (SubCategory sc : scList) {
                sc.setSelected(true);
            }
        }
        selectAll.setChecked(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * setChecked(false) on a checked box fires its listener, but the children are already cleared,
     * so for a non-empty list isAllChecked is false and nothing more happens.
     */
    public void deSelectAll() {
        for (ParentListItem item : parentListItems) {
            Category c = (Category) item;
            List<SubCategory> scList = c.getChildItemList();
            for (SubCategory sc : scList) {
                sc.setSelected(false);
            }
        }
        selectAll.setChecked(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True when any subcategory is selected; the break leaves only the inner loop, so later
     * categories are still scanned, but the result can no longer change.
     */
    private boolean atleatOneChecked() {
        boolean atleastOneSelected = false;
        for (ParentListItem item : parentListItems) {
            Category c = (Category) item;
            List<SubCategory> scList = c.getChildItemList();
            for (SubCategory sc : scList) {
                if (sc.isSelected()) {
                    atleastOneSelected = true;
                    break;
                }
            }
        }
        return atleastOneSelected;
    }

    /**
     * Returns false at the first unselected subcategory; returns true when all are selected, and
     * also when there are no categories or none has children.
     */
    private boolean isAllChecked() {
        boolean isSelected = true;
        for (ParentListItem item : parentListItems) {
            Category c = (Category) item;
            List<SubCategory> scList = c.getChildItemList();
            for (SubCategory sc : scList) {
                if (sc.isSelected()) {
                    isSelected = true;
                } else {
                    return false;
                }
            }
        }
        return isSelected;
    }
}
