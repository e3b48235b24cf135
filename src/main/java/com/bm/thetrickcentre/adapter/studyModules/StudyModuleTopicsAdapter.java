/*
 * Lists the StudyModuleTopic entries of one subject in one module, each row showing the topic
 * title and one tag for every content type that has items: text, books, exams, audios, videos or
 * reference links. A tag is green when the count dbHandler returns for that module, subject, topic
 * and type equals the number of items of that type, and gray otherwise. Tapping a tag matches its
 * text against the label constants and starts the matching activity, passing the item list, topic,
 * module id and subject as extras. Resource colours are resolved once in the constructor, while
 * tags and their counts are rebuilt on every bind.
 */
package com.bm.thetrickcentre.adapter.studyModules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.StudyModuleTopic;
import com.bm.thetrickcentre.sqlite.StudyModulesDBHandler;
import com.bm.thetrickcentre.studymodules.AudioActivity;
import com.bm.thetrickcentre.studymodules.BooksActivity;
import com.bm.thetrickcentre.studymodules.ExamsActivity;
import com.bm.thetrickcentre.studymodules.NewsActivity;
import com.bm.thetrickcentre.studymodules.ReferenceLinks;
import com.bm.thetrickcentre.studymodules.VideoActivity;
import com.bm.thetrickcentre.utils.tagview.OnTagClickListener;
import com.bm.thetrickcentre.utils.tagview.Tag;
import com.bm.thetrickcentre.utils.tagview.TagView;

import java.util.ArrayList;
import java.util.List;

public class StudyModuleTopicsAdapter extends RecyclerView.Adapter<StudyModuleTopicsAdapter.ViewHolder> {

    /**
     * These labels are both the visible tag text and the keys the click handler compares against,
     * so they must stay distinct from one another.
     */
    private final String READ_NEWS = "Read Text";
    private final String READ_BOOK = "Read Books";
    private final String GIVE_EXAM = "Give Exams";
    private final String LISTEN_AUDIO = "Listen Audios";
    private final String WATCH_VIDEO = "Watch Videos";
    private final String REF_LINKS = "Reference Links";
    /**
     * The fixed gray is parsed directly, while the green and yellow values come from resources and
     * so need the context given to the constructor.
     */
    final int COLOR_GRAY = Color.parseColor("#e2e2e2");
    int COLOR_GREEN;
    int COLOR_LIGHT_YELLOW;
    Context context;
    List<StudyModuleTopic> list;
    /**
     * Together with moduleId and a topic's title, this forms the key for every database count and
     * is sent as an extra to each activity.
     */
    String subject;
    int moduleId;
    StudyModulesDBHandler dbHandler;

    public StudyModuleTopicsAdapter(Context context, List<StudyModuleTopic> list, String subject, int moduleId) {
        this.context = context;
        this.list = list;
        this.subject = subject;
        this.moduleId = moduleId;
        COLOR_GREEN = ContextCompat.getColor(context, R.color.colorLightGreen);
        COLOR_LIGHT_YELLOW = ContextCompat.getColor(context, R.color.colorLightYellow);
        dbHandler = new StudyModulesDBHandler(context);
    }

