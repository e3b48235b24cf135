/*
 * Feeds a RecyclerView with exam cards built from a list of ExamDetails, optionally followed by
 * one loading-spinner row. getItemCount and getItemViewType share the isLoaded flag: while it is
 * false, one extra position equal to the list size is reported as LOAD_CONTENT and bound to a
 * ProgressViewHolder. setLoaded flips that flag and rebinds every row. Content rows load a Picasso
 * thumbnail only when Utility.LoadImages allows it, format the price, and on tap open
 * ExamDescriptionActivity with the tapped ExamDetails as the "details" extra. updateList refills
 * the list object given to the constructor rather than replacing it.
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

public class SubCategoriesExamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder inflates a content row only
     * for VIEW_CONTENT and a spinner row for any other type.
     */
    static int VIEW_CONTENT = 1;
    static int LOAD_CONTENT = 2;
    /**
     * Starts false, so a new adapter with a non-empty list shows the spinner row until
     * setLoaded(true) is called.
     */
    boolean isLoaded;
    Activity context;
    private List<ExamDetails> list;

    public SubCategoriesExamsAdapter(Activity context, List<ExamDetails> bookList) {
        this.context = context;
        this.list = bookList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_CONTENT) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.book_list_row, parent, false);

            holder = new MyViewHolder(itemView);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.receyclerview_loading_spinner, parent, false);
            holder = new ProgressViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {

            final MyViewHolder myViewHolder = (SubCategoriesExamsAdapter.MyViewHolder) holder;
            // Position indexes the list directly; the spinner position (equal to list.size())
            // never reaches this branch because it is bound to a ProgressViewHolder.
            final ExamDetails news = list.get(position);
            if (Utility.LoadImages(context)) {
                Picasso.with(context).load(AppController.EXAM_IMAGE_URL + news.getImageName())
                        .error(R.drawable.ic_nothumbnail)
                        .into(myViewHolder.storyThumbnail);
            } else {
                // Without a network thumbnail the fixed icon is centred inside its box over a
                // background colour, instead of being scaled like a loaded image.
                myViewHolder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                myViewHolder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorImageBackground));
                myViewHolder.storyThumbnail.setImageResource(R.drawable.ic_exam);
            }

            // Price "0" is shown as FREE and the literal "PAID" is shown as is; any other value
            // gets the Rs string prefix, so "150" becomes that prefix, a space and 150.
            if (news.getContentPrice().equals("0")) {
                myViewHolder.price.setText("FREE");
            } else if (news.getContentPrice().equals("PAID")) {
                myViewHolder.price.setText(news.getContentPrice());
            } else {
                myViewHolder.price.setText(context.getString(R.string.Rs) + " " + news.getContentPrice());
            }
            myViewHolder.heading.setText(news.getContentHeading());
            myViewHolder.author.setText(news.getInstituteName());
            myViewHolder.category.setText(news.getCategory());


            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(context, ExamDescriptionActivity.class);
                    // Putting the object itself as an extra requires ExamDetails to be
                    // Serializable or Parcelable.
                    intent.putExtra("details", news);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // These transition names must match the names on the receiving activity's
                        // views, or the shared-element animation has nothing to pair with.
                        Pair<View, String> pair1 = Pair.create((View) myViewHolder.storyThumbnail, "storyTumbnail");
                        Pair<View, String> pair2 = Pair.create((View) myViewHolder.heading, "header");

                        // shared element transition for the thumbnail and the heading
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(context, pair1, pair2);

                        context.startActivity(intent, options.toBundle());
                    } else
                        context.startActivity(intent);


                }
            });
        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            // INVISIBLE hides the spinner but keeps its space in the row, unlike GONE.
            if (isLoaded()) {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so no lone spinner is shown. With 5 items and
        // isLoaded false the count is 6, the sixth being the spinner.
        if (list == null || list.size() == 0) {
            return 0;
        }
        return isLoaded ? list.size() : list.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {


        // With 5 items and isLoaded false, positions 0 to 4 are VIEW_CONTENT and position 5 is
        // LOAD_CONTENT; once loaded, every position is content.
        return isLoaded ? VIEW_CONTENT : (position == list.size()) ? LOAD_CONTENT : VIEW_CONTENT;
    }

    public void updateList(List<ExamDetails> details) {
        // details must be a different list object from the one held here, because clearing first
        // would empty both and leave no rows.
        list.clear();
        list.addAll(details);
        notifyDataSetChanged();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The full refresh is needed because the flag changes both the row count and the view type of
     * the last position.
     */
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
        notifyDataSetChanged();
    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_spinner);
        }
    }

    /**
     * Holds the card's views, looked up once per inflated book_list_row and reused across rebinds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView description;
        public ImageView storyThumbnail;
        public TextView heading;
        public TextView category;
        public TextView price;
        public TextView author;

        public MyViewHolder(View view) {
            super(view);
            this.storyThumbnail = (ImageView) view.findViewById(R.id.storyThumbnail);
            this.heading = (TextView) view.findViewById(R.id.heading);
            this.category = (TextView) view.findViewById(R.id.category);
            this.price = (TextView) view.findViewById(R.id.price);
            this.author = (TextView) view.findViewById(R.id.author);
        }
    }

}
