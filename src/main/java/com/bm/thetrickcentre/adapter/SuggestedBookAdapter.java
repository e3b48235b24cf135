/*
 * Builds a list of two row kinds: an optional header row holding a horizontal strip of banners,
 * then one row per book group. headerCount (0 or 1) is the offset that every position-to-group
 * conversion subtracts, so getItemCount, getItemViewType, binding and the nested click handler all
 * depend on it. Each group row owns a GroupBookAdapter grid, and a touch listener turns taps on
 * that grid into openBook calls; the header strip wires its own clicks. A subclass can reuse all
 * of this with an empty header list.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.BookViewActivity;
import com.bm.thetrickcentre.InstitutesActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.model.BookGroup;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Book groups: a strip of header book banners first (when there are header books), then one row
 * per group with its title and its books in a GroupBookAdapter grid of one row. Tapping a banner
 * or a book opens BookViewActivity.
 */
public class SuggestedBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int VIEW_HEADER = 0;
    static final int VIEW_GROUP = 1;
    Context context;
    List<BookGroup> groups;
    List<Book> headerBooks;

    public SuggestedBookAdapter(Context context, List<BookGroup> groups, List<Book> headerBooks) {
        this.context = context;
        this.groups = groups;
        this.headerBooks = headerBooks;
    }

    int headerCount() {
        // The header row exists only when there are header books; e.g. with 3 groups and 2 header
        // books getItemCount is 4, and positions 1 to 3 map to groups 0 to 2.
        return headerBooks.isEmpty() ? 0 : 1;
    }

    void openBook(Book book) {
        Intent intent = new Intent(context, BookViewActivity.class);
        // The whole Book is passed as an extra, so it must be a type Intent.putExtra can carry,
        // such as Serializable or Parcelable.
        intent.putExtra("book", book);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return groups.size() + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? VIEW_HEADER : VIEW_GROUP;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER) {
            // The header is built in code as a horizontal scroller around a single LinearLayout,
            // which HeaderViewHolder later finds as child 0.
            HorizontalScrollView scrollView = new HorizontalScrollView(context);
            // RecyclerView.LayoutParams are used because this view is a direct child of the
            // RecyclerView.
            scrollView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.addView(new LinearLayout(context));
            return new HeaderViewHolder(scrollView);
        }
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.book_group_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            LinearLayout strip = ((HeaderViewHolder) holder).strip;
            // Clears the strip before refilling it, since rebinding the header would otherwise
            // append a second set of banners.
            strip.removeAllViews();
            float density = context.getResources().getDisplayMetrics().density;
            for (final Book book : headerBooks) {
                ImageView banner = new ImageView(context);
                // Banner size is set in dp and converted with the screen density; at a density of
                // 2.0 each banner is 480 by 240 pixels.
                banner.setLayoutParams(new LinearLayout.LayoutParams((int) (240 * density), (int) (120 * density)));
                banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // When Utility.LoadImages returns false, a local book icon on the primary colour
                // is shown instead of downloading the banner.
                if (Utility.LoadImages(context)) {
                    // A failed download shows ic_nothumbnail in place of the banner.
                    Picasso.with(context).load(AppController.BOOK_SLIDER_URL + book.getBanner()).error(R.drawable.ic_nothumbnail).into(banner);
                } else {
                    banner.setImageResource(R.drawable.ic_book);
                    banner.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    banner.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
                banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBook(book);
                    }
                });
                strip.addView(banner);
            }
        } else {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            // Subtracts the header row so group rows index groups from 0.
            BookGroup group = groups.get(position - headerCount());
            groupHolder.heading.setText(group.getHeading());
            groupHolder.adapter.setData(group.getBooks());
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout strip;

        HeaderViewHolder(HorizontalScrollView view) {
            super(view);
            // Relies on the scroll view built in onCreateViewHolder having the strip as its first
            // and only child.
            strip = (LinearLayout) view.getChildAt(0);
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView heading;
        GroupBookAdapter adapter;

        GroupViewHolder(View view) {
            super(view);
            heading = (TextView) view.findViewById(R.id.heading);
            RecyclerView books = (RecyclerView) view.findViewById(R.id.recycler_view);
            // as many columns as the server was asked books per group
            books.setLayoutManager(new GridLayoutManager(context, Math.max(1, Utility.calculateNoOfColumns(context))));
            adapter = new GroupBookAdapter(context);
            books.setAdapter(adapter);
            // GroupBookAdapter rows have no click of their own
            books.addOnItemTouchListener(new InstitutesActivity.RecyclerTouchListener(context, books, new InstitutesActivity.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The group comes from getAdapterPosition at tap time, not at bind time, so a
                    // recycled row maps the tap to the group it shows now.
                    openBook(groups.get(getAdapterPosition() - headerCount()).getBooks().get(position));
                }

                // Long presses are ignored.
                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        }
    }
}
