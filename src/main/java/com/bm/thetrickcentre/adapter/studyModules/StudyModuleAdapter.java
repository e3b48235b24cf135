/*
 * Shows study modules as rows with a name and thumbnail, and opens StudyModuleViewActivity with
 * the module that is tapped. The holder registers itself once as the row's click listener and
 * reads the current row with getAdapterPosition when tapped.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.StudyModuleViewActivity;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.model.StudyModule;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StudyModuleAdapter extends RecyclerView.Adapter<StudyModuleAdapter.ViewHolder> {

    List<StudyModule> list;
    FragmentActivity context;

    /**
     * The list is kept by reference, so later changes to it show up once the adapter is notified.
     */
    public StudyModuleAdapter(FragmentActivity context, List<StudyModule> list) {
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_book_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.heading.setText(list.get(position).getName());
        // The thumbnail name is appended to AppController.SM_IMAGE_URL; the same drawable is shown
        // while the image loads and if the load fails.
        Picasso.with(context).load(AppController.SM_IMAGE_URL+list.get(position).getThumbnail())
                .placeholder(R.drawable.ic_nothumbnail)
                .error(R.drawable.ic_nothumbnail)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static so the click handler can use the adapter's list and activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView heading;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.storyThumbnail);
            heading = itemView.findViewById(R.id.heading);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, StudyModuleViewActivity.class);
            // The whole StudyModule goes into the intent, so it must be Serializable or Parcelable
            // for putExtra to accept it.
            intent.putExtra("module", list.get(getAdapterPosition()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(intent);
            } else {

                context.startActivity(intent);
            }
        }
    }
}
