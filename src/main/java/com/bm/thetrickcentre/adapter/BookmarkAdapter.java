/*
 * Lists saved bookmarks as rows with a heading and a collapsible description, plus edit and remove
 * actions on each row. The ViewHolder is an inner class, so its click handlers can reach the
 * adapter's list, its context and notifyDataSetChanged directly. Removing asks for confirmation,
 * deletes the bookmark through BookDbHandler, drops it from the list and then asks the hosting
 * BookPdfViewerActivity to refresh its bookmark count. Editing opens a dialog prefilled from the
 * bookmark, validates both fields and writes the changes back to the same Bookmark object and to
 * the database.
 */
package com.bm.thetrickcentre.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.thetrickcentre.BookPdfViewerActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Bookmark;
import com.bm.thetrickcentre.sqlite.BookDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.Validations;

import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

    /**
     * Backing list, handed out through getList; edits and removals change it in place.
     */
    private List<Bookmark> itemList;
    Context context;

    public BookmarkAdapter(Context context, List<Bookmark> itemList) {
        this.itemList = itemList;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.note_list_row, parent, false);

        // create a new view
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Binding sets only the two texts; the description wrapper's visibility and the arrow icon
        // are left as the view last had them.
        viewHolder.heading.setText(itemList.get(position).getHeading());
        viewHolder.description.setText(itemList.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Returns the live list the adapter works on.
     */
    public List<Bookmark> getList() {
        return itemList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView heading;
        public TextView description;
        public ImageView arrow;
        public RelativeLayout descriptionWrapper;
        public TextView edit;
        public TextView remove;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            heading = (TextView) itemLayoutView.findViewById(R.id.heading);
            description = (TextView) itemLayoutView.findViewById(R.id.description);
            arrow = (ImageView) itemLayoutView.findViewById(R.id.arrow);
            descriptionWrapper = (RelativeLayout) itemLayoutView.findViewById(R.id.description_wrapper);
            edit = (TextView) itemLayoutView.findViewById(R.id.edit);
            remove = (TextView) itemLayoutView.findViewById(R.id.remove);

            // All four controls share one listener, and onClick dispatches on the clicked view's
            // id.
            heading.setOnClickListener(this);
            arrow.setOnClickListener(this);
            edit.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.heading || v.getId() == R.id.arrow) {

                // Heading and arrow both toggle the description: isShown decides the direction,
                // and the arrow icon is swapped to match.
                if (descriptionWrapper.isShown()) {
                    descriptionWrapper.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.ic_arrow_down_square);
                } else {
                    descriptionWrapper.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.ic_arrow_up_square);
                }

            }else if(v.getId() == R.id.edit) {

                editDialog();

            }else if(v.getId() == R.id.remove) {

                removeDialog();

            }
        }

        /**
         * The confirm handler casts the context to BookPdfViewerActivity, so this dialog is only
         * usable when that activity hosts the adapter.
         */
        private void removeDialog() {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Are you sure to delete bookmark");
            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The database row is deleted before the list entry, both looked up by the
                    // holder's current adapter position; after itemList.remove the same position
                    // would point at the next bookmark.
                    BookDbHandler db = new BookDbHandler(context);
                    db.deleteBookmark(itemList.get(getAdapterPosition()));
                    Communicate.showToast(context,"Bookmark removed.");
                    itemList.remove(getAdapterPosition());
                    // notifyDataSetChanged redraws every row rather than animating the single
                    // removal.
                    notifyDataSetChanged();
                    dialog.dismiss();
                    ((BookPdfViewerActivity)context).updateBookmarkCount();

                }
            });
            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }

        private void editDialog() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            // The layout is inflated with no parent because AlertDialog supplies its own
            // container; the context must be an Activity for this cast.
            View dialog = ((Activity) context).getLayoutInflater().inflate(R.layout.note_edit_dialog, null);
            dialogBuilder.setView(dialog);

            final TextInputLayout layout_heading= (TextInputLayout) dialog.findViewById(R.id.input_layout_heading);
            final EditText txt_heading= (EditText) dialog.findViewById(R.id.input_heading);
            final TextInputLayout layout_description= (TextInputLayout) dialog.findViewById(R.id.input_layout_description);
            final EditText txt_description= (EditText) dialog.findViewById(R.id.input_description);
            Button btn_add= (Button) dialog.findViewById(R.id.btn_add);

            // Fields are prefilled from the bookmark at the holder's current position.
            Bookmark item = itemList.get(getAdapterPosition());
            txt_heading.setText(item.getHeading());
            txt_description.setText(item.getDescription());

            final AlertDialog alertDialog = dialogBuilder.create();

            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description is checked only when the heading check returns true, and the
                    // dialog is dismissed only when both checks pass.
                    if (Validations.validateEmpty((Activity) context, txt_heading, layout_heading, "Enter bookmark heading")) {
                        if (Validations.validateEmpty((Activity) context, txt_description, layout_description, "Enter bookmark description")) {
                            // The bookmark is fetched again by position and changed in place, so
                            // the list and the database receive the same edited object.
                            Bookmark item = itemList.get(getAdapterPosition());
                            item.setHeading(txt_heading.getText().toString());
                            item.setDescription(txt_description.getText().toString());
                            BookDbHandler db = new BookDbHandler(context);
                            db.updateBookmark(item);
                            notifyDataSetChanged();
                            Communicate.showToast(context,"Bookmark updated.");
                            alertDialog.dismiss();
                        }
                    }
                }
            });
            alertDialog.show();
        }

    }
}
