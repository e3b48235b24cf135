/*
 * Binds one checkbox row per label and keeps the static JobsFilterActivity.labelFilterMap in step
 * with the checkboxes. Each bind reads whether the label is in that shared collection, and each
 * check change adds or removes it. The collection, not the rows, holds the selection, so it
 * survives scrolling and recycling. The label text is the key, so two labels with the same text
 * share one checked state.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bm.thetrickcentre.JobsFilterActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Labels;

import java.util.List;

/**
 * Checkable job labels of the filter's Label tab (the labels counterpart of JobsStateFilterAdapter).
 * A label is checked while its title is in JobsFilterActivity.labelFilterMap, which "Done" returns.
 */
public class JobLabelFilterAdapter extends RecyclerView.Adapter<JobLabelFilterAdapter.ViewHolder> {
    Context context;
    List<Labels> list;

    public JobLabelFilterAdapter(Context context, List<Labels> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_category_child, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String label = list.get(position).getLabel();
        holder.title.setText(label);
        // Detached first so restoring the state of a recycled row changes no filter.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Checked state is derived from the shared collection on every bind, not stored in the
        // Labels item.
        holder.checkBox.setChecked(JobsFilterActivity.labelFilterMap.contains(label));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes write straight to the static collection, so they take effect without any
                // separate save step.
                if (isChecked)
                    JobsFilterActivity.labelFilterMap.add(label);
                else JobsFilterActivity.labelFilterMap.remove(label);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the title and checkbox once per inflated row so binds do not search the view tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            checkBox = (CheckBox) itemView.findViewById(R.id.isselected);
        }
    }
}
