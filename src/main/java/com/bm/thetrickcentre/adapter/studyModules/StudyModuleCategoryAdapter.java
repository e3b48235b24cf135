/*
 * Binds a list of StudyModule entries into cards in a RecyclerView, each showing a thumbnail, an
 * HTML description that collapses to 8 lines, the name, a Paid or Free badge and a save button
 * that is hidden once the module is selected. The card's button listeners are attached once per
 * ViewHolder and look up the current module through getAdapterPosition when clicked, so they
 * follow whatever row the holder is showing. Opening a module turns its JSON contents into
 * StudyModuleSubject objects through parsseJsonArray and passes them to StudyModelDescription
 * together with the module id and name. Saving writes the id through dbHandler and marks the
 * in-memory item selected, so later binds keep the save button hidden.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.transition.AutoTransition;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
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
import com.bm.thetrickcentre.model.StudyModelItem;
import com.bm.thetrickcentre.model.StudyModule;
import com.bm.thetrickcentre.model.StudyModuleSubject;
import com.bm.thetrickcentre.model.StudyModuleTopic;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class StudyModuleCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Shared with the holder click handlers, which read items by adapter position and flip the
     * selected flag on save.
     */
    List<StudyModule> list;
    int categoryId;
    /**
     * Built from the same context and used only by the save button handler.
     */
    StudyModulesDBHandler dbHandler;

    public StudyModuleCategoryAdapter(Context context, List<StudyModule> list, int categoryId) {
        this.context = context;
        this.list = list;
        this.categoryId = categoryId;
        dbHandler = new StudyModulesDBHandler(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.study_module_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only ever returns this adapter's ViewHolder, so the cast below is
        // guarded by this check.
        if (holder instanceof ViewHolder) {
            final StudyModule data = list.get(position);
            final ViewHolder viewHolder = (ViewHolder) holder;
            // A null or empty thumbnail hides the image entirely, and each branch sets visibility
            // explicitly because a recycled holder may still carry the previous row's state.
            if (data.getThumbnail() != null && !data.getThumbnail().isEmpty()) {
                viewHolder.thumnail.setVisibility(View.VISIBLE);
                // When Utility.LoadImages returns false, no network request is made and a local
                // icon is shown centred on a solid background instead.
                if (Utility.LoadImages(context)) {
                    // The image URL is AppController.SM_IMAGE_URL followed by the thumbnail value,
                    // and if the load fails ic_nothumbnail is shown; fit() scales to the view's
                    // measured bounds.
                    Picasso.with(context).load(AppController.SM_IMAGE_URL + data.getThumbnail()).error(R.drawable.ic_nothumbnail).fit().into(viewHolder.thumnail);
                } else {
                    viewHolder.thumnail.setImageResource(R.drawable.ic_exam);
                    viewHolder.thumnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    viewHolder.thumnail.setBackgroundColor(ContextCompat.getColor(context, R.color.colorImageBackground));
                }
            } else {
                viewHolder.thumnail.setVisibility(View.GONE);
            }
            viewHolder.description.setHtml(data.getDescription());
            // The listener is replaced on each bind so that it acts on the holder being bound now.
            viewHolder.viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any limit of 8 lines or fewer counts as collapsed, and expanding sets
                    // Integer.MAX_VALUE. The next click then sees a value above 8 and collapses
                    // the text back to 8.
                    if (TextViewCompat.getMaxLines(viewHolder.description) <= 8)    //if collapsed
                    {
                        //expand
                        TransitionManager.beginDelayedTransition(viewHolder.cardView, new AutoTransition());
                        viewHolder.description.setMaxLines(Integer.MAX_VALUE);
                        viewHolder.viewMore.setText("... show less");
                    } else {
                        //collapse
                        TransitionManager.beginDelayedTransition(viewHolder.cardView, new AutoTransition());
                        viewHolder.description.setMaxLines(8);
                        viewHolder.viewMore.setText("... show more");
                    }
                }
            });
            viewHolder.heading.setText(data.getName());
            // Horizontal scrolling plus the selected state lets a long heading scroll sideways
            // rather than wrap.
            viewHolder.heading.setHorizontallyScrolling(true);
            viewHolder.heading.setSelected(true);
            // The save button is visible only for modules not yet selected, either in the incoming
            // data or by an earlier save click.
            if (data.isSelected()) {
                viewHolder.saveModule.setVisibility(View.GONE);
            } else {
                viewHolder.saveModule.setVisibility(View.VISIBLE);
            }
            // Any nonzero priceFlag, for example 1 or 2, shows Paid on the accent colour, and only
            // 0 shows Free.
            if (data.getPriceFlag() != 0) {
                viewHolder.price.setText("Paid");
                viewHolder.price.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                viewHolder.price.setTextColor(Color.WHITE);
            } else {
                viewHolder.price.setText("Free");
                viewHolder.price.setBackgroundColor(ContextCompat.getColor(context, R.color.material_1));
                viewHolder.price.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static so its click handlers can reach the adapter's context, list and dbHandler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView thumnail;
        TextView heading, viewMore, share, price;
        HtmlTextView description;
        CardView cardView;
        Button gotoModulel, saveModule;

        public ViewHolder(View itemView) {
            super(itemView);
            thumnail = (ImageView) itemView.findViewById(R.id.thumnail);
            heading = (TextView) itemView.findViewById(R.id.heading);
            viewMore = (TextView) itemView.findViewById(R.id.view_more);
            share = (TextView) itemView.findViewById(R.id.share);
            price = (TextView) itemView.findViewById(R.id.price);
            viewMore.setClickable(true);
            description = (HtmlTextView) itemView.findViewById(R.id.description);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            saveModule = (Button) itemView.findViewById(R.id.save);
            gotoModulel = (Button) itemView.findViewById(R.id.gotoModule);
            // Listeners are set once here, not in onBindViewHolder, so the module is resolved from
            // getAdapterPosition at click time.
            gotoModulel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyModelDescription.class);
                    // The contents JSONArray is parsed again on every click; the resulting list of
                    // subjects travels as the "data" extra.
                    intent.putExtra("data", parsseJsonArray(list.get(getAdapterPosition()).getContents()));
                    intent.putExtra("moduleId", list.get(getAdapterPosition()).getId());
                    intent.putExtra("moduleName", list.get(getAdapterPosition()).getName());
                    context.startActivity(intent);
                }
            });
            saveModule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database write comes first, then the in-memory flag; without
                    // setSelected, a later rebind of this row would show the button again.
                    dbHandler.saveModule(list.get(getAdapterPosition()).getId());
                    list.get(getAdapterPosition()).setSelected(true);
                    saveModule.setVisibility(View.GONE);
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For instituteId 4 and module id 17, this shares FRONT_URL followed by
                    // "careerSarthi/study-modules/4/17".
                    Communicate.shareLink(context, AppController.FRONT_URL +
                            "careerSarthi/study-modules/" + list.get(getAdapterPosition()).getInstituteId() + "/" + list.get(getAdapterPosition()).getId());
                }
            });
        }
    }

    /**
     * Expects an array of objects with "subject" and "topics", where each topic has "title" and a
     * "contents" object holding news, exams, books, audios, videos and referenceLinks arrays, and
     * every one of these keys is required. On a JSONException the trace is printed and only the
     * subjects completed before the failure are returned, because the subject being parsed is
     * added only after all its topics finish.
     */
    ArrayList<StudyModuleSubject> parsseJsonArray(JSONArray dataArray) {
        ArrayList<StudyModuleSubject> studyModuleSubjects = new ArrayList<>();
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                StudyModuleSubject studyModuleSubject = new StudyModuleSubject();
                JSONObject singleSubjectObject = dataArray.getJSONObject(i);
                String subjectName = singleSubjectObject.getString("subject");
                studyModuleSubject.setSubjectname(subjectName);

                JSONArray topicArray = singleSubjectObject.getJSONArray("topics");
                ArrayList<StudyModuleTopic> topics = new ArrayList<>();
                for (int j = 0; j < topicArray.length(); j++) {
                    StudyModuleTopic moduleTopic = new StudyModuleTopic();
                    JSONObject singleTopic = topicArray.getJSONObject(j);
                    String topicName = singleTopic.getString("title");
                    moduleTopic.setTopic(topicName);
                    JSONObject contentObject = singleTopic.getJSONObject("contents");
                    // News, exams and books arrive as plain id arrays, so they go through
                    // convertJsonArrayToArray, while audios, videos and links are objects parsed
                    // inline below.
                    ArrayList<StudyModelItem> newsId = convertJsonArrayToArray(contentObject.getJSONArray("news"));
                    moduleTopic.setNews(newsId);
                    ArrayList<StudyModelItem> exams = convertJsonArrayToArray(contentObject.getJSONArray("exams"));
                    moduleTopic.setExams(exams);
                    ArrayList<StudyModelItem> books = convertJsonArrayToArray(contentObject.getJSONArray("books"));
                    moduleTopic.setBooks(books);

                    // Audio entries need "title", "link" and an integer "size", which becomes the
                    // item's file size.
                    JSONArray audio = contentObject.getJSONArray("audios");
                    ArrayList<StudyModelItem> audioArray = new ArrayList<>();
                    for (int k = 0; k < audio.length(); k++) {
                        StudyModelItem studyModelItem = new StudyModelItem();
                        studyModelItem.setTitle(audio.getJSONObject(k).getString("title"));
                        studyModelItem.setLink(audio.getJSONObject(k).getString("link"));
                        studyModelItem.setFileSize(audio.getJSONObject(k).getInt("size"));
                        audioArray.add(studyModelItem);
                    }
                    moduleTopic.setAudios(audioArray);


                    // Video entries carry only "title" and "link", with no size.
                    JSONArray vidoe = contentObject.getJSONArray("videos");
                    ArrayList<StudyModelItem> videosArray = new ArrayList<>();
                    for (int k = 0; k < vidoe.length(); k++) {
                        StudyModelItem studyModelItem = new StudyModelItem();
                        studyModelItem.setTitle(vidoe.getJSONObject(k).getString("title"));
                        studyModelItem.setLink(vidoe.getJSONObject(k).getString("link"));
                        videosArray.add(studyModelItem);
                    }
                    moduleTopic.setVideos(videosArray);

                    JSONArray referenceLinks = contentObject.getJSONArray("referenceLinks");
                    ArrayList<StudyModelItem> referenceLinksArray = new ArrayList<>();
                    for (int k = 0; k < referenceLinks.length(); k++) {
                        StudyModelItem studyModelItem = new StudyModelItem();
                        studyModelItem.setTitle(referenceLinks.getJSONObject(k).getString("title"));
                        studyModelItem.setLink(referenceLinks.getJSONObject(k).getString("link"));
                        referenceLinksArray.add(studyModelItem);
                    }
                    moduleTopic.setReferenceLinks(referenceLinksArray);

                    topics.add(moduleTopic);
                }
                studyModuleSubject.setTopics(topics);
                studyModuleSubjects.add(studyModuleSubject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return studyModuleSubjects;
    }

    /**
     * Each element is read as a string and parsed as an int, so both 5 and "5" yield id 5. A
     * non-numeric entry raises NumberFormatException, which is not a JSONException and so is not
     * caught by parsseJsonArray.
     */
    ArrayList<StudyModelItem> convertJsonArrayToArray(JSONArray jsonArray) throws JSONException {
        ArrayList<StudyModelItem> idList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            StudyModelItem item = new StudyModelItem();
            item.setId(Integer.parseInt(jsonArray.getString(i)));
            // Every parsed id starts with its flag set to false.
            item.setFlag(false);
            idList.add(item);
        }
        return idList;
    }

}
