/*
 * Shows exam entries as rows, binding each with or without a network thumbnail depending on the
 * "loadimages" preference. getItemViewType reads that preference at every position, so all rows
 * share one type at a time. onCreateViewHolder inflates the same layout for both types, and
 * onBindViewHolder fills it differently for each. setFilter replaces the shown entries with a copy
 * of a filtered list and redraws.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Categories;
import com.bm.thetrickcentre.model.Exam;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class ExamsAdapterV1 extends RecyclerView.Adapter<ExamsAdapterV1.MyViewHolder> {

    private List<Exam> examList;
    Context context;

    /**
     * Fetched from AppController on the first image-type bind and reused for every later row.
     */
    ImageLoader imageLoader;

    /**
     * View-type codes; LOAD_IMAGE is chosen only when the "loadimages" preference reads exactly
     * "true".
     */
    final int LOAD_NO_IMAGE = 0;
    final int LOAD_IMAGE = 1;

    public ExamsAdapterV1(Context context, List<Exam> examList) {
        this.context = context;
        this.examList = examList;
    }

    @Override
    public int getItemViewType(int position) {
        if (SharedPref.getValueFromSharedPreference(context, "loadimages").equals("true"))
            return LOAD_IMAGE;
        return LOAD_NO_IMAGE;
    }

    /**
     * A non-static inner class, so the constructor can compare against the outer instance's
     * LOAD_IMAGE code.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public NetworkImageView storyThumbnail;
        public TextView description;
        public TextView heading;
        public TextView category;
        public TextView price;
        public TextView author;

        public MyViewHolder(View view, int viewType) {
            super(view);

            // both view types show the thumbnail (placeholder when images are off)
            storyThumbnail = (NetworkImageView) view.findViewById(R.id.storyThumbnail);
            // description is looked up only for the no-image type; in image rows it stays null.
            if (viewType != LOAD_IMAGE)
                description = (TextView) view.findViewById(R.id.description);

            heading = (TextView) view.findViewById(R.id.heading);
            category = (TextView) view.findViewById(R.id.category);
            price = (TextView) view.findViewById(R.id.price);
            author = (TextView) view.findViewById(R.id.author);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // getItemViewType returns only these two codes, so a layout is always inflated before the
        // holder is built.
        switch (viewType) {
            case LOAD_NO_IMAGE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_list_row_v1, parent, false);
                break;
            case LOAD_IMAGE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.exam_list_row_v1, parent, false);
                break;
        }

        return new MyViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final Exam news = examList.get(position);
        // Each category title is followed by ", "; trimming removes the final space, so the last
        // character passed to removeLastChar is the trailing comma, e.g. "Maths, Science, "
        // becomes "Maths, Science," first.
        String categories = "";
        switch (holder.getItemViewType()) {
            case LOAD_NO_IMAGE:
                // No image address is set in this branch, so the view shows only the ic_exam
                // default on a solid background.
                holder.storyThumbnail.setDefaultImageResId(R.drawable.ic_exam);
                holder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context,R.color.colorImageBackground));
                // The price is always shown as "Rs. " plus the raw value, e.g. "Rs. 0" for a zero
                // price.
                holder.price.setText("Rs. " + news.getPrice());
                holder.heading.setText(news.getHeading());

                for (Categories cat : news.getCategories())
                    categories += cat.getCategoryTitle() + ", ";
                holder.category.setText(Communicate.removeLastChar(categories.trim()));

                holder.author.setText(news.getInstitute_name());
                break;
            case LOAD_IMAGE:
                if (imageLoader == null)
                    imageLoader = AppController.getInstance().getImageLoader();

                // The default shows while the thumbnail loads, and stays when no address is set.
                holder.storyThumbnail.setDefaultImageResId(R.drawable.ic_nothumbnail);

                // An empty thumbnail name clears any address the recycled row still holds, so the
                // no-thumbnail default shows.
                if (!examList.get(position).getThumbnail().equals(""))
                    holder.storyThumbnail.setImageUrl(AppController.EXAM_THUMBNAIL_URL + news.getThumbnail(), imageLoader);
                else holder.storyThumbnail.setImageUrl(null, imageLoader);

                holder.price.setText("Rs. " + news.getPrice());
                holder.heading.setText(news.getHeading());
                for (Categories cat : news.getCategories())
                    categories += cat.getCategoryTitle() + ", ";
                holder.category.setText(Communicate.removeLastChar(categories.trim()));
                holder.author.setText(news.getInstitute_name());
                break;
        }

    }

    @Override
    public int getItemCount() {
        return examList.size();
    }

    /**
     * Copies the given entries into a new list, so later changes to the caller's list do not alter
     * the rows; after this call, the list passed to the constructor is no longer read.
     */
    public void setFilter(List<Exam> examListFilter) {
        examList = new ArrayList<Exam>();
        examList.addAll(examListFilter);
        notifyDataSetChanged();
    }
}
