/*
 * Shows exam listings in a RecyclerView, with a thumbnail, a price, a heading, the institute name
 * and a completion checkbox in each row; checkbox changes are passed to the hosting ExamsActivity.
 * ViewHolder is an inner class, so the click listener it sets once at creation can use the
 * adapter's context and list. That listener reads getAdapterPosition at click time and opens
 * ExamDescriptionActivity, with a shared-element transition on Lollipop and later.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.ExamDescriptionActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.studymodules.ExamsActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ViewHolder> {
    /**
     * A FragmentActivity is needed because makeSceneTransitionAnimation takes an Activity, and the
     * checkbox handler casts it to ExamsActivity.
     */
    FragmentActivity context;
    List<ExamDetails> list;


    public ExamAdapter(FragmentActivity context, List<ExamDetails> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_exam_sm, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ExamDetails exam = list.get(position);
        // Completed exams get a green background with white text; both branches set every colour
        // so a reused row is fully repainted.
        if(exam.isSelected())
        {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorLightGreen));
            holder.price.setTextColor(Color.WHITE);
            holder.heading.setTextColor(Color.WHITE);
            holder.instituteName.setTextColor(Color.WHITE);
        }
        else {holder.itemView.setBackgroundColor(Color.WHITE);
            holder.price.setTextColor(Color.BLACK);
            holder.heading.setTextColor(Color.BLACK);
            holder.instituteName.setTextColor(Color.BLACK);
        }
        // The listener is detached before setChecked, so restoring the stored state does not
        // report a change to the activity.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(exam.isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox uses the position captured at bind time, while the row click in
                // ViewHolder reads the holder's current adapter position.
                if(isChecked)
                    ((ExamsActivity)context).markCompleted(position);
                else ((ExamsActivity)context).deleteCompletedFlag(position);

            }
        });
        Picasso.with(context).load(AppController.EXAM_IMAGE_URL + exam.getImageName()).error(R.drawable.ic_nothumbnail).into(holder.thumbnail);
        // Only the exact string "0" shows "FREE"; "250" shows "₹ 250", and "0.00" would show "₹
        // 0.00".
        holder.price.setText(exam.getContentPrice().equals("0")?"FREE":"\u20B9 "+exam.getContentPrice());
        holder.heading.setText(exam.getContentHeading());
        holder.instituteName.setText(exam.getInstituteName());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Not static, so each holder keeps a reference to its adapter and can reach context and list
     * from its click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView heading,price,instituteName;
        ImageView thumbnail;
        CheckBox checkBox;
        public ViewHolder(View itemView) {
            super(itemView);
            heading = (TextView)itemView.findViewById(R.id.heading);
            price = (TextView)itemView.findViewById(R.id.price);
            instituteName = (TextView)itemView.findViewById(R.id.author);
            thumbnail = (ImageView)itemView.findViewById(R.id.storyThumbnail);
            checkBox = (CheckBox)itemView.findViewById(R.id.check_complete);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,ExamDescriptionActivity.class);
                    // The position is read when the click happens, so the item sent matches the
                    // row's current place in the list.
                    intent.putExtra("details",list.get(getAdapterPosition()));
                    // The thumbnail and heading are paired with the transition names
                    // "storyTumbnail" and "header", which the opened screen's views must use to
                    // animate. Earlier versions just start the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair<View, String> p1 = Pair.create((View)thumbnail, "storyTumbnail");
                        Pair<View, String> p2 = Pair.create((View)heading, "header");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, p1, p2);
                        context.startActivity(intent, options.toBundle());
                    }else  context.startActivity(intent);
                }
            });
        }
    }

}
