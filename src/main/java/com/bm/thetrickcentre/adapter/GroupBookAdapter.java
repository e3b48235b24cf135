/*
 * Shows books as rows with a thumbnail and a price label, from a list that starts empty.
 * Thumbnails come from the network through Picasso only when Utility.LoadImages allows it;
 * otherwise a fixed book icon on the primary colour is shown. setFilter replaces the list with a
 * copy of the given list, and setData adopts the given list as is. Each replacement refreshes the
 * whole view.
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

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupBookAdapter extends RecyclerView.Adapter<GroupBookAdapter.MyViewHolder> {

    /**
     * Stays empty until setData or setFilter is called, so the adapter shows no rows before then.
     */
    private List<Book> bookList = new ArrayList<>();
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView time, author, category, heading;
        public TextView description;
        public ImageView storyThumbnail;

        public MyViewHolder(View view) {
            super(view);
            storyThumbnail = (ImageView) view.findViewById(R.id.storyThumbnail);
            heading = (TextView) view.findViewById(R.id.heading);
        }
    }

    public GroupBookAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_book_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Book book = bookList.get(position);
        if (Utility.LoadImages(context)) {
            // The thumbnail name is appended to AppController.BOOK_THUMBNAIL_URL, and a failed
            // load shows ic_nothumbnail.
            Picasso.with(context).load(AppController.BOOK_THUMBNAIL_URL + book.getThumbnail()).error(R.drawable.ic_nothumbnail).into(holder.storyThumbnail);
        } else {
            holder.storyThumbnail.setImageResource(R.drawable.ic_book);
            holder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        // This is an exact string match: "0" shows FREE, "150" shows the Rs string, a space and
        // 150, and "0.00" is shown as a price.
        if (book.getPrice().equals("0")) {
            holder.heading.setText("FREE");
        } else {
            holder.heading.setText(context.getString(R.string.Rs) + " " + book.getPrice());
        }

    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    /**
     * Copies the given list, so later changes the caller makes to that list do not reach the
     * adapter.
     */
    public void setFilter(List<Book> newsListFilter) {
        bookList = new ArrayList<Book>();
        bookList.addAll(newsListFilter);
        notifyDataSetChanged();
    }

    public void setData(List<Book> data) {
        // Keeps a reference to the caller's list. Passing the same instance again skips the
        // refresh, so the caller must notify after changing that list in place.
        if (bookList != data) {
            bookList = data;
            notifyDataSetChanged();
        }
    }
}
