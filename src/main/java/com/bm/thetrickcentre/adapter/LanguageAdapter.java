/*
 * Shows a list of Language items as rows, each with a title and a checkbox, and writes each
 * checkbox tap back into that item's selected flag as 1 or 0. The list passed to the constructor
 * is the one edited in place, and getList returns that same list so a caller can read the user's
 * choices afterwards.
 */
package com.bm.thetrickcentre.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.CheckList;
import com.bm.thetrickcentre.model.Language;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    /**
     * Backing list shared with the caller; selection changes are written into its items, not into
     * a copy.
     */
    private List<Language> checkList;

    public LanguageAdapter(List<Language> checkList) {
        this.checkList = checkList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_row, null);
        // create ViewHolder
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int pos) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        viewHolder.title.setText(checkList.get(pos).getName());
        // The selected flag is an int: exactly 1 checks the box, and any other value leaves it
        // clear.
        viewHolder.chkSelected.setChecked(checkList.get(pos).getIsSelected() == 1);
        // Tagging the checkbox with its Language lets the click handler reach the bound item from
        // the tapped view alone.
        viewHolder.chkSelected.setTag(checkList.get(pos));
        viewHolder.chkSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Language record = (Language) cb.getTag();
                // Mirrors the box state after the tap into the item: checked gives 1, unchecked
                // gives 0.
                record.setIsSelected(cb.isChecked() ? 1 : 0);
                checkList.get(pos).setIsSelected(cb.isChecked() ? 1: 0);
            }
        });
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public CheckBox chkSelected;
        public CheckList record;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            title = (TextView) itemLayoutView.findViewById(R.id.title);
            chkSelected = (CheckBox) itemLayoutView.findViewById(R.id.chkSelected);
        }
    }

    // Return the size of your itemsData (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return checkList.size();
    }

    /**
     * Returns the same list given to the constructor, carrying whatever selections the user has
     * made so far.
     */
    public List<Language> getList() {
        return checkList;
    }
}
