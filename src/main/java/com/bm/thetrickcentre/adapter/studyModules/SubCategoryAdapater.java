/*
 * Lists study modules as cards showing a thumbnail, name, institute, language and a paid or free
 * label. Tapping a card starts StudyModuleViewActivity with the tapped StudyModule as the "module"
 * extra. Thumbnails load through Picasso from AppController.SM_IMAGE_URL joined with the module's
 * thumbnail name.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class SubCategoryAdapater extends RecyclerView.Adapter<SubCategoryAdapater.ViewHoder> {

    Context context;
    List<StudyModule> list;

    public SubCategoryAdapater(Context context, List<StudyModule> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHoder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.book_list_row, viewGroup, false);
        return new ViewHoder(v);
    }

    @Override
    public void onBindViewHolder(ViewHoder holder, int position) {

        StudyModule module = list.get(position);
        // Logs the same URL that Picasso loads on the next line.
        Log.i("CAREERSARTHI", "url="+AppController.SM_IMAGE_URL + module.getThumbnail());
        // The URL is the plain concatenation, so a module whose thumbnail is "a.png" loads
        // SM_IMAGE_URL + "a.png"; ic_nothumbnail shows while loading and stays if the load fails.
        Picasso.with(context).load(AppController.SM_IMAGE_URL + module.getThumbnail())
                .error(R.drawable.ic_nothumbnail)
                .placeholder(R.drawable.ic_nothumbnail)
                .into(holder.thumnail);
        holder.title.setText(module.getName());
        holder.instituteName.setText(module.getInstituteName());
        holder.language.setText(module.getLanguage());
        // Only a price flag of exactly 1 reads "PAID CONTENT"; 0 or any other value reads "FREE".
        holder.price.setText(module.getPriceFlag()==1 ? "PAID CONTENT" : "FREE");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A non-static inner class, so the click listener can reach the adapter's context and list.
     */
    public class ViewHoder extends RecyclerView.ViewHolder{

        ImageView thumnail;
        TextView title, instituteName, language, price;

        public ViewHoder(View itemView) {
            super(itemView);

            thumnail = (ImageView) itemView.findViewById(R.id.storyThumbnail);
            title = (TextView) itemView.findViewById(R.id.heading);
            instituteName = (TextView) itemView.findViewById(R.id.author);
            language = (TextView) itemView.findViewById(R.id.category);
            price = (TextView) itemView.findViewById(R.id.price);

            // The listener is set once per holder. getAdapterPosition is read at click time, so
            // the module sent is the one the holder shows at that moment, not the one it showed
            // when created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyModuleViewActivity.class);
                    intent.putExtra("module", list.get(getAdapterPosition()));
                    context.startActivity(intent);
                }
            });
        }
    }

}
