/*
 * Supplies grid cells from two parallel arrays, pairing each label with the background drawable at
 * the same index. labels sets the count, so drawables must be at least as long as labels.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Cells of the question-number grid: each label on its status drawable (current, review,
 * attempted or not attempted).
 */
public class GridViewAdapter extends BaseAdapter {

    Context context;
    String[] labels;
    Integer[] drawables;

    public GridViewAdapter(Context context, String[] labels, Integer[] drawables) {
        this.context = context;
        this.labels = labels;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as a TextView, and every property is set again on each call so
        // it carries no look from its previous position.
        TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
        cell.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, so it does not scale with screen density.
        cell.setPadding(0, 20, 0, 20);
        cell.setText(labels[position]);
        cell.setBackgroundResource(drawables[position]);
        return cell;
    }
}
