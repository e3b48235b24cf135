/*
 * Lists the regular files in the export directory (AppController.EXPORT_BOOKS) as RecyclerView
 * rows and lets the user delete or rename each one from a popup menu. onCreate builds the adapter
 * over the list field. Each later change edits that same list in place and then notifies the
 * adapter, so the list object must not be replaced. onResume rescans the directory whenever the
 * screen comes back, and updateContent switches between the empty-state view and the list after
 * scans and deletions. Row taps arrive through ClickListner.onClick with a position that indexes
 * straight into the list.
 */
package com.bm.thetrickcentre;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.bm.thetrickcentre.adapter.ExportedbookAdapter;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.ClickListner;
import com.bm.thetrickcentre.model.Files;
import com.bm.thetrickcentre.utils.Communicate;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own row-click listener, so the adapter is given this instance both as
 * context and as listener.
 */
public class ExportedbookActivity extends AppCompatActivity implements ClickListner {


    /**
     * Data shared with the adapter. getFilesFromDirectory clears and refills it in place so the
     * adapter keeps the same reference.
     */
    List<Files> list;

    /**
     * Empty-state view shown instead of the list when the scan finds no files. Tapping it rescans
     * the directory.
     */
    LinearLayout noContents;

    RecyclerView recyclerView;

    ExportedbookAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exportedbook);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Books");


        // Makes the toolbar's up arrow act exactly like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must exist before the adapter is built, because the adapter is handed this reference.
        list = new ArrayList<>();

        // Has to run before any scan, since updateContent changes noContents' visibility.
        initiateNoContent();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ExportedbookAdapter(this, this, list);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Scanning here rather than in onCreate also covers the first display, because onResume
        // follows onCreate. It also picks up files added or removed while the screen was hidden.
        getFilesFromDirectory();

    }

    private void initiateNoContent() {
        noContents = (LinearLayout) findViewById(R.id.no_contents);
        noContents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilesFromDirectory();
            }
        });
    }


    /**
     * Makes one Files entry per regular file in the export directory, holding its name, a
     * formatted last-modified time and its size in bytes. Subdirectories are skipped. If the
     * directory cannot be listed, the list stays empty and the empty-state view appears.
     */
    void getFilesFromDirectory() {
        File directory = new File(AppController.EXPORT_BOOKS);

        File[] files = directory.listFiles();

        // Clearing first keeps repeated scans from duplicating rows. It happens even when listing
        // fails, so stale rows disappear too.
        list.clear();

        // listFiles() returns null when the directory is missing or unreadable
        if (files != null) {
            for (int i = 0; i < files.length; i++) {

                // Directory entries fail isFile and get no row.
                if (files[i].isFile()) {
                    // Rebuilds the full path from the directory's absolute path and the entry name
                    // before reading the file's metadata.
                    File file = new File(directory.getAbsolutePath() + "/" + files[i].getName());

                    Files f = new Files();
                    f.setFileName(file.getName());
                    f.setCreateDate(convetLongToDate(file.lastModified()));
                    f.setSize(file.length());
                    list.add(f);

                }
                // Sits inside the loop, so the adapter is told of a change after each directory
                // entry.
                adapter.notifyDataSetChanged();
            }
        }

        // Runs whether or not the listing succeeded, so an unreadable directory still shows the
        // empty-state view.
        updateContent();
    }

    /**
     * Shows the empty-state view when the list has no entries and the RecyclerView otherwise. Call
     * it after any change to the list's size.
     */
    void updateContent() {
        if (list.size() == 0) {
            noContents.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noContents.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Formats epoch milliseconds with the pattern "MMM dd yyyy, hh:mm a": short month name,
     * two-digit day, four-digit year, then a twelve-hour clock with an AM/PM marker. Any exception
     * while formatting gives an empty string instead.
     */
    String convetLongToDate(long millisecond) {
        String finalDate = "";
        try {
            finalDate = DateFormat.format("MMM dd yyyy, hh:mm a", new Date(millisecond)).toString();
        } catch (Exception e) {

        }

        return finalDate;
    }


    /**
     * Opens a popup anchored to the tapped row, offering delete and rename. position is final so
     * both menu handlers act on the row that was tapped.
     */
    @Override
    public void onClick(View view, final int position) {
        PopupMenu popup;
        // The PopupMenu constructor that takes a gravity exists only from KitKat (API 19). Older
        // devices use the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup = new PopupMenu(ExportedbookActivity.this, view, Gravity.LEFT);
        } else {
            popup = new PopupMenu(ExportedbookActivity.this, view);
        }
        popup.inflate(R.menu.file_option);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Reads the file name from the list when the item is chosen, so a name
                        // changed by an earlier rename is used.
                        deleteSelectedFile(list.get(position).getFileName(), position);
                        break;

                    case R.id.action_rename:
                        renameDialog(list.get(position).getFileName(), position);
                        break;
                }
                return false;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Shows a custom dialog prefilled with the current name. The Rename button is enabled only
     * when the trimmed text is non-empty and differs from the old name. On confirm, ".pdf" is
     * appended if the name lacks it, and the file is renamed inside the export directory.
     */
    void renameDialog(final String oldName, final int position) {

        final Dialog dialog = new Dialog(ExportedbookActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_file);
        dialog.setCanceledOnTouchOutside(false);

        final EditText renameText = (EditText) dialog.findViewById(R.id.rename_edit);
        final Button rename = (Button) dialog.findViewById(R.id.rename);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);


        // The watcher fires on every edit, including the setText that prefills the field, so the
        // button state is already right when the dialog opens.
        renameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: old name "notes.pdf" and typed " notes.pdf " trim to the same text, so
                // the button stays disabled in the primary colour.
                if (renameText.getText().toString().trim().equals(oldName)) {
                    rename.setTextColor(ContextCompat.getColor(ExportedbookActivity.this, R.color.colorPrimary));
                    rename.setEnabled(false);

                } else {
                    if (renameText.getText().toString().trim().length() == 0) {
                        rename.setTextColor(ContextCompat.getColor(ExportedbookActivity.this, R.color.colorPrimary));
                        rename.setEnabled(false);
                    } else {
                        rename.setTextColor(ContextCompat.getColor(ExportedbookActivity.this, R.color.colorAccent));
                        rename.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File oldname = new File(AppController.EXPORT_BOOKS + "/" + oldName);

                String newName = renameText.getText().toString().trim();
                // The check looks for ".pdf" anywhere in the name. "chapter1" becomes
                // "chapter1.pdf", but "a.pdf.bak" is kept as typed.
                if (!newName.contains(".pdf"))
                    newName = newName + ".pdf";

                File newFileName = new File(AppController.EXPORT_BOOKS + "/" + newName);

                // renameTo reports failure by returning false rather than throwing, and would replace
                // another file of the new name, so that name fails too. The row is updated only on
                // success.
                boolean result = !newFileName.exists() && oldname.renameTo(newFileName);

                if (result) {
                    // Updates the model's name in place, and notifyItemChanged redraws only that
                    // row.
                    list.get(position).setFileName(newName);
                    adapter.notifyItemChanged(position);
                } else
                    Communicate.showToast(ExportedbookActivity.this, "Fail to rename the file");

                // The dialog closes on both success and failure.
                dialog.cancel();
            }
        });


        // Set after the watcher is attached. Because the text equals oldName, the watcher disables
        // the button at once.
        renameText.setText(oldName);
        dialog.show();
    }

    /**
     * Asks for confirmation in a dialog that back and outside taps cannot dismiss. On Yes, it
     * deletes the file by name and removes its row.
     */
    void deleteSelectedFile(final String fileName, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Delete File");
        builder.setMessage("Are you sure you want to delete this file.");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File files = new File(AppController.EXPORT_BOOKS + "/" + fileName);
                // If the file is already gone, nothing happens: no row removal and no toast.
                if (files.exists()) {
                    boolean result = files.delete();
                    if (result) {
                        list.remove(position);
                        adapter.notifyItemRemoved(position);
                        // Rows from position onward each moved down one index, so they are rebound
                        // to match their new positions.
                        adapter.notifyItemRangeChanged(position, list.size());

                        // Deleting the last file brings back the empty-state view.
                        updateContent();
                    } else {
                        Communicate.showToast(ExportedbookActivity.this, "Unable to delete file");
                    }
                }
            }
        });
        builder.show();
    }
}
