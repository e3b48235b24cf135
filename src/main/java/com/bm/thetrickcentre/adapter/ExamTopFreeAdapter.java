/*
 * Lists exam entries as RecyclerView rows and keeps an extra spinner row at the end until the
 * caller marks loading as finished. The isLoaded flag drives getItemCount and getItemViewType
 * together, so n entries occupy n+1 rows while it is false and n rows once setIsLoaded(true) runs.
 * Binding fills each content row from its ExamDetails. A tap starts ExamDescriptionActivity with
 * that entry and, on Lollipop and later, a shared-element animation of thumbnail and heading.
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

public class ExamTopFreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * An Activity is required because makeSceneTransitionAnimation, used on tap, takes an
     * Activity.
     */
    Activity context;
    List<ExamDetails> list;
    /**
     * Codes from getItemViewType; onCreateViewHolder inflates book_list_row only for VIEW_CONTENT
     * and the spinner layout for anything else.
     */
    public static int VIEW_CONTENT = 1;
    public static int LOAD_CONTENT = 2;
    /**
     * Starts false, so the spinner row is counted from the first layout until setIsLoaded(true).
     */
    boolean isLoaded;


    public ExamTopFreeAdapter(Activity context, List<ExamDetails> list) {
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

            // The position can be used directly as the list index, because the spinner row at
            // list.size() is the only extra row and is bound in the other branch.
            final ExamDetails news = list.get(position);

            // With image loading off, the thumbnail gets a fixed exam icon, centre-inside scaling
            // and a solid background instead of a network fetch.
            if (Utility.LoadImages(context)) {
                Picasso.with(context).load(AppController.EXAM_IMAGE_URL + news.getImageName())
                        .error(R.drawable.ic_nothumbnail)
                        .into(viewHolder.storyThumbnail);
            } else {
                viewHolder.storyThumbnail.setImageResource(R.drawable.ic_exam);
                viewHolder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context,R.color.colorImageBackground));
            }

            // "0" maps to FREE, a trimmed "PAID" stays PAID, and any other value, for example
            // "99", is shown as the rupee string, a space and 99.
            if (news.getContentPrice().equals("0"))
                viewHolder.price.setText("FREE");
            else if(news.getContentPrice().trim().equals("PAID"))
                viewHolder.price.setText("PAID");
            else
                viewHolder.price.setText(context.getString(R.string.Rs) + " " + news.getContentPrice());

            viewHolder.heading.setText(news.getContentHeading());
            viewHolder.author.setText(news.getInstituteName());
            viewHolder.category.setText(news.getCategory());

            // The listener is replaced on each bind, so a recycled row opens the entry currently
            // bound to it.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, ExamDescriptionActivity.class);
                    intent.putExtra("details", news);
                    // Below Lollipop, no shared-element transition is available, so the activity
                    // starts without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // The opened screen needs views carrying these same transition names, or
                        // the thumbnail and heading do not animate across.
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
        // Example with 2 entries while loading: positions 0 and 1 are content and position 2 is
        // the spinner; once loaded, all positions are content.
        return isLoaded ? VIEW_CONTENT : position == list.size() ? LOAD_CONTENT : VIEW_CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, not even the spinner.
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
     * notifyDataSetChanged is needed because the flag changes both the row count and the type of
     * the last row.
     */
    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
        notifyDataSetChanged();
    }
}
