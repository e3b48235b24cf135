/*
 * Shows the jobs the user has saved. Each row offers a remove icon and opens JobActivity with the
 * full job when tapped. Removing deletes the job by id through the SavedJobsDbHandler passed in,
 * drops it from the shared list, refreshes the rows and hands the list back to SavedJobsFragment
 * through updateList. setData replaces the contents of that same list object instead of swapping
 * in a new reference.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.JobActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.fragments.SavedJobsFragment;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.sqlite.SavedJobsDbHandler;

import java.util.List;

public class SavedJobAdapter extends RecyclerView.Adapter<SavedJobAdapter.ViewHolder> {
    Context context;
    /**
     * Changed in place by both the remove action and setData, so the caller's list changes too.
     */
    List<Jobs> list;

    SavedJobsDbHandler dbHandler;

    SavedJobsFragment savedJobsFragment;

    public SavedJobAdapter(Context context, List<Jobs> list, SavedJobsDbHandler dbHandler, SavedJobsFragment savedJobsFragment) {
        this.context = context;
        this.list = list;
        this.dbHandler = dbHandler;
        this.savedJobsFragment = savedJobsFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_jobs, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Jobs jobs = list.get(position);
        // The row layout is shared with another job list, so the icon is set here to the remove
        // drawable.
        holder.remove.setImageResource(R.drawable.ic_remove);
        holder.jobtitle.setText(jobs.getJobTitle());
        holder.post.setText(jobs.getPostName());
        holder.age.setText("Age: " + jobs.getMinAge() + " to " + jobs.getMaxAge());
        holder.qualification.setText(jobs.getQualification());

        holder.remove.setClickable(true);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by id in the database, then removes the entry at the position captured
                // when the row was bound, and rebinds every row.
                dbHandler.deleteSavedJobs(jobs.getId());
                list.remove(position);
                notifyDataSetChanged();
                // Gives the fragment the updated list, for example so it can react when it becomes
                // empty.
                savedJobsFragment.updateList(list);
            }
        });

        holder.container.setClickable(true);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JobActivity.class);
                // The Jobs object travels in the "job" extra, so Jobs must be a Serializable or
                // Parcelable type for putExtra to take it.
                intent.putExtra("job", jobs);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears first and then copies in, so data must be a different list object from the adapter's
     * own. Passing the same list would clear it before the copy and leave it empty.
     */
    public void setData(List<Jobs> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView jobtitle, post, age, qualification;
        ImageView remove;

        LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            jobtitle = (TextView) itemView.findViewById(R.id.heading);
            post = (TextView) itemView.findViewById(R.id.post);
            age = (TextView) itemView.findViewById(R.id.age);
            qualification = (TextView) itemView.findViewById(R.id.qualification);
            // The remove icon takes the layout's R.id.imgnext view.
            remove = (ImageView) itemView.findViewById(R.id.imgnext);

            container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }
}
