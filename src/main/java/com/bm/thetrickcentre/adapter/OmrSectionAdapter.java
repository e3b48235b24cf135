/*
 * Shows a section-wise marks table with a bold header row at position 0 followed by one row per
 * section. The list is therefore offset by one: position p shows section p - 1, and the row count
 * is the list size plus one. Odd positions get the border colour, which gives striped rows.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.OmrSections;

import java.util.List;

public class OmrSectionAdapter extends RecyclerView.Adapter<OmrSectionAdapter.ViewHolder> {

    Context context;

    List<OmrSections> list;

    public OmrSectionAdapter(Context context, List<OmrSections> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.omr_section_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is always the header, so the header still shows when the list is empty and
        // getItemCount returns 1.
        if (position == 0) {
            holder.section.setText("Sections");
            holder.obtain.setText("Marks");
            holder.outof.setText("Out Of");

            holder.section.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
            holder.obtain.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
            holder.outof.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));

            holder.section.setTypeface(null, Typeface.BOLD);
            holder.obtain.setTypeface(null, Typeface.BOLD);
            holder.outof.setTypeface(null, Typeface.BOLD);
        } else {
            // Shifted by one for the header. For example, position 2 shows the section at index 1.
            OmrSections result = list.get(position - 1);
            holder.section.setText(result.getSectionName());
            holder.obtain.setText(result.getMarksobtain() + "");
            holder.outof.setText(result.getTotalMarks() + "");
        }
        // Positions 1, 3, 5 and so on get the border colour as a background. Even positions,
        // including the header, keep the layout's default.
        if (position % 2 != 0) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorBorder));
        }
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView section, obtain, outof;

        public ViewHolder(View v) {
            super(v);
            section = (TextView) v.findViewById(R.id.section);
            obtain = (TextView) v.findViewById(R.id.obtain);
            outof = (TextView) v.findViewById(R.id.outof);
        }
    }
}
