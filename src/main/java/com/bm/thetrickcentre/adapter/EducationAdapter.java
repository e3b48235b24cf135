/*
 * Shows Education items in the checklist row layout, with the selection kept as an int: 1 for
 * checked and 0 for unchecked. Tapping a checkbox stores that int on the item, and getList returns
 * the same list so the caller can collect the choices.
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
import com.bm.thetrickcentre.model.Education;

import java.util.List;

public class EducationAdapter extends  RecyclerView.Adapter<EducationAdapter.ViewHolder> {

    private List<Education> checkList;


    public EducationAdapter(List<Education> checkList) {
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
        viewHolder.title.setText(checkList.get(position).getName());
        // Any value other than 1 is shown as unchecked.
        viewHolder.chkSelected.setChecked(checkList.get(position).getIsSelected()==1);
        // The tag holds the bound item, so the handler updates this row's record even after the
        // holder is reused.
        viewHolder.chkSelected.setTag(checkList.get(position));

        viewHolder.chkSelected.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                Education record = (Education) cb.getTag();

                // Checked maps to 1 and unchecked to 0, written both to the tagged record and to
                // the item at the position captured when the row was bound.
                record.setIsSelected(cb.isChecked()?1:0);
                checkList.get(pos).setIsSelected(cb.isChecked()?1:0);

            }
        });
    }

    @Override
    public int getItemCount() {
        return checkList.size();
    }

    public List<Education> getList(){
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
