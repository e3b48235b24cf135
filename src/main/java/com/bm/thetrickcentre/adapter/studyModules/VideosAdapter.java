/*
 * Lists videos, each with a YouTube thumbnail, a title and a completed checkbox, with completed
 * rows tinted light green. Checking or unchecking a row calls markCompleted or deleteCompletedFlag
 * on the VideoActivity used as context, and tapping a row plays the video in the standalone
 * YouTube player. getVideoId turns each stored link into the id that both the thumbnail loader and
 * the player need.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.app.Activity;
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

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Video;
import com.bm.thetrickcentre.studymodules.VideoActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoInfoHolder> {

    Context ctx;
    List<Video> list;
    /**
     * The same key is used both to initialize thumbnail views and to build the standalone player
     * intent.
     */
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    public VideosAdapter(Context context, List<Video> list) {
        this.ctx = context;
        this.list = list;
    }

    public VideoInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_videos_sm, parent, false);
        return new VideoInfoHolder(itemView);
    }

    /**
     * position is final so the callbacks below can use it; they keep the position from bind time,
     * not the row's current one.
     */
    public void onBindViewHolder(VideoInfoHolder holder, final int position) {
        // The loader fills the view itself. Once it has loaded or failed, both callbacks release
        // the loader the view holds.
        final YouTubeThumbnailLoader.OnThumbnailLoadedListener  onThumbnailLoadedListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener(){

            @Override
            public void onThumbnailError(YouTubeThumbnailView thumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                ((YouTubeThumbnailLoader) thumbnailView.getTag()).release();
            }

            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView thumbnailView, String videoId) {
                ((YouTubeThumbnailLoader) thumbnailView.getTag()).release();
             }

        };

        // The thumbnail view is initialized again on every bind. On success the loader is stored
        // as the view's tag, which is how both load listeners find it to release it. The failure
        // callback is empty, so the thumbnail stays blank.
        holder.youTubeThumbnailView.initialize(API_KEY, new YouTubeThumbnailView.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                youTubeThumbnailView.setTag(youTubeThumbnailLoader);
                //when initialization is sucess, set the video id to thumbnail to load
                youTubeThumbnailLoader.setVideo(getVideoId(list.get(position).getLink()));

                //setting the listener to thumbnail
                youTubeThumbnailLoader.setOnThumbnailLoadedListener(onThumbnailLoadedListener);

            }

            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

            }

        });

        holder.title.setText(list.get(position).getTitle());

        // The old listener is removed first so that restoring the stored state with setChecked
        // does not fire markCompleted or deleteCompletedFlag for this row.
        holder.checkBox.setOnCheckedChangeListener(null);

        //if true, your checkbox will be selected, else unselected
        holder.checkBox.setChecked(list.get(position).isSelected());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ctx must be a VideoActivity, or the cast throws ClassCastException on the first
                // toggle.
                if (isChecked){
                    ((VideoActivity)ctx).markCompleted(position);
                }else {
                    ((VideoActivity)ctx).deleteCompletedFlag(position);
                }


            }
        });
        // The colours follow the stored selected flag, not the live checkbox, so a toggle changes
        // the tint only once the row is bound again.
        if (list.get(position).isSelected()){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(ctx,R.color.colorLightGreen));
            holder.title.setTextColor(Color.WHITE);
        }else {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.title.setTextColor(Color.BLACK);
        }

    }

    public int getItemCount() {
        return list.size();
    }

    public class VideoInfoHolder extends RecyclerView.ViewHolder implements
             View.OnClickListener {
        TextView title;
        protected ImageView playButton;
        YouTubeThumbnailView youTubeThumbnailView;
        CheckBox checkBox;

        public VideoInfoHolder(View itemView) {
            super(itemView);

            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            // Holders are never recycled, so each row keeps its own thumbnail view and loader.
            setIsRecyclable(false);
            playButton = (ImageView) itemView.findViewById(R.id.btnYoutube_player);
            youTubeThumbnailView = (YouTubeThumbnailView) itemView.findViewById(R.id.youtube_thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_complete);
        }

        /**
         * ctx must be an Activity for this cast to succeed.
         */
        @Override
        public void onClick(View v) {
            //when the video in the list is selected it opens the video
            //in the standalone YouTube player
            Intent intent = YouTubeStandalonePlayer.createVideoIntent((Activity) ctx, API_KEY,
                    getVideoId(list.get(getAdapterPosition()).getLink()));
            ctx.startActivity(intent);
        }

    }

    //Extracts the video id from a YouTube link
    private String getVideoId(String videoUrl) {
        // The text after the last "=" is only logged; the value returned comes from the branches
        // below. A null link throws NullPointerException here.
        String video = videoUrl.substring(videoUrl.lastIndexOf("=")+1, videoUrl.length());
        Log.e("CAREERSARTHI", video);

        if (videoUrl.contains("https://www.youtube.com/") || videoUrl.contains("https://youtu.be/")) {
            Log.e("CAREERSARTHI", videoUrl);
            // The id is the value of the "v" parameter, whatever parameters follow it.
            if (videoUrl.contains("https://www.youtube.com/"))
                return videoUrl.replaceFirst(".*[?&]v=([^&#]*).*", "$1");
            else return videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
        } else return videoUrl;
    }
}
