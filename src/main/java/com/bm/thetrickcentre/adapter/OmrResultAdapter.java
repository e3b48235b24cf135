/*
 * Lists OMR exam results as cards showing the exam name, marks obtained out of total, and the exam
 * and result dates, each reformatted for display. A tap opens OmrResultActivity with the tapped
 * result in the "data" extra. On Lollipop and later the marks card moves across as a shared
 * element. The activity is needed both to inflate rows and to start the scene transition.
 */
package com.bm.thetrickcentre.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.OmrResults;
import com.bm.thetrickcentre.omr.OmrResultActivity;
import com.bm.thetrickcentre.utils.DateConverter;

import java.util.List;

public class OmrResultAdapter extends RecyclerView.Adapter<OmrResultAdapter.ViewHolder> {

    /**
     * Used as a Context for inflating and as the Activity that makeSceneTransitionAnimation needs.
     */
    Activity activity;
    List<OmrResults> list;

    public OmrResultAdapter(Activity activity, List<OmrResults> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.omr_results_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OmrResults examResults = list.get(position);
        holder.examname.setText(examResults.getExamName());
        // The empty-string prefix turns each mark into a String, so setText never reads a number
        // as a resource id.
        holder.totalMarks.setText("" + examResults.getTotalMarks());
        holder.marksObtain.setText("" + examResults.getMarksObtain());
        // Exam dates are parsed as "yyyy-MM-dd" and shown as two-digit day, short month and
        // two-digit year.
        holder.examDate.setText("Exam date: " + DateConverter.formatDate("yyyy-MM-dd", "dd MMM yy", examResults.getDate()));
        // Result dates carry a time, "yyyy-MM-dd H:mm" with a 24-hour hour, and are shown in
        // 12-hour form with an AM/PM marker.
        holder.resultDate.setText("Result date: " + DateConverter.formatDate("yyyy-MM-dd H:mm", "dd MMM yy, hh:mm a", examResults.getExamPostedDate()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shared-element transitions need API 21 or later. Older devices open
                // OmrResultActivity with the same "data" extra and no animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(activity, OmrResultActivity.class);
                    intent.putExtra("data", list.get(position));
                    // The name "container" must match the transition name given to the receiving
                    // view in OmrResultActivity, or no shared-element animation runs.
                    Pair<View, String> p1 = Pair.create((View) holder.marksContainer, "container");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);
                    activity.startActivity(intent, options.toBundle());
                } else {
                    Intent intent = new Intent(activity, OmrResultActivity.class);
                    intent.putExtra("data", list.get(position));
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView examname, examDate, resultDate, marksObtain, totalMarks;
        public RelativeLayout mainContainer;
        /**
         * The card that moves across as the shared element when a result opens.
         */
        public CardView marksContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            examname = (TextView) itemView.findViewById(R.id.examname);
            resultDate = (TextView) itemView.findViewById(R.id.result_date);
            examDate = (TextView) itemView.findViewById(R.id.exam_date);
            marksObtain = (TextView) itemView.findViewById(R.id.marksobtain);
            totalMarks = (TextView) itemView.findViewById(R.id.totalmarks);
            marksContainer = (CardView) itemView.findViewById(R.id.cardexamName);
            mainContainer = (RelativeLayout) itemView.findViewById(R.id.mainContainer);
        }
    }
}
