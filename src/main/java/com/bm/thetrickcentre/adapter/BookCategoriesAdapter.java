/*
 * Shows a list of books as a header row, one row per Book and, until setLoaded(true) is called, a
 * trailing loading-spinner row. getItemCount and getItemViewType together map adapter positions
 * onto these three row kinds. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills book rows with thumbnail, heading, institute name and price. Tapping a
 * book row opens ExamDescriptionActivity with that Book as the "details" extra. The isLoaded flag
 * is the shared state that decides whether the spinner row exists.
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
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type codes returned by getItemViewType and matched in onCreateViewHolder; any code other
     * than VIEW_ITEM or LOAD_ITEMS falls through to the header layout.
     */
    public static int VIEW_ITEM = 1;
    public static int LOAD_ITEMS = 2;
    public static int HEADER_ITEM = 3;
    List<Book> list;
    Activity context;
    /**
     * False while more items are expected, which keeps the spinner row at the end of the list.
     */
    boolean isLoaded;

    public BookCategoriesAdapter(Activity context, List<Book> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.book_list_row, parent, false);
            holder = new ViewHolder(v);
        }
        else if (viewType == LOAD_ITEMS){
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.receyclerview_loading_spinner, parent, false);
            holder = new ProgressViewHolder(v);
        }
        else {
            View view= LayoutInflater.from(context)
                    .inflate(R.layout.adapter_book_header, parent, false);
            holder=new HeaderViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder){
            Log.e("CAREERSARTHI","position="+position+" list size="+list.size());
            // position 0 is the header, so items start at 1
            final Book data = list.get(position-1);
            final ViewHolder viewHolder= (ViewHolder) holder;
            // When image loading is allowed, Picasso fetches the exam image base URL plus the
            // book's thumbnail name and shows a placeholder on failure; otherwise a static book
            // icon is centered on a plain background.
            if(Utility.LoadImages(context)) {
                Picasso.with(context).load(AppController.EXAM_IMAGE_URL+data.getThumbnail())
                        .error(R.drawable.ic_nothumbnail)
                        .into(viewHolder.storyTumbnail);
            }
            else {
                viewHolder.storyTumbnail.setImageResource(R.drawable.ic_book);
                viewHolder.storyTumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                viewHolder.storyTumbnail.setBackgroundColor(ContextCompat.getColor(context,R.color.colorImageBackground));
            }
            viewHolder.heading.setText(data.getHeading());
            viewHolder.author.setText(data.getInstitute_name());
            // Price text is the currency string resource, a space, then the raw price value.
            viewHolder.price.setText(context.getResources().getString(R.string.Rs)+" "+data.getPrice());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,ExamDescriptionActivity.class);
                    intent.putExtra("details",data);
                    // Scene transitions need API 21; thumbnail and heading are paired with
                    // transition names so the opened screen can animate them, and older versions
                    // start the activity plainly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair<View, String> p1 = Pair.create((View)viewHolder.storyTumbnail, "storyTumbnail");
                        Pair<View, String> p2 = Pair.create((View)viewHolder.heading, "header");

                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(context, p1, p2);
                        context.startActivity(intent, options.toBundle());
                    }else {
                        context.startActivity(intent);
                    }
                }
            });
        }
        else if (holder instanceof ProgressViewHolder){
            ProgressViewHolder progholder= (ProgressViewHolder) holder;
            // Spinner visibility follows the flag as it stands at bind time.
            if (isLoaded()){
                progholder.progressBar.setVisibility(View.GONE);
            }
            else {
                progholder.progressBar.setVisibility(View.VISIBLE);

            }
        }
        else if (holder instanceof HeaderViewHolder){
            // The header carries no data; its layout is shown as inflated.
            HeaderViewHolder h= (HeaderViewHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        // header row, plus a loading row while more items are expected
        if (list!=null && list.size()!=0)
        return isLoaded?list.size()+1:list.size()+2;
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. While not loaded, position list.size()+1 is the spinner
        // (position 4 with 3 books); every other position is a book row.
        return isLoaded ? position==0?HEADER_ITEM:VIEW_ITEM : position==0?HEADER_ITEM: position == list.size()+1 ? LOAD_ITEMS : VIEW_ITEM;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView storyTumbnail;
        TextView heading;
        TextView category;
        TextView author;
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            storyTumbnail= (ImageView) itemView.findViewById(R.id.storyThumbnail);
            heading= (TextView) itemView.findViewById(R.id.heading);
            category= (TextView) itemView.findViewById(R.id.category);
            price= (TextView) itemView.findViewById(R.id.price);
            author= (TextView) itemView.findViewById(R.id.author);
        }
    }
    public static class HeaderViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            container= (RelativeLayout) itemView.findViewById(R.id.title_container);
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
     * Only stores the flag and returns the argument unchanged; it does not notify the
     * RecyclerView, so the caller has to refresh the list before the spinner row appears or
     * disappears.
     */
    public boolean setLoaded(boolean isloaded){
        this.isLoaded=isloaded;
        return isloaded;
    }

    boolean isLoaded(){
        return isLoaded;
    }
}
