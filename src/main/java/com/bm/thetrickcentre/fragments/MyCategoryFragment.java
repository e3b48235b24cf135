/*
 * Shows a plain text list of categories and opens CategoryPagerActivity for the one tapped.
 * onCreateView builds the ArrayAdapter, then fills it from loadItems through showItems. items and
 * the adapter's titles are kept in the same order, so a tapped row's position indexes items
 * directly. Subclasses override loadItems and type to list other things.
 */
package com.bm.thetrickcentre.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bm.thetrickcentre.CategoryPagerActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Category;
import com.bm.thetrickcentre.model.Item;
import com.bm.thetrickcentre.model.Relation;
import com.bm.thetrickcentre.sqlite.CategoryDbHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The categories that have a selected relation; each opens its news pages in CategoryPagerActivity.
 */
public class MyCategoryFragment extends Fragment {
    List<Item> items = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * CategoryPagerActivity's "type"; the Item goes under "category" or, for "subcategory", "favourite".
     */
    String type = "category";

    public static MyCategoryFragment newInstance() {
        return new MyCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_category, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        // The empty view shows while the adapter has no rows.
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        // Holds only the titles; the Item objects stay in items.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), CategoryPagerActivity.class);
                i.putExtra("type", type);
                i.putExtra(type.equals("category") ? "category" : "favourite", items.get(position));
                startActivity(i);
            }
        });
        showItems(loadItems());
        return rootView;
    }

    /**
     * The category ids of selected relations go into a set. Categories are then kept in the order
     * getAllCategories returns them, each once, and with nothing selected the result is an empty
     * list that shows the empty view.
     */
    List<Item> loadItems() {
        CategoryDbHandler db = new CategoryDbHandler(getActivity());
        Set<Integer> selected = new HashSet<>();
        for (Relation relation : db.getAllRelation()) {
            if (relation.isSelected()) {
                selected.add(relation.getCategoryId());
            }
        }
        List<Item> list = new ArrayList<>();
        for (Category category : db.getAllCategories()) {
            if (selected.contains(category.getId())) {
                Item item = new Item();
                item.setId(category.getId());
                item.setTitle(category.getTitle());
                list.add(item);
            }
        }
        return list;
    }

    void showItems(List<Item> list) {
        // items is replaced, not mutated, and the adapter is rebuilt from it, so both stay
        // index-aligned for the click handler.
        items = list;
        adapter.clear();
        for (Item item : list) {
            adapter.add(item.getTitle());
        }
    }
}
