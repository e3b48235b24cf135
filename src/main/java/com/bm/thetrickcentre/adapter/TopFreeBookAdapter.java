/*
 * Shows book cards from a list of Book, optionally followed by one loading-spinner row at the end.
 * The isLoaded flag drives both getItemCount and getItemViewType: while it is false, the position
 * equal to the list size is a LOAD_CONTENT row bound to a ProgressViewHolder. Content rows show a
 * Picasso thumbnail only when Utility.LoadImages allows it, plus the price, heading, institute
 * name and keywords; these rows have no click handling. The list can be replaced in two ways:
 * setFilter copies the given items into a new private list, while setData adopts the caller's list
 * object and refreshes only when it differs from the current one.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TopFreeBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static int VIEW_CONTENT = 1;
    static int LOAD_CONTENT = 2;
    /**
     * Starts false, so a non-empty list shows a trailing spinner row until setLoaded(true) is
     * called.
     */
    boolean isLoaded;
    Context context;
    private List<Book> bookList;

    public TopFreeBookAdapter(Context context, List<Book> bookList) {
        this.context = context;
        this.bookList = bookList;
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {

            MyViewHolder myViewHolder = (TopFreeBookAdapter.MyViewHolder) holder;
            // Position indexes bookList directly; the spinner position equals bookList.size() and
            // is never bound here.
            Book news = bookList.get(position);
            if (Utility.LoadImages(context)) {
                Picasso.with(context).load(AppController.BOOK_THUMBNAIL_URL + news.getThumbnail())
                        .error(R.drawable.ic_nothumbnail)
                        .into(myViewHolder.storyThumbnail);
            } else {
                // The fallback icon is centred over a background colour, since no thumbnail is
                // loaded in this mode.
                myViewHolder.storyThumbnail.setImageResource(R.drawable.ic_book);
                myViewHolder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                myViewHolder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorImageBackground));

            }

            // "0" shows FREE and the literal "PAID" is shown unchanged; any other value gets the
            // Rs string prefix, so "99" becomes that prefix, a space and 99.
            if (news.getPrice().equals("0")) {
                myViewHolder.price.setText("FREE");
            } else if (news.getPrice().equals("PAID")) {
                myViewHolder.price.setText(news.getPrice());
            } else {
                myViewHolder.price.setText(context.getString(R.string.Rs) + " " + news.getPrice());
            }
            myViewHolder.heading.setText(news.getHeading());
            myViewHolder.author.setText(news.getInstitute_name());
            // The category view shows the book's keywords.
            myViewHolder.category.setText(news.getKeywords());


        } else if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            if (isLoaded()) {
                viewHolder.progressBar.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, with no spinner. Three books with isLoaded false
        // give 4 rows, the last being the spinner.
        if (bookList == null || bookList.size() == 0) {
            return 0;
        }
        return isLoaded ? bookList.size() : bookList.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {


        // With 3 books and isLoaded false, position 3 is LOAD_CONTENT and positions 0 to 2 are
        // VIEW_CONTENT; once loaded, every position is content.
        return isLoaded ? VIEW_CONTENT : (position == bookList.size()) ? LOAD_CONTENT : VIEW_CONTENT;
    }

    public void setFilter(List<Book> newsListFilter) {
        // Copying into a fresh ArrayList means later changes to newsListFilter do not alter the
        // displayed rows.
        bookList = new ArrayList<>();
        bookList.addAll(newsListFilter);
        notifyDataSetChanged();
    }

    public void setData(List<Book> data) {
        // This is a reference comparison, so passing the same list object after changing its
        // contents does not trigger a refresh.
        if (bookList != data) {
            this.bookList = data;
            notifyDataSetChanged();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The full refresh is needed because the flag changes both the row count and the type of the
     * last position.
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
     * Holds the card's views, found once per inflated book_list_row and reused on every rebind.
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
