/*
 * Shows the notes in a RecyclerView, each row a heading above a description that can be collapsed,
 * with edit and remove actions. The adapter only binds text, and each ViewHolder handles its own
 * clicks. Heading and arrow clicks toggle the description. Edit and remove open dialogs that
 * change the shared itemList in place, write the change through BookDbHandler and then refresh the
 * whole list. The context must be an Activity, because editDialog casts it for its layout inflater
 * and for the validation calls.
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

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Note;
import com.bm.thetrickcentre.sqlite.BookDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.Validations;

import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {
    /**
     * The caller's own list, kept as passed and handed back by getList, so edits and removals made
     * here show up in the caller's list as well.
     */
    private List<Note> itemList;
    Context context;

    public NoteAdapter(Context context, List<Note> itemList) {
        this.itemList = itemList;
        this.context = context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.note_list_row, parent, false);

        return new ViewHolder(itemLayoutView);
    }

    /**
     * Binds only the text. Whether the description is open stays in the row's views and is not
     * stored in the Note, so a reused row keeps the state it had before.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.heading.setText(itemList.get(position).getHeading());
        viewHolder.description.setText(itemList.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public List<Note> getList() {
        return itemList;
    }

    /**
     * Inner (non-static) class, so its dialogs can reach itemList, context and
     * notifyDataSetChanged on the outer adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView heading;
        public TextView description, edit, remove;
        public ImageView arrow;

        public RelativeLayout descriptionWrapper;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            heading = (TextView) itemLayoutView.findViewById(R.id.heading);
            description = (TextView) itemLayoutView.findViewById(R.id.description);

            arrow = (ImageView) itemLayoutView.findViewById(R.id.arrow);
            descriptionWrapper = (RelativeLayout) itemLayoutView.findViewById(R.id.description_wrapper);

            edit = (TextView) itemLayoutView.findViewById(R.id.edit);
            remove = (TextView) itemLayoutView.findViewById(R.id.remove);

            // The description itself has no listener, so only the heading, arrow, edit and remove
            // views react to taps.
            heading.setOnClickListener(this);
            arrow.setOnClickListener(this);
            edit.setOnClickListener(this);
            remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.heading || v.getId() == R.id.arrow) {
                // isShown is true only when the wrapper and every ancestor are visible, so a
                // hidden wrapper takes the expand branch. The arrow icon is switched to match the
                // new state.
                if (descriptionWrapper.isShown()) {
                    descriptionWrapper.setVisibility(View.GONE);
                    arrow.setImageResource(R.drawable.ic_arrow_down_square);

                } else {
                    descriptionWrapper.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.ic_arrow_up_square);
                }

            } else if (v.getId() == R.id.edit) {
                editDialog();

            } else if (v.getId() == R.id.remove) {
                removeDialog();
            }
        }

        /**
         * Asks for confirmation, then deletes the note at the holder's current adapter position
         * from the database and from the list. The NO button only closes the dialog.
         */
        private void removeDialog() {
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Are you sure to delete note");

            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        BookDbHandler db = new BookDbHandler(context);
                        // The database delete reads the Note before it leaves the list. Both this
                        // call and the removal below use the same getAdapterPosition, so the
                        // delete must come first.
                        db.deleteNote(itemList.get(getAdapterPosition()));
                        Communicate.showToast(context, "Note removed.");
                        itemList.remove(getAdapterPosition());
                        // Rebinds every row rather than animating one removal, so all later rows
                        // show their shifted notes.
                        NoteAdapter.this.notifyDataSetChanged();
                    dialog.dismiss();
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
            //        edit function
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            // Inflated with a null parent because the view becomes the dialog's content, not a
            // child of an existing layout.
            View dialog = ((Activity) context).getLayoutInflater().inflate(R.layout.note_edit_dialog, null);

            dialogBuilder.setView(dialog);

            final TextInputLayout layout_heading = (TextInputLayout) dialog.findViewById(R.id.input_layout_heading);
            final EditText txt_heading = (EditText) dialog.findViewById(R.id.input_heading);

            final TextInputLayout layout_description = (TextInputLayout) dialog.findViewById(R.id.input_layout_description);
            final EditText txt_description = (EditText) dialog.findViewById(R.id.input_description);

            Button btn_add = (Button) dialog.findViewById(R.id.btn_add);

            // Fills the fields from the note at the current position when the dialog opens. Saving
            // looks the note up again at that position.
            Note item = itemList.get(getAdapterPosition());
            txt_heading.setText(item.getHeading());
            txt_description.setText(item.getDescription());

            final AlertDialog alertDialog = dialogBuilder.create();

            // The dialog's own button does the saving, so nothing closes the dialog until both
            // fields pass validation and dismiss is called by hand.
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Validations.validateEmpty((Activity) context, txt_heading, layout_heading, "Enter note heading")) {
                        // The description is checked only once the heading has passed, so at most
                        // one error shows at a time.
                        if (Validations.validateEmpty((Activity) context, txt_description, layout_description, "Enter note description")) {

                            Note item = itemList.get(getAdapterPosition());
                            // Changes the Note object held in itemList directly, so the list and
                            // the database row hold the same values after updateNote.
                            item.setHeading(txt_heading.getText().toString());
                            item.setDescription(txt_description.getText().toString());

                            BookDbHandler db = new BookDbHandler(context);
                            db.updateNote(item);
                            NoteAdapter.this.notifyDataSetChanged();
                            Communicate.showToast(context, "Note updated.");
                            alertDialog.dismiss();
                        }
                    }
                }
            });
            alertDialog.show();
        }
    }
}
