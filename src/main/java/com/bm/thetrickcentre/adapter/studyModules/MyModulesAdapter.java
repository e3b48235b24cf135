/*
 * Shows the user's saved study modules as cards and lets them open or remove each one.
 * onBindViewHolder fills a card from a StudyModule: thumbnail, HTML description with a collapse
 * toggle, name and a Paid/Free badge. The inner ViewHolder wires the two buttons once, when the
 * card is created. Opening a module turns its JSON contents into StudyModuleSubject objects
 * through parsseJsonArray and convertJsonArrayToArray, then passes them to StudyModelDescription.
 * Removing deletes the module through StudyModulesDBHandler, drops it from the shared list and
 * asks the hosting MyStudyModulesFragment to refresh.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.transition.AutoTransition;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.StudyModelDescription;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.fragments.MyStudyModulesFragment;
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.model.StudyModule;
import com.bm.thetrickcentre.model.StudyModuleSubject;
import com.bm.thetrickcentre.model.StudyModuleTopic;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class MyModulesAdapter extends RecyclerView.Adapter<MyModulesAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference, not copied, so removals made by the ViewHolder also change the caller's
     * list.
     */
    List<StudyModule> list;
    /**
     * Cast to MyStudyModulesFragment when a module is removed, so it must be that type or the
     * removal throws ClassCastException.
     */
    Fragment fragment;
    StudyModulesDBHandler dbHandler;

    public MyModulesAdapter(Context context, List<StudyModule> list, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.list = list;
        // One database handler per adapter, shared by every card's remove button.
        dbHandler = new StudyModulesDBHandler(context);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.study_module_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final StudyModule data = list.get(position);

        // A null or empty thumbnail name hides the image view entirely; otherwise the view is
        // shown and filled in one of two ways.
        if (data.getThumbnail() != null && !data.getThumbnail().isEmpty()) {
            holder.thumnail.setVisibility(View.VISIBLE);
            // When Utility.LoadImages returns true, the image is fetched from
            // AppController.SM_IMAGE_URL plus the thumbnail name, scaled with fit(), with a
            // fallback drawable if the load fails. Otherwise a local exam icon is shown centred on
            // a background colour and nothing is fetched.
            if (Utility.LoadImages(context)) {
                Picasso.with(context).load(AppController.SM_IMAGE_URL + data.getThumbnail()).error(R.drawable.ic_nothumbnail).fit().into(holder.thumnail);
            } else {
                holder.thumnail.setImageResource(R.drawable.ic_exam);
                holder.thumnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.thumnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorImageBackground));
            }
        } else {
            holder.thumnail.setVisibility(View.GONE);
        }


        holder.description.setHtml(data.getDescription());
        // Toggles the description between collapsed (8 lines) and fully expanded
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A max-lines value of 8 or fewer counts as collapsed; the delayed transition on
                // the card animates the height change that follows.
                if (holder.description.getMaxLines() <= 8) {
                    TransitionManager.beginDelayedTransition(holder.cardView, new AutoTransition());
                    holder.description.setMaxLines(Integer.MAX_VALUE);
                    holder.viewMore.setText("... show less");
                } else {
                    TransitionManager.beginDelayedTransition(holder.cardView, new AutoTransition());
                    holder.description.setMaxLines(8);
                    holder.viewMore.setText("... show more");

                }
            }
        });
        // Horizontal scrolling keeps the name on one line, and setSelected(true) lets a marquee
        // scroll without the view having focus.
        holder.heading.setText(data.getName());
        holder.heading.setHorizontallyScrolling(true);
        holder.heading.setSelected(true);

        // In this list every card's save button acts as a remove button.
        holder.saveModule.setText("Remove");
        // Any non-zero price flag shows as Paid in the accent colour; only 0 counts as Free.
        if (data.getPriceFlag() != 0) {
            holder.price.setText("Paid");
            holder.price.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.price.setTextColor(Color.WHITE);
        } else {
            holder.price.setText("Free");
            holder.price.setBackgroundColor(ContextCompat.getColor(context, R.color.material_1));
            holder.price.setTextColor(Color.WHITE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static so its click handlers can reach the adapter's context, list and dbHandler. The
     * listeners are attached once per holder and look up the current row with getAdapterPosition
     * at click time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumnail;
        TextView heading;
        TextView viewMore;
        HtmlTextView description;
        CardView cardView;
        Button saveModule;
        Button gotoModulel;
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            thumnail = itemView.findViewById(R.id.thumnail);
            heading = itemView.findViewById(R.id.heading);
            viewMore = itemView.findViewById(R.id.view_more);
            price = itemView.findViewById(R.id.price);
            viewMore.setClickable(true);
            description = itemView.findViewById(R.id.description);
            cardView = itemView.findViewById(R.id.cardview);
            saveModule = itemView.findViewById(R.id.save);
            gotoModulel = itemView.findViewById(R.id.gotoModule);
            gotoModulel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyModelDescription.class);
                    // The module's JSON contents are parsed again on each tap, and the resulting
                    // subject list is sent with the module id and name.
                    intent.putExtra("data", parsseJsonArray(list.get(getAdapterPosition()).getContents()));
                    intent.putExtra("moduleId", list.get(getAdapterPosition()).getId());
                    intent.putExtra("moduleName", list.get(getAdapterPosition()).getName());
                    context.startActivity(intent);
                }
            });
            saveModule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // A second tap while the row is being removed has no position left.
                    if (pos == RecyclerView.NO_POSITION) return;
                    // The id is read before list.remove, because after removal the same index
                    // points to the next module. notifyItemRemoved then animates just that row.
                    dbHandler.deleteSavedModule(list.get(pos).getId());
                    list.remove(pos);
                    notifyItemRemoved(pos);
                  ((MyStudyModulesFragment)fragment).updateData(false);
                }
            });
        }
    }


    /**
     * Builds one StudyModuleSubject per element of the array. Each element needs a subject string
     * and a topics array; each topic needs a title and a contents object with news, exams, books,
     * audios, videos and referenceLinks arrays. A missing key or wrong type throws JSONException,
     * which stops parsing and returns only the subjects finished before it. The subject in
     * progress is dropped because it is added only after all its topics. An empty array gives an
     * empty list.
     */
    ArrayList<StudyModuleSubject> parsseJsonArray(JSONArray module) {
        ArrayList<StudyModuleSubject> data = new ArrayList<>();

        try {

            for (int i = 0; i < module.length(); i++) {
                StudyModuleSubject totalModule = new StudyModuleSubject();
                JSONObject mainObject = module.getJSONObject(i);

                String name = mainObject.getString("subject");

                totalModule.setSubjectname(name);

                JSONArray array = mainObject.getJSONArray("topics");

                ArrayList<StudyModuleTopic> topicsarrayList = new ArrayList<>();
                for (int j = 0; j < array.length(); j++) {
                    StudyModuleTopic moduleTopic = new StudyModuleTopic();

                    JSONObject topicObj = array.getJSONObject(j);

                    String topic = topicObj.getString("title");
                    moduleTopic.setTopic(topic);

                    JSONObject relatedNewsObj = topicObj.getJSONObject("contents");

                    ArrayList<StudyModelItem> relatedNewsArray;

                    // News, exams and books are kept only as lists of ids; their details are not
                    // in this JSON.
                    relatedNewsArray = convertJsonArrayToArray(relatedNewsObj.getJSONArray("news"));

                    moduleTopic.setNews(relatedNewsArray);

                    ArrayList<StudyModelItem> examsarry;

                    examsarry = convertJsonArrayToArray(relatedNewsObj.getJSONArray("exams"));
                    moduleTopic.setExams(examsarry);


                    ArrayList<StudyModelItem> bookarray;
                    bookarray = convertJsonArrayToArray(relatedNewsObj.getJSONArray("books"));

                    moduleTopic.setBooks(bookarray);


                    JSONArray audioArray = relatedNewsObj.getJSONArray("audios");

                    ArrayList<StudyModelItem> audioData = new ArrayList<>();
                    // Audio items carry a title, a link and an integer size; videos and reference
                    // links below carry only a title and a link.
                    for (int ii = 0; ii < audioArray.length(); ii++) {
                        StudyModelItem studyModelItem = new StudyModelItem();
                        studyModelItem.setTitle(audioArray.getJSONObject(ii).getString("title"));
                        studyModelItem.setLink(audioArray.getJSONObject(ii).getString("link"));
                        studyModelItem.setFileSize(audioArray.getJSONObject(ii).getInt("size"));

                        audioData.add(studyModelItem);
                    }
                    moduleTopic.setAudios(audioData);

                    JSONArray videoArray = relatedNewsObj.getJSONArray("videos");

                    ArrayList<StudyModelItem> videoData = new ArrayList<>();
                    for (int ii = 0; ii < videoArray.length(); ii++) {
                        StudyModelItem studyModelItem = new StudyModelItem();
                        studyModelItem.setTitle(videoArray.getJSONObject(ii).getString("title"));
                        studyModelItem.setLink(videoArray.getJSONObject(ii).getString("link"));
                        videoData.add(studyModelItem);
                    }
                    moduleTopic.setVideos(videoData);

                    JSONArray referenceLinksArray = relatedNewsObj.getJSONArray("referenceLinks");

                    ArrayList<StudyModelItem> referenceLinksData = new ArrayList<>();
                    for (int ii = 0; ii < referenceLinksArray.length(); ii++) {
                        StudyModelItem studyModelItem = new StudyModelItem();
                        studyModelItem.setTitle(referenceLinksArray.getJSONObject(ii).getString("title"));
                        studyModelItem.setLink(referenceLinksArray.getJSONObject(ii).getString("link"));
                        referenceLinksData.add(studyModelItem);
                    }
                    moduleTopic.setReferenceLinks(referenceLinksData);
                    topicsarrayList.add(moduleTopic);
                }

                totalModule.setTopics(topicsarrayList);
                data.add(totalModule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Turns an array of ids into items with only the id set and the flag false. getString returns
     * numbers as text, so "42" and 42 both give id 42. A non-numeric entry throws
     * NumberFormatException, which is not a JSONException, so it passes the catch in
     * parsseJsonArray and reaches the caller.
     */
    ArrayList<StudyModelItem> convertJsonArrayToArray(JSONArray jsonArray) throws JSONException {
        ArrayList<StudyModelItem> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            StudyModelItem modelItem = new StudyModelItem();
            modelItem.setId(Integer.parseInt(jsonArray.getString(i)));
            modelItem.setFlag(false);
            list.add(modelItem);
        }
        return list;
    }
}
