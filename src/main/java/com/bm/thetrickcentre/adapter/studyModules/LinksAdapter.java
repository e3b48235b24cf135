/*
 * Lists reference links held as Video items, each row showing a title and a completed checkbox.
 * The checkbox starts from the item's isSelected on bind, and changes are passed by position to
 * the hosting ReferenceLinks activity, which the context is cast to. Tapping a row opens the
 * item's link through Communicate.openUrl.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Video;
import com.bm.thetrickcentre.studymodules.ReferenceLinks;
import com.bm.thetrickcentre.utils.Communicate;

import java.util.ArrayList;

/**
 * A topic's reference links: a tap opens the link, the checkbox marks it completed through
 * ReferenceLinks (context must be one).
 */
public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {
    Context context;
    ArrayList<Video> list;

    public LinksAdapter(Context context, ArrayList<Video> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_category_child, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(list.get(position).getTitle());
        // The listener is removed before restoring state so setChecked on a recycled row does not
        // call markCompleted or deleteCompletedFlag for it.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(list.get(position).isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cast runs on each change, so a context that is not a ReferenceLinks throws
                // ClassCastException here rather than when the adapter is built.
                if (isChecked)
                    ((ReferenceLinks) context).markCompleted(position);
                else ((ReferenceLinks) context).deleteCompletedFlag(position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from the list at tap time, using the position captured when the
                // row was bound.
                Communicate.openUrl(context, list.get(position).getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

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
