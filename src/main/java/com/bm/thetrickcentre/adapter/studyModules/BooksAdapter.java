/*
 * Shows book items in a RecyclerView, with a Picasso-loaded thumbnail, a shortened date, a heading
 * and a completion checkbox in each row. Checkbox changes are passed to the hosting BooksActivity
 * by list position, and tapping a row opens BookViewActivity with the Book attached under the
 * "book" extra.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.BookViewActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.studymodules.BooksActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {

    Context context;
    List<Book> list;
    /**
     * Resolved once in the constructor rather than on every bind.
     */
    int COLOR_GREEN,COLOR_LIGHT_YELLOW;


    public BooksAdapter(Context context,List<Book> list){
        this.context =  context;
        this.list = list;
        COLOR_GREEN = ContextCompat.getColor(context,R.color.colorLightGreen);
        COLOR_LIGHT_YELLOW = ContextCompat.getColor(context,R.color.colorLightYellow);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_books_sm, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The listener is detached before setChecked, so restoring the stored state does not call
        // markCompleted or deleteCompletedFlag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(list.get(position).isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the position captured at bind time as the index; the cast requires the
                // context to be a BooksActivity.
                if(isChecked)
                    ((BooksActivity)context).markCompleted(position);
                else ((BooksActivity)context).deleteCompletedFlag(position);
            }
        });
        // Selected means completed: a green background with white text, and otherwise white with
        // black text; both branches set every colour so reused views are fully repainted.
        if(list.get(position).isSelected()){
            holder.itemView.setBackgroundColor(COLOR_GREEN);
            holder.date.setTextColor(Color.WHITE);
            holder.heading.setTextColor(Color.WHITE);

        }
        else
        {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.date.setTextColor(Color.BLACK);
            holder.heading.setTextColor(Color.BLACK);
        }

        // The image URL is the fixed base plus the item's thumbnail name, and the placeholder
        // drawable is shown if loading fails.
        Picasso.with(context).load(AppController.BOOK_IMAGE_URL+list.get(position).getThumbnail()).error(R.drawable.ic_nothumbnail).into(holder.imageView);
        holder.date.setText(dateConveter(list.get(position).getDate()));
        holder.heading.setText(list.get(position).getHeading());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BookViewActivity.class);
                // Passing a Book to putExtra compiles only if Book is Serializable or Parcelable;
                // the receiving activity reads it back under the key "book".
                intent.putExtra("book",list.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        CheckBox checkBox;
        TextView heading;
        TextView date;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.storyThumbnail);
            heading = (TextView)itemView.findViewById(R.id.heading);
            date = (TextView)itemView.findViewById(R.id.date);
            checkBox = (CheckBox)itemView.findViewById(R.id.check_complete);

        }
    }

    /**
     * Shortens the year, for example "12 Mar 2017" becomes "12 Mar 17". Both formats use the
     * default locale, so month names must match the device language. Text that cannot be parsed is
     * logged, and the method then returns an empty string.
     */
    String dateConveter(String date){
        String outputDate = "";
        SimpleDateFormat inputDateWithSolidus = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat outputDateWithSolidus = new SimpleDateFormat("dd MMM yy");

        Date d = null;
        try {
            d = inputDateWithSolidus.parse(date);
            outputDate = outputDateWithSolidus.format(d);
        } catch (ParseException e) {
            Log.i("CAREERSARTHI","Date is="+date);
            e.printStackTrace();
        }
        return outputDate;
    }
}