    @Override
    public StudyModuleTopicsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_study_modules_topics, parent, false));
    }

    @Override
    public void onBindViewHolder(StudyModuleTopicsAdapter.ViewHolder holder, int position) {
        holder.textView.setText(list.get(position).getTopic());
        // Tags are recomputed from database counts on each bind, so a row rebound after items are
        // marked picks up new colours.
        setTags(list.get(position), holder.tagGroup);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static because it holds only view references and needs nothing from the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TagView tagGroup;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.topic);
            tagGroup = (TagView) itemView.findViewById(R.id.taggroup);
        }
    }

    /**
     * Builds four parallel lists in which index i of each describes the same tag. Every branch
     * appends to all four, so they stay the same length for the loop that builds the tags.
     */
    void setTags(final StudyModuleTopic topic, TagView tag) {

        List<Integer> color, borderColor, textColor;
        List<String> list;

        list = new ArrayList<>();
        color = new ArrayList<>();
        textColor = new ArrayList<>();
        borderColor = new ArrayList<>();

        //count news selected
        if (topic.getNews().size() > 0) {
            int newsMarkedCount = dbHandler.getAllSelectedCount(moduleId, subject, topic.getTopic(), StudyModulesDBHandler.TYPE_NEWS);
            Log.e("CAREERSARTHI", "NEWS: " + newsMarkedCount + " : " + topic.getNews().size());
            // With 3 news items, a count of 3 gives a green tag with white text, and a count of 2
            // gives gray with black text.
            if (newsMarkedCount == topic.getNews().size()) {
                list.add(READ_NEWS);
                color.add(COLOR_GREEN);
                borderColor.add(Color.GREEN);
                textColor.add(Color.WHITE);
            } else {
                list.add(READ_NEWS);
                color.add(COLOR_GRAY);
                borderColor.add(COLOR_GRAY);
                textColor.add(Color.BLACK);
            }
        }

        //count books marked
        if (topic.getBooks().size() > 0) {
            // Same rule as news, using TYPE_BOOKS against the size of the book list.
            int booksMarkedCount = dbHandler.getAllSelectedCount(moduleId, subject, topic.getTopic(), StudyModulesDBHandler.TYPE_BOOKS);
            Log.e("CAREERSARTHI", "BOOKS: " + booksMarkedCount + " : " + topic.getBooks().size());
            if (booksMarkedCount == topic.getBooks().size()) {
                list.add(READ_BOOK);
                color.add(COLOR_GREEN);
                borderColor.add(Color.GREEN);
                textColor.add(Color.WHITE);
            } else {
                list.add(READ_BOOK);
                color.add(COLOR_GRAY);
                borderColor.add(Color.BLACK);
                textColor.add(Color.BLACK);
            }
        }

        //count exams marked
        if (topic.getExams().size() > 0) {
            // Exams compare the TYPE_EXAMS count with the number of exam ids.
            int examsMarkedCount = dbHandler.getAllSelectedCount(moduleId, subject, topic.getTopic(), StudyModulesDBHandler.TYPE_EXAMS);
            Log.i("CAREERSARTHI", "Exams: " + "list size=" + topic.getExams().size() + " and Mark Count=" + examsMarkedCount);
            if (examsMarkedCount == topic.getExams().size()) {
                list.add(GIVE_EXAM);
                color.add(COLOR_GREEN);
                borderColor.add(Color.GREEN);
                textColor.add(Color.WHITE);
            } else {
                list.add(GIVE_EXAM);
                color.add(COLOR_GRAY);
                borderColor.add(Color.BLACK);
                textColor.add(Color.BLACK);
            }
        }

        //count audio marked
        if (topic.getAudios().size() > 0) {
            // Audios compare the TYPE_AUDIO count with the audio list size.
            int AudioMarkedCount = dbHandler.getAllSelectedCount(moduleId, subject, topic.getTopic(), StudyModulesDBHandler.TYPE_AUDIO);
            Log.i("CAREERSARTHI", "Audio: " + "list size=" + topic.getAudios().size() + " and Mark Count=" + AudioMarkedCount);
            if (AudioMarkedCount == topic.getAudios().size()) {
                list.add(LISTEN_AUDIO);
                color.add(COLOR_GREEN);
                borderColor.add(Color.GREEN);
                textColor.add(Color.WHITE);
            } else {
                list.add(LISTEN_AUDIO);
                color.add(COLOR_GRAY);
                borderColor.add(Color.BLACK);
                textColor.add(Color.BLACK);
            }
        }

        //count videos marked
        if (topic.getVideos().size() > 0) {
            // Videos compare the TYPE_VIDEO count with the video list size.
            int VideosMarkedCount = dbHandler.getAllSelectedCount(moduleId, subject, topic.getTopic(), StudyModulesDBHandler.TYPE_VIDEO);
            Log.i("CAREERSARTHI", "Videos: " + "list size=" + topic.getVideos().size() + " and Mark Count=" + VideosMarkedCount);
            if (VideosMarkedCount == topic.getVideos().size()) {
                list.add(WATCH_VIDEO);
                color.add(COLOR_GREEN);
                borderColor.add(Color.GREEN);
                textColor.add(Color.WHITE);
            } else {
                list.add(WATCH_VIDEO);
                color.add(COLOR_GRAY);
                borderColor.add(Color.BLACK);
                textColor.add(Color.BLACK);
            }
        }

        //count reference links marked
        if (topic.getReferenceLinks().size() > 0) {
            // Reference links compare the TYPE_LINKS count with the link list size, and this tag
            // comes last in order.
            int linkMarkCount = dbHandler.getAllSelectedCount(moduleId, subject, topic.getTopic(), StudyModulesDBHandler.TYPE_LINKS);
            Log.e("CAREERSARTHI", "Reference links: " + "list size=" + topic.getReferenceLinks().size() + " and Mark Count=" + linkMarkCount);
            if (linkMarkCount == topic.getReferenceLinks().size()) {
                list.add(REF_LINKS);
                color.add(COLOR_GREEN);
                borderColor.add(Color.GREEN);
                textColor.add(Color.WHITE);
            } else {
                list.add(REF_LINKS);
                color.add(COLOR_GRAY);
                borderColor.add(Color.BLACK);
                textColor.add(Color.BLACK);
            }

        }

        // Tag ids run from 0 in the order the types were checked: text, books, exams, audios,
        // videos and links.
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            tags.add(new Tag(i, list.get(i), color.get(i), textColor.get(i), borderColor.get(i)));
        }
        tag.addTags(tags);
        // A new listener is set on every bind, and it captures the topic of the row being bound.
        tag.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(int position, Tag tag) {
                // Dispatch uses the tag text; the position argument is not consulted.
                if (tag.text.equals(READ_NEWS)) {
                    Intent intent = new Intent(context, NewsActivity.class);
                    // Each activity receives its list under its own key (news, books, exams,
                    // videos, audio or links), with topic, module and subject under keys shared by
                    // all six.
                    intent.putExtra("news", topic.getNews());
                    intent.putExtra("topic", topic.getTopic());
                    intent.putExtra("module", moduleId);
                    intent.putExtra("subject", subject);
                    context.startActivity(intent);
                } else if (tag.text.equals(READ_BOOK)) {
                    Intent intent = new Intent(context, BooksActivity.class);
                    intent.putExtra("books", topic.getBooks());
                    intent.putExtra("topic", topic.getTopic());
                    intent.putExtra("module", moduleId);
                    intent.putExtra("subject", subject);
                    context.startActivity(intent);
                } else if (tag.text.equals(GIVE_EXAM)) {
                    Intent intent = new Intent(context, ExamsActivity.class);
                    intent.putExtra("exams", topic.getExams());
                    intent.putExtra("topic", topic.getTopic());
                    intent.putExtra("module", moduleId);
                    intent.putExtra("subject", subject);
                    context.startActivity(intent);
                } else if (tag.text.equals(WATCH_VIDEO)) {
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("videos", topic.getVideos());
                    intent.putExtra("topic", topic.getTopic());
                    intent.putExtra("module", moduleId);
                    intent.putExtra("subject", subject);
                    context.startActivity(intent);
                } else if (tag.text.equals(LISTEN_AUDIO)) {
                    Intent intent = new Intent(context, AudioActivity.class);
                    intent.putExtra("audio", topic.getAudios());
                    intent.putExtra("topic", topic.getTopic());
                    intent.putExtra("module", moduleId);
                    intent.putExtra("subject", subject);
                    context.startActivity(intent);
                } else if (tag.text.equals(REF_LINKS)) {
                    Intent intent = new Intent(context, ReferenceLinks.class);
                    intent.putExtra("links", topic.getReferenceLinks());
                    intent.putExtra("topic", topic.getTopic());
                    intent.putExtra("module", moduleId);
                    intent.putExtra("subject", subject);
                    context.startActivity(intent);
                }
            }
        });

    }

}
