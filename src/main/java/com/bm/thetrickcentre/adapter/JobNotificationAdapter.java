/*
 * Shows jobs with the title, the post name and a count of days between today and one of the job's
 * dates. The count is worded as days left or days missed. The type string given at construction
 * picks both the date and the wording for every row. Tapping a row opens JobActivity with the job
 * at the holder's current adapter position as the "job" extra.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.thetrickcentre.JobActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Jobs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JobNotificationAdapter extends RecyclerView.Adapter<JobNotificationAdapter.ViewHolder> {
    Context context;
    List<Jobs> list;
    /**
     * Picks the date and the wording. "exam_date" (any case) uses the exam date and anything else
     * uses the start date; "missed" (any case) switches to past-tense wording.
     */
    String type;

    public JobNotificationAdapter(Context context, List<Jobs> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.job_notification_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Jobs jobs = list.get(position);
        holder.title.setText(jobs.getJobTitle());
        holder.post.setText(jobs.getPostName());
        long days;
        if (type.equals("form_dates"))
            days = dateDifferences(jobs.getStartDate());
        else if (type.equalsIgnoreCase("exam_date"))
            days = dateDifferences(jobs.getExamDate());
        else
            days = dateDifferences(jobs.getStartDate());
        // dateDifferences returns an absolute count, so whether the days lie ahead or behind comes
        // only from type.
        if (type.equalsIgnoreCase("missed")) {

            if (days == 0) {
                holder.days.setText("Started today");
                holder.days.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                holder.days.setText("Missed by " + days + " days");
                holder.days.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }
        } else {
            // Worked cases: 1 shows "1 Day left"; 0 and 2 show "0 Days left" and "2 Days left" in
            // the accent colour; 3 or more use black. A date that fails to parse counts as 0.
            if (days == 1) {

                holder.days.setText("1 Day left");
                holder.days.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else if (days < 3) {
                holder.days.setText(days + " Days left");
                holder.days.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                holder.days.setText(days + " Days left");
                holder.days.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, post, days;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.heading);
            post = (TextView) itemView.findViewById(R.id.post);
            days = (TextView) itemView.findViewById(R.id.txt_days);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so the extra follows the row even after
                    // earlier items move.
                    context.startActivity(new Intent(context, JobActivity.class).putExtra("job", list.get(getAdapterPosition())));
                }
            });
        }
    }

    /**
     * Counts whole days between today and a yyyy-MM-dd date, ignoring direction, so a date three
     * days ahead or behind gives 3. Parse errors are logged and give 0.
     */
    private long dateDifferences(String FinalDate) {
        long differenceDates = 0;
        try {
            String CurrentDate;
            // Formatting today and parsing it back drops the time of day, so both dates sit at
            // local midnight.
            CurrentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = dates.parse(CurrentDate);
            Date date2 = dates.parse(FinalDate);
            long difference = Math.abs(date1.getTime() - date2.getTime());
            // 24 * 60 * 60 * 1000 = 86,400,000 ms per day. Rounding absorbs the hour a daylight
            // saving change adds to or takes from the span.
            differenceDates = Math.round(difference / (24 * 60 * 60 * 1000d));
            String dayDifference = Long.toString(differenceDates);
            Log.e("HERE", "HERE: " + dayDifference);

        } catch (Exception exception) {
            Log.e("DIDN'T WORK", "exception " + exception);
        }
        return differenceDates;
    }
}
