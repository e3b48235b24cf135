/*
 * Shows each study-module subject as a row with its name above a nested vertical list of that
 * subject's topics. Every bind builds a fresh StudyModuleTopicsAdapter from the subject's topics
 * and hands it the subject name and the moduleId given to the constructor, so all rows share one
 * module id.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.customControls.BoldTextView;
import com.bm.thetrickcentre.model.StudyModuleSubject;

import java.util.List;

public class StudyModulesAdapter extends RecyclerView.Adapter<StudyModulesAdapter.ViewHolder> {


    List<StudyModuleSubject> list;
    Context context;
    int moduleId;

    public StudyModulesAdapter(Context context, List<StudyModuleSubject> list, int moduleId){
        this.list = list;
        this.context = context;
        this.moduleId = moduleId;
    }

    @Override
    public StudyModulesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(context)
                        .inflate(R.layout.adapter_study_modules, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StudyModulesAdapter.ViewHolder holder, int position) {

        holder.subjectname.setText(list.get(position).getSubjectname());

        // Each row's inner RecyclerView gets its own new LinearLayoutManager, because a layout
        // manager can be attached to only one RecyclerView at a time.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        holder.topics.setLayoutManager(mLayoutManager);
        // The subject name and moduleId are passed down so each topic row knows which subject
        // and module it belongs to.
        StudyModuleTopicsAdapter topicsAdapter = new StudyModuleTopicsAdapter(context, list.get(position).getTopics(),list.get(position).getSubjectname(),moduleId);
        holder.topics.setAdapter(topicsAdapter);
        topicsAdapter.notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // One row per subject; the list passed to the constructor must not be null, or this
        // throws.
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView topics;
        BoldTextView subjectname;

        public ViewHolder(View itemView) {
            super(itemView);
            // Holders marked not recyclable are never put back in the pool for reuse, so each row
            // keeps the nested list it was built with.
            setIsRecyclable(false);
            subjectname = (BoldTextView) itemView.findViewById(R.id.subjectname);
            topics = (RecyclerView) itemView.findViewById(R.id.recyclerview);
        }
    }
}
