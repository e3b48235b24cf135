/*
 * Shows past results in a list and can add a progress-spinner row at the end while more results
 * load. The isLoading flag drives both getItemCount and getItemViewType, and onCreateViewHolder
 * chooses between a result row and a spinner row by that view type. Only result rows are bound
 * with data.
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
import com.bm.thetrickcentre.model.Result;

import java.util.List;

public class ResultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    int VIEW_LOADING = 0;
    int VIEW_CONTENT = 1;
    boolean isLoading;
    Context context;
    private List<Result> resultList;

    public ResultListAdapter(Context context, List<Result> resultList) {
        this.context = context;
        this.resultList = resultList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_CONTENT gets the spinner layout.
        return (viewType == VIEW_CONTENT) ?
                new MyViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.result_list_row, parent, false)) :
                new ProgressViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.receyclerview_loading_spinner, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Returns VIEW_LOADING only while loading, and only for the extra last row at
        // position resultList.size(). Every other position is content.
        return (isLoading) ? position == resultList.size() ? VIEW_LOADING : VIEW_CONTENT : VIEW_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holdr, int position) {

        // Spinner rows have nothing to bind, so only result rows are filled in.
        if (holdr instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) holdr;
            Result result;
            if(isLoading){
                // While loading, the spinner is the last row, so content rows keep their index.
                result = resultList.get(position);
            }else{
                result = resultList.get(position);
            }
            holder.time.setText(result.getDate());
            holder.heading.setText(result.getContentName());
            holder.marks.setText(String.valueOf(result.getMarksObtained()));
            // For example, 42 marks out of 50 show as "42" and "/50", and a negative marking of 25
            // shows as "25% negative".
            holder.marks_outoff.setText("/" + String.valueOf(result.getMarksOutOff()));
            holder.negativeMark.setText(result.getNegativeMarking()+"% negative");

        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 results while loading give 11 rows, and position 10 is the spinner.
        return (isLoading) ? resultList.size() + 1 : resultList.size();
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Only sets the flag. The row count and view types read it the next time RecyclerView asks, so
     * the caller decides when to notify the adapter.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView rank, heading, time;
        public TextView marks, negativeMark, marks_outoff;


        public MyViewHolder(View view) {
            super(view);
            heading = (TextView)view.findViewById(R.id.heading);
            time = (TextView)view.findViewById(R.id.time);

            marks = (TextView)view.findViewById(R.id.marks);
            negativeMark = (TextView)view.findViewById(R.id.negative_mark);
            marks_outoff = (TextView)view.findViewById(R.id.marks_outoff);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_spinner);
        }
    }
}
