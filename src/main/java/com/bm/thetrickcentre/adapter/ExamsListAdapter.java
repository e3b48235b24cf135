/*
 * Shows exam entries with an optional header row and a trailing loading-spinner row; the type
 * given at construction decides whether the header exists. For type 0, position 0 is the header
 * and entries shift down by one; for any other type, positions map straight to list indices.
 * getItemCount, getItemViewType and onBindViewHolder must agree on this offset, and all three read
 * isLoaded to decide whether the spinner row is present. Tapping an entry opens
 * ExamDescriptionActivity with it.
 */
package com.bm.thetrickcentre.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.ExamDescriptionActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExamsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity context;
    List<ExamDetails> list;
    /**
     * Row-kind codes; onCreateViewHolder builds a header row for any value that is neither
     * VIEW_ITEM nor LOAD_ITEM.
     */
    private static int VIEW_ITEM = 1;
    private static int LOAD_ITEM = 2;
    private static int HEADER_ITEM = 3;
    /**
     * 0 means the rows start with a header; any other value means there is none.
     */
    int type;
    /**
     * False until setLoaded(true), so by default the spinner row is counted.
     */
    boolean isLoaded;

    public ExamsListAdapter(Activity context, List<ExamDetails> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.book_list_row, parent, false);
            holder = new ViewHolder(v);
        } else if (viewType == LOAD_ITEM) {
            View v = LayoutInflater.from(context).inflate(R.layout.receyclerview_loading_spinner, parent, false);
            holder = new ProgressViewHolder(v);
        } else {

            View view = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_book_header, parent, false);
            holder = new HeaderViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            // Logged at error level on every bind of an entry row, with the adapter position and
            // list size.
            Log.e("CAREERSARTHI", "position=" + position + " list size=" + list.size());
            // For type 0, position 1 reads list index 0 and position 3 reads index 2.
            ExamDetails data;
            // type 0 has a header row at position 0
            if(type ==0)
              data = list.get(position - 1);
            else
              data = list.get(position);

            final ViewHolder viewHolder = (ViewHolder) holder;
            // When images are off, the thumbnail gets a fixed exam icon on a solid background
            // instead of a Picasso load.
            if (Utility.LoadImages(context)) {
                Picasso.with(context).load(AppController.EXAM_IMAGE_URL + data.getImageName())
                        .error(R.drawable.ic_nothumbnail)
                        .into(viewHolder.storyTumbnail);
            } else {
                viewHolder.storyTumbnail.setImageResource(R.drawable.ic_exam);
                viewHolder.storyTumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.storyTumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorImageBackground));
            }
            viewHolder.category.setText(data.getCategory());
            viewHolder.heading.setText(data.getContentHeading());
            viewHolder.author.setText(data.getInstituteName());
            // The price is always the rupee string, a space and the raw value, with no FREE or
            // PAID label.
            viewHolder.price.setText(context.getResources().getString(R.string.Rs) + " " + data.getContentPrice());
            // A final alias lets the anonymous listener capture this row's entry; the listener is
            // replaced on every bind, so a recycled row opens its current entry.
            final ExamDetails details = data;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, ExamDescriptionActivity.class);
                    intent.putExtra("details", details);
                    // Shared-element transitions need Lollipop or later; the opened screen needs
                    // views with the names "storyTumbnail" and "header" for the animation to match
                    // them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        Pair<View, String> p1 = Pair.create((View) viewHolder.storyTumbnail, "storyTumbnail");
                        Pair<View, String> p2 = Pair.create((View) viewHolder.heading, "header");

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(context, p1, p2);

                        context.startActivity(intent, options.toBundle());

                    } else
                        context.startActivity(intent);
                }
            });
        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder progholder = ((ProgressViewHolder) holder);
            // GONE rather than INVISIBLE, so a spinner row still on screen after loading ends
            // takes no space.
            if (isLoaded())
                progholder.progressBar.setVisibility(View.GONE);
            else
                progholder.progressBar.setVisibility(View.VISIBLE);
        } else if (holder instanceof HeaderViewHolder) {
            // The header layout is not filled with any data; the holder is only cast.
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;

        }

    }

    @Override
    public int getItemCount() {
        int size = 0;
        // With 3 entries and type 0, there are 5 rows while loading (header, 3 entries, spinner)
        // and 4 once loaded; other types give 4 and 3. A null or empty list gives 0 rows, header
        // included.
        if(type ==0) {
            if (list != null && list.size() != 0)
                size = isLoaded ? list.size() + 1 : list.size() + 2;
        }else{
            if (list != null && list.size() != 0)
                size = isLoaded ? list.size() : list.size() + 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {

        // For type 0, the spinner sits at list.size() + 1 because the header shifts everything by
        // one; e.g. with 3 entries it is position 4.
        if(type ==0)
            return isLoaded ? position == 0 ? HEADER_ITEM : VIEW_ITEM :
                    position == 0 ? HEADER_ITEM :
                            position == list.size() + 1 ? LOAD_ITEM : VIEW_ITEM;
        else
            return (isLoaded ? VIEW_ITEM : position == list.size() ? LOAD_ITEM : VIEW_ITEM);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView storyTumbnail;
        TextView heading;
        TextView category;
        TextView price;
        TextView author;

        public ViewHolder(View itemView) {
            super(itemView);

            storyTumbnail = (ImageView) itemView.findViewById(R.id.storyThumbnail);
            heading = (TextView) itemView.findViewById(R.id.heading);
            category = (TextView) itemView.findViewById(R.id.category);
            price = (TextView) itemView.findViewById(R.id.price);
            author = (TextView) itemView.findViewById(R.id.author);

        }
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            container = (RelativeLayout) itemView.findViewById(R.id.title_container);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_spinner);
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the row count and spinner row change only when the
     * caller refreshes the adapter.
     */
    public void setLoaded(boolean isloaded) {
        isLoaded = isloaded;
    }

    boolean isLoaded() {
        return isLoaded;
    }


}
