/*
 * Shows news items as image rows, no-image rows and one trailing spinner row, reserving that extra
 * row whenever the list is non-empty. getItemViewType marks the position just past the last item
 * as the spinner, and onCreateViewHolder inflates the layout for each type. onBindViewHolder
 * either fills a news row or sets the spinner's visibility from the isLoaded flag. setLoaded only
 * stores the flag, so the spinner changes the next time its row is bound.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.News;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapterV1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<News> newsList;
    Context context;
    ImageLoader imageLoader;
    /**
     * False while more items may still arrive; true hides the spinner on its next bind.
     */
    boolean isLoaded;

    public NewsAdapterV1(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView heading, time, category, author;
        public ImageView storyThumbnail;
        public LinearLayout container;

        /**
         * Only the view for this row type is looked up; the other of storyThumbnail and
         * description stays null, so binding must follow the type.
         */
        public MyViewHolder(View view, int type) {
            super(view);
            if (type == LOAD_IMAGE)
                storyThumbnail = (ImageView) view.findViewById(R.id.storyThumbnail);
            else
                description = (TextView) view.findViewById(R.id.description);
            heading = (TextView) view.findViewById(R.id.heading);
            category = (TextView) view.findViewById(R.id.category);
            time = (TextView) view.findViewById(R.id.time);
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

    @Override
    public int getItemViewType(int position) {
        int type;
        // the row after the last item is the loading spinner
        if (position == newsList.size()) {
            type = LOAD_CONTENT;
        } else if ((SharedPref.getValueFromSharedPreference(context, "loadimages").equals("true"))
                && !newsList.get(newsList.size() != 0 && (newsList.size() - 1) >= 0 ? position : 0).getThumbnail().equals("")) {
            // Reached when the preference is exactly "true" and the item has a non-empty
            // thumbnail; the index is position for a non-empty list and 0 otherwise, and an empty
            // list has no rows to type.
            type = LOAD_IMAGE;
        } else {
            type = LOAD_NO_IMAGE;
        }
        return type;
    }

    /**
     * Type codes; LOAD_CONTENT marks the spinner row after the last item.
     */
    final int LOAD_NO_IMAGE = 0;
    final int LOAD_IMAGE = 1;
    final int LOAD_CONTENT = 2;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == LOAD_IMAGE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_row, parent, false);
            holder = new MyViewHolder(itemView, viewType);
        } else if (viewType == LOAD_NO_IMAGE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_no_image_row, parent, false);
            holder = new MyViewHolder(itemView, viewType);
        } else {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.receyclerview_loading_spinner, parent, false);
            // Any type other than 0 or 1, including LOAD_CONTENT, gets a progress holder.
            holder = new NewsAdapterV1.ProgressViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            int type = myViewHolder.getItemViewType();
            // Position is always below the list size here, since the last position is typed
            // LOAD_CONTENT and receives a ProgressViewHolder instead.
            final News news = newsList.get(position);
            String categories = "";
            switch (type) {
                case LOAD_NO_IMAGE:
                    myViewHolder.time.setText(news.getDate());
                    myViewHolder.heading.setText(news.getHeading());
                    // The HTML description becomes trimmed plain text, shown only in rows without
                    // a thumbnail.
                    String textDescription = Communicate.htmlToText(news.getDescription()).trim();
                    myViewHolder.description.setText(textDescription);

                    //setting comma separated categories in one TextView
                    for (Categories category : news.getCategories()) {
                        // Titles are joined with ", ", so A and B give "A, B, "; trimming leaves
                        // "A, B," and makes the comma the final character passed to
                        // removeLastChar.
                        categories += category.getCategoryTitle() + ", ";
                    }
                    categories = Communicate.removeLastChar(categories.trim());
                    myViewHolder.category.setText(categories);
                    myViewHolder.author.setText(news.getInstitute_name());
                    break;
                case LOAD_IMAGE:

                    // The thumbnail URL is NEWS_THUMBNAIL_URL plus the item's thumbnail name, and
                    // ic_nothumbnail is shown if the load fails.
                    Picasso.with(context).load(AppController.NEWS_THUMBNAIL_URL + news.getThumbnail())
                            .error(R.drawable.ic_nothumbnail)
                            .into(myViewHolder.storyThumbnail);

                    myViewHolder.time.setText(news.getDate());
                    myViewHolder.heading.setText(news.getHeading());


                    //setting comma separated categories in one TextView
                    for (Categories category : news.getCategories()) {
                        categories += category.getCategoryTitle() + ", ";
                    }
                    categories = Communicate.removeLastChar(categories.trim());
                    myViewHolder.category.setText(categories);
                    myViewHolder.author.setText(news.getInstitute_name());
            }
        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            if (isLoaded()) {
                // INVISIBLE hides the spinner but keeps its row's space, so the list does not jump
                // when loading ends.
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the spinner whenever there is at least one item; 20 items give 21
        // rows, and a null or empty list gives none.
        return (newsList != null && newsList.size() != 0) ? newsList.size() + 1 : 0;
    }


    /**
     * Copies the filtered items into a fresh list, detaching the adapter from the argument, then
     * redraws all rows.
     */
    public void setFilter(List<News> newsListFilter) {
        newsList = new ArrayList<>();
        newsList.addAll(newsListFilter);
        notifyDataSetChanged();
    }


    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Only stores the flag; the spinner's visibility updates when its row is next bound.
     */
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }
}
