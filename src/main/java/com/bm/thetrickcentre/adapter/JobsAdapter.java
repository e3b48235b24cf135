/*
 * Shows a list of jobs and, while a load is in progress, one extra spinner row after the last job.
 * The isLoading flag alone decides whether that row appears, through getItemCount and
 * getItemViewType. setLoading only changes the flag, so the caller must notify the RecyclerView
 * afterwards.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Jobs;

import java.util.List;

public class JobsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    boolean isLoading = false;
    /**
     * These are the view type ids that getItemViewType returns and onCreateViewHolder tests.
     */
    int VIEW_CONTENT = 0, VIEW_LOADING = 1;
    Context context;
    List<Jobs> list;

    public JobsAdapter(Context context, List<Jobs> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_CONTENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_jobs, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.receyclerview_loading_spinner, parent, false);
            holder = new ProgressViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holdr, int position) {
        // Spinner rows carry no data, so only job holders are bound.
        if (holdr instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) holdr;
            Jobs jobs;
            if (isLoading && position == list.size() + 1)
                jobs = list.get(position - 1);
            else jobs = list.get(position);
            holder.jobtitle.setText(jobs.getJobTitle());
            holder.post.setText(jobs.getPostName());
            // With a minimum of 18 and a maximum of 30 this reads "Age: 18 to 30".
            holder.age.setText("Age: " + jobs.getMinAge() + " to " + jobs.getMaxAge());
            holder.qualification.setText(jobs.getQualification());
        }
    }

    @Override
    public int getItemCount() {
        // Ten jobs while loading give eleven rows: positions 0 to 9 are jobs and position 10 is
        // the spinner.
        return isLoading ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The spinner type is returned only while loading, and only for the position just past the
        // last job; every other position is a job row.
        return isLoading ? position == list.size() ? VIEW_LOADING : VIEW_CONTENT : VIEW_CONTENT;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView jobtitle, post, age, qualification;

        public MyViewHolder(View itemView) {
            super(itemView);
            jobtitle = (TextView) itemView.findViewById(R.id.heading);
            post = (TextView) itemView.findViewById(R.id.post);
            age = (TextView) itemView.findViewById(R.id.age);
            qualification = (TextView) itemView.findViewById(R.id.qualification);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Does not notify, so the row count the RecyclerView sees changes only after the caller's
     * notify call.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_spinner);
        }
    }
}
