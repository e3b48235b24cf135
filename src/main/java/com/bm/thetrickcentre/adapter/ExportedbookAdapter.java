/*
 * Shows exported files as rows with the name, creation date and a readable size, and opens a
 * tapped row's file as a PDF. The "more" icon reports the row's bound position to the ClickListner
 * the caller supplies. A tap on the row itself finds the file by name under
 * AppController.EXPORT_BOOKS and starts an ACTION_VIEW intent. getFileSize is static, so other
 * code can also use it.
 */
package com.bm.thetrickcentre.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.ClickListner;
import com.bm.thetrickcentre.model.Files;
import com.bm.thetrickcentre.utils.Communicate;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class ExportedbookAdapter extends RecyclerView.Adapter<ExportedbookAdapter.ViewHolder> {
    Activity activity;
    ClickListner listner;
    List<Files> items;

    public ExportedbookAdapter(ClickListner listner, Activity activity, List<Files> items) {
        this.activity = activity;
        this.listner = listner;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_exported_books, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Files files = items.get(position);
        holder.name.setText(files.getFileName());
        holder.date.setText(files.getCreateDate());
        holder.size.setText(getFileSize(files.getSize()));
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time, not the holder's current adapter
                // position.
                listner.onClick(v, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = new File(AppController.EXPORT_BOOKS);
                // The row finds its file by name alone, so getFileName must match the file's name
                // on disk in the export directory.
                File file = new File(dir, files.getFileName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity, "com.bm.thetrickcentre", file);
                        Log.e("CAREERSARTHI", "onClick: " + uri.toString());
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    // Without this flag the viewer app could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/pdf");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Communicate.showToast(activity, "No application found for the opening the file.");
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, size;
        ImageView more;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.filename);
            date = (TextView) itemView.findViewById(R.id.date);
            size = (TextView) itemView.findViewById(R.id.size);
            more = (ImageView) itemView.findViewById(R.id.more);
        }
    }

    /**
     * Scales bytes to the largest 1024-based unit, where digitGroups is the floor of the log base
     * 1024 of size. Example: 1536 gives 1.06, so group 1, and 1536/1024 = 1.5 shows as "1.5 KB";
     * 500 gives group 0 and "500 B". A size of zero or less gives "0" with no unit.
     */
    public static String getFileSize(long size) {
        String hrSize = "";
        try {
            if (size <= 0)
                hrSize = "0";
            else {
                final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
                // Sizes of 1024^5 bytes or more give group 5, which is past the units array. The
                // exception is swallowed and the empty string is returned.
                int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
                // The pattern groups thousands and keeps at most one decimal, so 1,500,000 bytes
                // is 1.43 MB and prints as "1.4 MB".
                hrSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
            }
        } catch (Exception e) {
        }
        return hrSize;
    }
}
