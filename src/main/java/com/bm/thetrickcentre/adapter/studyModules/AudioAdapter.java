/*
 * Lists audio items and plays them in a modal player dialog, downloading a file first when it is
 * not yet stored locally. A row tap calls playAudio, which looks for the title plus ".mp3" under
 * dir; if the file exists it opens playerDialog, otherwise downloadConfirm starts
 * DownloadAudioFile with this adapter as its DownloadWebService callback, and downloadComplete
 * opens the dialog on the saved path. One static MediaPlayer is shared by every instance. The
 * dialog, time labels and isStopPress are fields that each playerDialog call overwrites, so pause
 * and resume act on the dialog opened last.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.customControls.RegularTextView;
import com.bm.thetrickcentre.interfaces.DownloadWebService;
import com.bm.thetrickcentre.model.Audio;
import com.bm.thetrickcentre.studymodules.AudioActivity;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.DownloadAudioFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> implements DownloadWebService{

   /**
    * Shared by every adapter instance; playerDialog resets it before loading a new file, so
    * opening a second track drops the first one.
    */
   public static MediaPlayer mediaPlayer = new MediaPlayer();
   /**
    * Position in milliseconds saved by pause() for resume(); -1 means nothing was playing at pause
    * time, and resume then does nothing.
    */
   static int seekPause = 0;
   Context context;
   public List<Audio> list;
   String topic,subject,module,dir;
    Dialog dialog;
    TextView currentTime,remaingTime;
    /**
     * Set by the stop button and by track completion. It tells the play button that the player is
     * stopped and must be reset and prepared again, because a stopped MediaPlayer cannot simply be
     * started.
     */
    boolean isStopPress=false;
    /**
     * Written by the Delete button handler in deletFile with the outcome of File.delete.
     */
    boolean result;
    public AudioAdapter(Context context,List<Audio> list,String topic,String subject,String module){
        this.context = context;
        this.list  = list;
        this.topic = topic;
        this.subject = subject;
        this.module = module;
        // Built once per adapter; for example, module "M", subject "S" and topic "T" give the
        // app's external files folder followed by /audio/M/S/T/, and each file is then named after
        // its title.
        dir = context.getExternalFilesDir(null)+"/audio/"+module+"/"+subject+"/"+topic+"/";
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_audio_sm, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Both listeners are detached before setChecked, so restoring the stored state does not
        // call markCompleted or deleteCompletedFlag as if the user had toggled the box.
        holder.complited.setOnCheckedChangeListener(null);
        holder.delete.setOnClickListener(null);
        holder.complited.setChecked(list.get(position).isSelected());
        // The position captured at bind time is the list index the activity receives; the cast
        // requires the context to be an AudioActivity.
        holder.complited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    ((AudioActivity)context).markCompleted(position);
                else ((AudioActivity)context).deleteCompletedFlag(position);
            }
        });

        // Selected items are shown as completed, with a green background and white text and icon
        // tint. Both branches set every colour, so a row never keeps the colours of an earlier
        // bind.
        if(list.get(position).isSelected())
        {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorLightGreen));
            holder.fileName.setTextColor(Color.WHITE);
            holder.fileSize.setTextColor(Color.WHITE);
            holder.audioImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
            holder.fileName.setTextColor(Color.BLACK);
            holder.fileSize.setTextColor(Color.BLACK);
            holder.audioImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        }

        holder.fileName.setText(list.get(position).getTitle());
        // Turns the stored byte count into a short readable size with a unit, such as kilobytes or
        // megabytes.
        String size =  Formatter.formatShortFileSize(context,list.get(position).getFileSize() );
        holder.fileSize.setText(size);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title doubles as the local file name, so two items with the same title share
                // one file on disk.
                playAudio(list.get(position).getTitle(),list.get(position).getLink(),list.get(position).getFileSize());
            }
        });

    }
    /**
     * Builds a delete confirmation. Its Cancel button only dismisses it, and its Delete button
     * deletes the file if the file exists and stores the outcome in result.
     */
    boolean deletFile(final File file){
        result = false;

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage("Are you sure you want to delete this file.");
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(file.exists()) result = file.delete();
                }
            });


        return result;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        RegularTextView fileName;
        TextView fileSize;
        CheckBox complited;
        ImageView delete,audioImage;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            // Keeps each holder tied to the row it was created for, so RecyclerView inflates new
            // holders instead of reusing old ones.
            setIsRecyclable(false);
            fileName = (RegularTextView) itemView.findViewById(R.id.audio_name);
            fileSize = (TextView)itemView.findViewById(R.id.fileSize);
            complited = (CheckBox)itemView.findViewById(R.id.check_complete);
            audioImage = (ImageView)itemView.findViewById(R.id.audio);
            delete = (ImageView)itemView.findViewById(R.id.action_delete);

        }
    }

    @Override
    public void downloadComplete(String destinationPath) {
        try {
            playerDialog(destinationPath,new File(destinationPath).getName());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void downloadFailed() {
        // The failure is only reported with a message; nothing is retried, and no partial file is
        // removed here.
        Communicate.showToast(context,"Download failed.");
    }

    public void playAudio(String audioName,String url, final int fileSize){
        File dirFile = new File(dir);
        // mkdirs creates the whole module/subject/topic chain at once, so a download has a folder
        // to write into.
        if(!dirFile.exists()){
            dirFile.mkdirs();
        }
        final  File audioFile = new File(dir+audioName+".mp3");
        // A file already on disk plays at once; otherwise the user is asked before anything is
        // downloaded.
        if(new File(audioFile.getAbsolutePath()).exists()){
            try {
                    playerDialog(audioFile.getAbsolutePath(),audioName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else downloadConfirm(audioFile,url,fileSize);


    }


    void downloadConfirm(final File audioFile,final String url, final int fileSize){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // setCancelable(false) means the dialog can only be closed with one of its two buttons.
        alertDialogBuilder
                .setMessage("Are you sure you want to download this file?")
                .setCancelable(false)
                .setPositiveButton("Download",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();

                        // The url is trimmed before use, and this adapter is handed to
                        // DownloadAudioFile as its callback, together with the expected size and
                        // the destination path.
                        new DownloadAudioFile(context,AudioAdapter.this,fileSize,audioFile.getAbsolutePath()).execute(url.trim());
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sets -1 first, so a pause while nothing is playing leaves resume() with nothing to restart.
     * For example, a pause at 42,000 ms makes resume seek back to 42,000.
     */
    public void pause(){
        seekPause = -1;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekPause = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }
    public void resume(){
        // Redraws the seek bar of the dialog held in the field, which is the one opened last.
        if (mediaPlayer != null && seekPause != -1) {
            mediaPlayer.seekTo(seekPause);
            mediaPlayer.start();
            updateSeekbar(dialog);
        }
    }

    /**
     * prepare() runs synchronously, so the duration is known before the remaining-time label is
     * filled in; an IOException from setDataSource or prepare propagates to the caller before the
     * dialog is shown.
     */
    void playerDialog(final String path, String audioName) throws IOException {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.audio_player_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        currentTime  = (TextView) dialog.findViewById(R.id.currentTime);
        remaingTime = (TextView) dialog.findViewById(R.id.remaningTime);
        ((TextView) dialog.findViewById(R.id.title)).setText(audioName);
        // The shared player may still hold an earlier track or be stopped or completed; reset
        // returns it to the idle state that setDataSource needs.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();

        remaingTime.setText(getTime(mediaPlayer.getDuration()));

        dialog.findViewById(R.id.play_pause).setClickable(true);
        dialog.findViewById(R.id.stop).setClickable(true);


       dialog.findViewById(R.id.play_pause).setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
               if (mediaPlayer != null) {
                   if (mediaPlayer.isPlaying()) {
                       ((SeekBar) dialog.findViewById(R.id.seekbar)).setMax(mediaPlayer.getDuration());
                       mediaPlayer.pause();
                       // Saved after pausing so resume() continues from the same millisecond.
                       seekPause = mediaPlayer.getCurrentPosition();
                       ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_play);
                   } else {
                    if (isStopPress) {
                        // a stopped player has to be prepared again before it can restart
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(path);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            updateSeekbar(dialog);
                            ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_pause);
                            isStopPress = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                           // Goes on from where the paused player stands, which a drag of the seek
                           // bar may have moved since the last pause.
                           ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(mediaPlayer.getCurrentPosition());
                           mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                           mediaPlayer.start();
                           updateSeekbar(dialog);
                        ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_pause);
                       }
                   }
               }
           }
       });

       dialog.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Stop only acts while audio is playing. It rewinds the labels to "00:00" and the
               // full duration and leaves the play icon showing.
               if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                   mediaPlayer.stop();
                   ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(0);
                   ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_play);
                   isStopPress = true;
                   remaingTime.setText(getTime(mediaPlayer.getDuration()));
                   currentTime.setText("00:00");
               }
           }
       });

       // Playback starts as soon as the dialog is built, and the seek bar maximum is the duration
       // in milliseconds.
       if (mediaPlayer != null) {
           mediaPlayer.start();
           ((SeekBar) dialog.findViewById(R.id.seekbar)).setMax(mediaPlayer.getDuration());
           updateSeekbar(dialog);
           ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_pause);
       }
           // Close stops playback if it is running and then dismisses the dialog; the player keeps
           // its data source until the next playerDialog resets it.
           dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (mediaPlayer != null) {
                       if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                       dialog.cancel();
                   }
               }
           });

           ((SeekBar) dialog.findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
               @Override
               public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                   // A drag moves the player to the dragged position. Both branches then recompute
                   // the labels from the player; for example, a duration of 180,000 ms at position
                   // 60,000 shows "01:00" elapsed and "02:00" remaining.
                   if (fromUser) {
                       mediaPlayer.seekTo(progress);
                       ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(progress);
                       ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_pause);
                       remaingTime.setText(getTime(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()));
                       currentTime.setText(getTime(mediaPlayer.getCurrentPosition()));
                   }else {
                       remaingTime.setText(getTime(mediaPlayer.getDuration()-mediaPlayer.getCurrentPosition()));
                       currentTime.setText(getTime(mediaPlayer.getCurrentPosition()));
                   }
               }

               @Override
               public void onStartTrackingTouch(SeekBar seekBar) {

               }

               @Override
               public void onStopTrackingTouch(SeekBar seekBar) {

               }
           });

       // On completion the player is stopped and isStopPress is set, so the next play press
       // re-prepares the file from the start, and the labels show "00:00" and the full duration.
       mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
           @Override
           public void onCompletion(MediaPlayer mp) {
               mp.stop();
               isStopPress = true;
               ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_play);
               ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(0);
               remaingTime.setText(getTime(mediaPlayer.getDuration()));
               currentTime.setText("00:00");
           }
       });
        dialog.show();
    }

    // refreshes the seek bar once a second while playback is running
    private void updateSeekbar(final Dialog view){
        // Handler() binds to the calling thread's looper, which is the UI thread for these
        // click-driven calls.
        final Handler seekHandler =  new Handler();
        seekHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The loop ends itself once playback is no longer running, so pause, stop and
                    // completion end it, and each restart calls updateSeekbar again. Setting
                    // progress from code also fires onProgressChanged with fromUser false, and
                    // that is what refreshes the time labels.
                    if (mediaPlayer.isPlaying()) {
                        ((SeekBar) view.findViewById(R.id.seekbar)).setProgress(mediaPlayer.getCurrentPosition());
                        ((ImageView) dialog.findViewById(R.id.play_pause)).setImageResource(R.drawable.ic_pause);
                        seekHandler.postDelayed(this, 1000);
                    }

                }
            });

    }

    /**
     * The hour, taken modulo 24, chooses the format. For example, 3,725,000 ms gives hour 1 and
     * "01:02:05" (62 minutes less 60, and 3,725 seconds less 3,720), while 125,000 ms gives hour 0
     * and "02:05".
     */
    String getTime(long millisecond){

        final int hour   = (int)((millisecond / (1000*60*60))%24);
        if(hour>0){
            return String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisecond) ,
                    TimeUnit.MILLISECONDS.toMinutes(millisecond) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisecond)),
                    TimeUnit.MILLISECONDS.toSeconds(millisecond) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecond))
            );
        }else
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisecond) ,
                TimeUnit.MILLISECONDS.toSeconds(millisecond) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecond))
        );
    }

}
