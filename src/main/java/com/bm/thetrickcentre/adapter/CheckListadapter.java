/*
 * Shows CheckList items, each as a title and a checkbox whose state is copied onto the item when
 * tapped. The caller reads the selections back through getList, which returns the list the adapter
 * was built with.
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

import java.util.List;

public class CheckListadapter extends  RecyclerView.Adapter<CheckListadapter.ViewHolder> {

    private List<CheckList> checkList;


    public CheckListadapter(List<CheckList> checkList) {
        this.checkList = checkList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.checklist_row, null);

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final int pos = position;
        viewHolder.title.setText(checkList.get(position).getTitle());
        viewHolder.chkSelected.setChecked(checkList.get(position).isSelected());
        // The bound item is stored as the checkbox tag, so the click handler reaches the record
        // for this row even after the holder is reused.
        viewHolder.chkSelected.setTag(checkList.get(position));

        // A click listener rather than a checked-change listener is used, so setChecked during
        // binding does not modify the data.
        viewHolder.chkSelected.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                CheckList record = (CheckList) cb.getTag();

                record.setSelected(cb.isChecked());
                // Writes the same flag again through the position captured at bind time; while the
                // list is unchanged, this is the object held in the tag.
                checkList.get(pos).setSelected(cb.isChecked());

            }
        });
    }

    @Override
    public int getItemCount() {
        return checkList.size();
    }

    public List<CheckList> getList(){
        return checkList;
    }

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
}
