/*
 * Shows news items in three kinds of row: with a thumbnail, without one but with a plain-text
 * description, and a trailing loading spinner. getItemViewType picks the kind from the
 * "loadimages" shared preference and whether the item has a thumbnail. onCreateViewHolder then
 * inflates the matching layout, and onBindViewHolder fills only the views that kind has. The
 * isLoading flag adds one spinner row after the items, but setLoading does not notify, so the row
 * count changes only on the next refresh.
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

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<News> newsList;
    Context context;
    ImageLoader imageLoader;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView heading, time, category, author;
        public ImageView storyThumbnail;
        public LinearLayout container;

        /**
         * Image rows look up storyThumbnail and no-image rows look up description; the other field
         * stays null, so binding must follow the row's type.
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

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; 2 marks the
     * spinner row.
     */
    final int LOAD_NO_IMAGE = 0;
    final int LOAD_IMAGE = 1;
    final int LOAD_MORE = 2;
    /**
     * When true, one spinner row follows the news items.
     */
    public boolean isLoading;

    public NewsAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder holder;
        if (LOAD_IMAGE == viewType) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_row, parent, false);
            holder = new MyViewHolder(itemView, viewType);
        } else if (viewType == LOAD_NO_IMAGE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_no_image_row, parent, false);
            holder = new MyViewHolder(itemView, viewType);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.receyclerview_loading_spinner, parent, false);
            // Any type other than 0 or 1 gets the spinner layout, whose holder is never bound with
            // data.
            holder = new ProgressViewHolder(itemView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {

        // Spinner holders fail this check, so nothing is bound for them.
        if (holders instanceof MyViewHolder) {
            News news;
            if (isLoading && position == (newsList.size() + 1))
                news = newsList.get(position - 1);
            else
                news = newsList.get(position);

            MyViewHolder holder = (MyViewHolder) holders;
            String categories = "";

            switch (holder.getItemViewType()) {
                case LOAD_NO_IMAGE:
                    holder.time.setText(news.getDate());
                    holder.heading.setText(news.getHeading());
                    // The HTML description is turned into plain text and trimmed for the no-image
                    // row only; image rows show no description.
                    String textDescription = Communicate.htmlToText(news.getDescription()).trim();
                    holder.description.setText(textDescription);

                    //setting comma separated categories in one TextView
                    for (Categories category : news.getCategories()) {
                        // Titles are joined with ", ", so A and B give "A, B, "; trimming leaves
                        // "A, B," and makes the comma the final character passed to
                        // removeLastChar.
                        categories += category.getCategoryTitle() + ", ";
                    }
                    categories = Communicate.removeLastChar(categories.trim());
                    holder.category.setText(categories);
                    holder.author.setText(news.getInstitute_name());
                    break;
                case LOAD_IMAGE:

                    // The thumbnail URL is NEWS_THUMBNAIL_URL plus the item's thumbnail name, and
                    // ic_nothumbnail replaces it if the load fails.
                    Picasso.with(context).load(AppController.NEWS_THUMBNAIL_URL + news.getThumbnail())
                            .error(R.drawable.ic_nothumbnail)
                            .into(holder.storyThumbnail);

                    holder.time.setText(news.getDate());
                    holder.heading.setText(news.getHeading());


                    //setting comma separated categories in one TextView
                    for (Categories category : news.getCategories()) {
                        categories += category.getCategoryTitle() + ", ";
                    }
                    categories = Communicate.removeLastChar(categories.trim());
                    holder.category.setText(categories);
                    holder.author.setText(news.getInstitute_name());
            }

        }

    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows even while loading, so the spinner never shows alone; 10
        // items with isLoading true give 11 rows, and the last one is the spinner.
        if (newsList.size() == 0)
            return 0;
        else if (isLoading)
            return newsList.size() + 1;
        else
            return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (isLoading) {
            // A position equal to the list size is the extra row counted by getItemCount, so it is
            // typed without indexing into newsList.
            if (position == newsList.size()) {
                return LOAD_MORE;
            } else if (SharedPref.getValueFromSharedPreference(context, "loadimages").equals("true")
                    && !newsList.get(position).getThumbnail().equals(""))
                return LOAD_IMAGE;
            else
                return LOAD_NO_IMAGE;
        } else {
            // Image rows need the preference stored as exactly "true" and a non-empty thumbnail;
            // anything else falls back to the text row.
            if (SharedPref.getValueFromSharedPreference(context, "loadimages").equals("true")
                    && !newsList.get(position).getThumbnail().equals(""))
                return LOAD_IMAGE;
            else
                return LOAD_NO_IMAGE;
        }
    }


    /**
     * Replaces the list with a copy of the filtered items and redraws; the isLoading flag is left
     * as it was.
     */
    public void setFilter(List<News> newsListFilter) {
        newsList = new ArrayList<>();
        newsList.addAll(newsListFilter);
        notifyDataSetChanged();
    }


    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Does not notify the adapter, so callers must refresh it for the spinner row to appear or
     * vanish.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }
}
