/*
 * Lists the news items of a study module, tinting completed ones green, and lets the user tick
 * them complete or open them. Each row's checkbox reports changes by position to the hosting
 * NewsActivity, which holds the completion state. Tapping a row opens NewsViewActivity with the
 * full News object.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bm.thetrickcentre.NewsViewActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.studymodules.NewsActivity;
import com.bm.thetrickcentre.utils.DateConverter;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    Context context;
    int COLOR_GREEN;
    int COLOR_LIGHT_YELLOW;
    List<News> list;

    public NewsAdapter(Context context, List<News> list) {
        this.context = context;
        this.list = list;
        // Both tints are resolved once here rather than on every bind.
        COLOR_GREEN = ContextCompat.getColor(context, R.color.colorLightGreen);
        COLOR_LIGHT_YELLOW = ContextCompat.getColor(context, R.color.colorLightYellow);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_news_sm, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // An isSelected value of exactly 1 marks a completed item: green background with white
        // text. Any other value sets white with black text, so both branches must set every colour
        // to undo what a previous bind left.
        if (list.get(position).getIsSelected()==1)
        {
            holder.itemView.setBackgroundColor(COLOR_GREEN);
            holder.heading.setTextColor(Color.WHITE);
            holder.description.setTextColor(Color.WHITE);
            holder.date.setTextColor(Color.WHITE);
        }
        else {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.heading.setTextColor(Color.BLACK);
            holder.description.setTextColor(Color.BLACK);
            holder.date.setTextColor(Color.BLACK);

        }
        holder.heading.setText(list.get(position).getHeading());
        holder.description.setText(list.get(position).getDescription());
        holder.date.setText(DateConverter.getDateString_shortAndSmart(list.get(position).getDate()));
        // Detach the listener before setting the state so binding doesn't trigger it
        holder.complited.setOnCheckedChangeListener(null);
        holder.complited.setChecked(list.get(position).getIsSelected() == 1);
        // The context must be a NewsActivity or the cast throws ClassCastException; position is
        // the one captured when this row was bound.
        holder.complited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ((NewsActivity) context).markCompleted(position);
                } else {
                    ((NewsActivity) context).deleteCompletedFlag(position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsViewActivity.class);
                // putExtra accepts the News object directly, so News must be Serializable or
                // Parcelable; goToDashboard is passed as false.
                intent.putExtra("news", list.get(position));
                intent.putExtra("goToDashboard", false);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView heading;
        TextView description;
        TextView date;
        CheckBox complited;

        public ViewHolder(View itemView) {
            super(itemView);
            // Marks this holder as not recyclable, so RecyclerView does not place it in its pool
            // for reuse by other rows.
            setIsRecyclable(false);
            heading = itemView.findViewById(R.id.heading);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            complited = itemView.findViewById(R.id.check_complete);
        }
    }
}
