/*
 * Binds institutes to the platform's two-line list item, showing the name in the first text view
 * and getNickName in the second. The adapter only binds rows; click handling is attached to the
 * RecyclerView from outside.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.thetrickcentre.model.Institute;

import java.util.List;

/**
 * Institute rows (name over code); taps are handled by the host's RecyclerTouchListener.
 */
public class SuggestedInstitutesAdapter extends RecyclerView.Adapter<SuggestedInstitutesAdapter.ViewHolder> {
    private Context context;
    private List<Institute> instituteList;

    public SuggestedInstitutesAdapter(Context context, List<Institute> instituteList) {
        this.context = context;
        this.instituteList = instituteList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The built-in simple_list_item_2 layout supplies the text1 and text2 views that the
        // ViewHolder looks up.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(instituteList.get(position).getName());
        holder.nickname.setText(instituteList.get(position).getNickName());
    }

    @Override
    public int getItemCount() {
        return instituteList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, nickname;

        /**
         * Finds both text views once per inflated row so binds only set text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
            nickname = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
