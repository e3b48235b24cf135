/*
 * Lists exam details as rows with a thumbnail and a price line, and opens ExamDescriptionActivity
 * with the tapped ExamDetails as the "details" extra. getItemViewType reads the "loadimages"
 * shared preference on every call and picks one of two row kinds. Both kinds use the same layout;
 * onBindViewHolder switches on the holder's type to either load the remote thumbnail with Picasso
 * or show a local exam icon. Because the preference is read per position, a change to it applies
 * to rows bound afterwards.
 */
package com.bm.thetrickcentre.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.ExamDescriptionActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.utils.SharedPref;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExamDetailsAdapterV2 extends RecyclerView.Adapter<ExamDetailsAdapterV2.ViewHolder> {

    ArrayList<ExamDetails> details;
    Activity context;

    /**
     * View type codes; both inflate the same layout and differ only in how the thumbnail is
     * filled.
     */
    final int LOAD_NO_IMAGE=0;
    final int LOAD_IMAGE=1;


    public ExamDetailsAdapterV2(Activity context, ArrayList<ExamDetails> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted, since both types share this layout.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.adapter_exam_detail_v2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is captured as final for the click listener, so each row opens the item it was
        // bound to.
        final ExamDetails news=details.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,ExamDescriptionActivity.class);
                intent.putExtra("details",news);
                // Shared-element transitions need API 21; the thumbnail and heading are passed
                // with transition names, and older versions get a plain start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = Pair.create((View)holder.storyThumbnail, "storyTumbnail");
                    Pair<View, String> p2 = Pair.create((View)holder.heading, "header");

                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(context, p1, p2);
                    context.startActivity(intent, options.toBundle());
                }else {
                    context.startActivity(intent);
                }
            }
        });

        // In both cases the heading shows the price prefixed with "Rs. ".
        switch (holder.getItemViewType())
        {
            // A static icon centered on a plain background colour takes the place of a network
            // image.
            case LOAD_NO_IMAGE:
                holder.storyThumbnail.setImageResource(R.drawable.ic_exam);
                holder.storyThumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.storyThumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorImageBackground));
                holder.heading.setText("Rs. "+news.getContentPrice());
                break;
            case LOAD_IMAGE:
                // The URL is the thumbnail base URL plus the item's image name; on error Picasso
                // shows the no-thumbnail drawable.
                Picasso.with(context).load(AppController.EXAM_THUMBNAIL_URL+news.getImageName())
                        .error(R.drawable.ic_nothumbnail)
                        .into(holder.storyThumbnail);
                holder.heading.setText("Rs. "+news.getContentPrice());
                break;
        }

    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "true" turns images on; any other stored value selects
        // LOAD_NO_IMAGE.
        String load=SharedPref.getValueFromSharedPreference(context,"loadimages");
        return load.equals("true")?LOAD_IMAGE:LOAD_NO_IMAGE;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView storyThumbnail;
        public TextView heading;

        public ViewHolder(View view) {
            super(view);
            storyThumbnail = (ImageView) view.findViewById(R.id.storyThumbnail);
            heading = (TextView) view.findViewById(R.id.heading);

        }

    }
}
