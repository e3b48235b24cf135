/*
 * Shows exam entries in a RecyclerView and, while more entries are expected, adds one
 * loading-spinner row after them. getItemCount and getItemViewType both read the isLoaded flag. As
 * a result, a non-empty list of n entries gives n+1 rows until setIsLoaded(true) is called, and n
 * rows after that. Each content row fills its views from one ExamDetails. Tapping the row opens
 * ExamDescriptionActivity with that entry, animating the thumbnail and heading across on platforms
 * that support it.
 */
package com.bm.thetrickcentre.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.ExamDescriptionActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExamInstituteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as an Activity rather than a plain Context because the scene-transition animation
     * started on tap needs an Activity.
     */
    Activity context;
    List<ExamDetails> list;
    /**
     * Row-kind codes returned by getItemViewType; onCreateViewHolder builds a content row only for
     * VIEW_CONTENT and a spinner row for any other value.
     */
    public static int VIEW_CONTENT = 1;
    public static int LOAD_CONTENT = 2;
    /**
     * False by default, so a newly built adapter shows the trailing spinner row until
     * setIsLoaded(true) is called.
     */
    boolean isLoaded;


    public ExamInstituteAdapter(Activity context, List<ExamDetails> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == VIEW_CONTENT) {
            // Inflate the layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_list_row, parent, false);
            holder = new ViewHolder(view);

        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.receyclerview_loading_spinner, parent, false);
            holder = new ProgressViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Here the position equals the list index, because the only extra row is the spinner
            // at list.size(), and that row never reaches this branch.
            final ExamDetails news = list.get(position);

            // When images are off, nothing is fetched; the row shows a fixed exam icon centred on
            // a solid background.
            if (Utility.LoadImages(context)) {
                Picasso.with(context).load(AppController.EXAM_IMAGE_URL + news.getImageName())
                        .error(R.drawable.ic_nothumbnail)
                        .into(viewHolder.storyThumbnail);
            } else {
                viewHolder.storyThumbnail.setImageResource(R.drawable.ic_exam);
                viewHolder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context,R.color.colorImageBackground));
            }

            // An exact "0" shows FREE and "PAID" (after trimming) shows PAID; any other value,
            // such as "150", is shown as the rupee string followed by a space and 150.
            if (news.getContentPrice().equals("0"))
                viewHolder.price.setText("FREE");
            else if(news.getContentPrice().trim().equals("PAID"))
                viewHolder.price.setText("PAID");
            else
                viewHolder.price.setText(context.getString(R.string.Rs) + " " + news.getContentPrice());

            viewHolder.heading.setText(news.getContentHeading());
            viewHolder.author.setText(news.getInstituteName());
            viewHolder.category.setText(news.getCategory());

            // A new listener is set on every bind, so a recycled row always opens the entry it
            // shows now, not the one it was first bound to.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, ExamDescriptionActivity.class);
                    intent.putExtra("details", news);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // These strings are shared-element names; the opened screen needs views
                        // with the same transition names for the thumbnail and heading to animate
                        // across.
                        Pair<View, String> p1 = Pair.create((View) viewHolder.storyThumbnail, "storyTumbnail");
                        Pair<View, String> p2 = Pair.create((View) viewHolder.heading, "header");

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(context, p1, p2);

                        context.startActivity(intent, options.toBundle());

                    } else
                        context.startActivity(intent);
                }
            });

        } else {
            ProgressViewHolder progholder = ((ProgressViewHolder) holder);

            if (isLoaded())
                progholder.progressBar.setVisibility(View.INVISIBLE);
            else
                progholder.progressBar.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public int getItemViewType(int position) {
        // With 4 entries and isLoaded false, positions 0 to 3 are VIEW_CONTENT and position 4 is
        // LOAD_CONTENT; with isLoaded true, every position is VIEW_CONTENT.
        return isLoaded ? VIEW_CONTENT : position == list.size() ? LOAD_CONTENT : VIEW_CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so no spinner shows even while isLoaded is false.
        if (list != null && list.size() != 0)
            return isLoaded ? list.size() : list.size() + 1;
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public ImageView storyThumbnail;
        public TextView description;
        public TextView heading;
        public TextView category;
        public TextView price;
        public TextView author;

        public ViewHolder(View view) {
            super(view);
            storyThumbnail = (ImageView) view.findViewById(R.id.storyThumbnail);
            heading = (TextView) view.findViewById(R.id.heading);
            category = (TextView) view.findViewById(R.id.category);
            price = (TextView) view.findViewById(R.id.price);
            author = (TextView) view.findViewById(R.id.author);
        }
    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_spinner);
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * notifyDataSetChanged is needed because changing the flag changes both the row count and the
     * type of the last row.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
        notifyDataSetChanged();
    }
}
