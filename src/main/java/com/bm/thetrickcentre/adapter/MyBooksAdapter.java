/*
 * Lists books as rows with thumbnail, heading, institute and keywords. Tapping a row opens
 * BookViewActivity with that Book. A delete icon appears only when the book has a local folder
 * under STORAGE_URI/BOOK_DIRECTORY named by its id. Confirming deletion removes that folder and
 * everything in it, then rebinds all rows so the icon disappears. Rows come from the constructor,
 * setData or setFilter; setFilter copies the given list, while setData keeps the caller's
 * reference.
 */
package com.bm.thetrickcentre.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.BookViewActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.Book;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyBooksAdapter extends RecyclerView.Adapter<MyBooksAdapter.MyViewHolder> {
    /**
     * Null when the one-argument constructor is used, until setData or setFilter supplies a list.
     */
    private List<Book> bookList;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView heading, category, author;
        public ImageView storyThumbnail, actionDelete;
        public LinearLayout container;

        public MyViewHolder(View view) {
            super(view);
            storyThumbnail = (ImageView) view.findViewById(R.id.storyThumbnail);
            heading = (TextView) view.findViewById(R.id.heading);
            category = (TextView) view.findViewById(R.id.category);
            actionDelete = (ImageView) view.findViewById(R.id.action_delete);
            author = (TextView) view.findViewById(R.id.author);
            container = (LinearLayout) view.findViewById(R.id.container);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the Book matches the row's
                    // current place in the list rather than the position it was bound at.
                    Book book = bookList.get(getAdapterPosition());
                    Intent intent = new Intent(context, BookViewActivity.class);
                    // Passing a Book as an extra requires Book to be Serializable or Parcelable;
                    // it travels under the key "book".
                    intent.putExtra("book", book);
                    context.startActivity(intent);
                }
            });
            actionDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Book book = bookList.get(getAdapterPosition());
                    confirmationDialog(book.getId());
                }
            });
        }

        /**
         * Deletes children before their parent because File.delete does not remove a directory
         * that still has entries; a plain file skips the loop and is deleted directly.
         */
        void deleteRecursive(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        }

        private void confirmationDialog(final int bookId) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Are you sure?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // This is the same path the bind step checks; for example, id 42 gives
                    // STORAGE_URI/BOOK_DIRECTORY/42.
                    File dir = new File(AppController.STORAGE_URI + "/" + AppController.BOOK_DIRECTORY + "/" + bookId);
                    deleteRecursive(dir);
                    Communicate.showToast(context, "Book removed.");
                    dialog.dismiss();
                    // Only the files are removed, not the list entry; rebinding makes each row
                    // recheck its folder, so this book's delete icon turns GONE.
                    notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            // Window features have to be requested before the dialog's content is set up, which is
            // why this comes before show.
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();
        }

    }


    public MyBooksAdapter(Context context, List<Book> bookList) {
        this.context = context;
        this.bookList = bookList;
    }

    public MyBooksAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_book_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Book news = bookList.get(position);

        // When LoadImages returns true, the thumbnail URL is BOOK_THUMBNAIL_URL plus the book's
        // thumbnail name, and ic_nothumbnail is shown if loading fails.
        if (Utility.LoadImages(context)) {

            Picasso.with(context).load(AppController.BOOK_THUMBNAIL_URL + news.getThumbnail())
                    .error(R.drawable.ic_nothumbnail)
                    .into(holder.storyThumbnail);

        } else {
            // Without remote images, a fixed book icon is centred inside the view over the image
            // background colour.
            holder.storyThumbnail.setImageResource(R.drawable.ic_book);
            holder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorImageBackground));

        }
        holder.heading.setText(news.getHeading());
        holder.author.setText(news.getInstitute_name());
        holder.category.setText(news.getKeywords());
        // The delete icon shows only if this book's id folder exists and is a directory; a plain
        // file at that path counts as not downloaded.
        File dir = new File(AppController.STORAGE_URI + "/" + AppController.BOOK_DIRECTORY + "/" + news.getId());
        if (dir.exists() && dir.isDirectory())
            holder.actionDelete.setVisibility(View.VISIBLE);
        else
            holder.actionDelete.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        // the list stays unset until setData is called when built without one
        return bookList == null ? 0 : bookList.size();
    }

    /**
     * Copies the filtered books into a fresh list, so later changes to the argument do not reach
     * the adapter, then redraws all rows.
     */
    public void setFilter(List<Book> newsListFilter) {
        bookList = new ArrayList<>();
        bookList.addAll(newsListFilter);
        notifyDataSetChanged();
    }

    /**
     * Skips the refresh when handed the very list already held, so a list changed in place and
     * passed again needs a separate notify.
     */
    public void setData(List<Book> data) {
        if (bookList != data) {
            bookList = data;
            notifyDataSetChanged();
        }
    }
}
