/*
 * Adapts a list of MenuList entries to grid cells, inflating menu_grid_item only when no recycled
 * view is passed in.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.MenuList;

import java.util.ArrayList;

/**
 * Menu grid cells: each shows the MenuList icon and title; getItem returns the MenuList.
 */
public class MenuAdapter extends BaseAdapter {

    Context context;
    ArrayList<MenuList> items;

    public MenuAdapter(Context context, ArrayList<MenuList> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is rebound in full, with both image and title set, so nothing from its
        // earlier position remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_grid_item, parent, false);
        }
        MenuList menu = items.get(position);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(menu.getResource());
        ((TextView) convertView.findViewById(R.id.title)).setText(menu.getTitle());
        return convertView;
    }
}
