/*
 * Shows one exam question and its options as two images decoded from encrypted files, each inside
 * its own scroll view. newInstance packs the exam path, file names and institute id into the
 * arguments, and onCreate unpacks them. onCreateView builds a key from the institute id, decrypts
 * each file through Cryptography and shows the resulting bitmap. A tap on either scroll view asks
 * the hosting ExamPanelActivity to slide its panel. The other public methods let the host capture
 * either view as a bitmap, or read and restore the question's scroll position.
 */
package com.bm.thetrickcentre.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bm.thetrickcentre.ExamPanelActivity;
import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.utils.OnSwipeTouchListener;
import com.bm.thetrickcentre.utils.SocialShare;
import com.bm.thetrickcentre.utils.cryptography.Cryptography;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class QuestionFragment extends Fragment {

    /**
     * These argument keys are shared by newInstance and onCreate; changing a key on one side alone
     * loses the value.
     */
    private static final String ARG_EXAM_PATH = "examPath";
    private static final String ARG_QUESTION = "question";
    private static final String ARG_OPTION = "option";
    private static final String ARG_INSTRUCTION = "instruction";
    private static final String ARG_BOOK_INSTITUTE_ID = "bookInstituteId";

    String examPath;
    String question;
    String option;
    String instruction;
    int bookInstituteId;

    ImageView imgQuestion;
    ImageView imgOption;
    ScrollView scrollViewQuestion;
    ScrollView scrollViewOption;
    View rootView;
    LinearLayout linearLayoutQuestion;
    LinearLayout linearLayoutOption;

    /**
     * The values go through the argument bundle so that they are restored when the fragment is
     * recreated.
     */
    public static QuestionFragment newInstance(String examPath, String instruction, String question, String option, int bookInstituteId) {
        QuestionFragment f = new QuestionFragment();
        // store the values that will be used to create the view.
        Bundle args = new Bundle();
        args.putString(ARG_EXAM_PATH, examPath);
        args.putString(ARG_INSTRUCTION, instruction);
        args.putString(ARG_QUESTION, question);
        args.putString(ARG_OPTION, option);
        args.putInt(ARG_BOOK_INSTITUTE_ID, bookInstituteId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields stay null and 0; onCreateView then throws on
        // question.equalsIgnoreCase, and its catch leaves both images empty.
        if (getArguments() == null || getArguments().size() == 0) {

        } else {
            examPath = getArguments().getString(ARG_EXAM_PATH);
            instruction = getArguments().getString(ARG_INSTRUCTION);
            question = getArguments().getString(ARG_QUESTION);
            option = getArguments().getString(ARG_OPTION);
            bookInstituteId = getArguments().getInt(ARG_BOOK_INSTITUTE_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_question, container, false);

        try {
            imgQuestion = (ImageView) rootView.findViewById(R.id.img_question);
            imgOption = (ImageView) rootView.findViewById(R.id.img_option);

            scrollViewQuestion = (ScrollView) rootView.findViewById(R.id.scrollview_question);
            scrollViewOption = (ScrollView) rootView.findViewById(R.id.scrollview_option);
            // Swipes and double taps do nothing; only a single tap is acted on.
            scrollViewQuestion.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSwipeTop() {

                }

                @Override
                public void onSwipeRight() {

                }

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSwipeBottom() {

                }

                // Passes every touch to the inherited gestureDetector and returns whether it
                // consumed the event.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }

                // Requires the host activity to be an ExamPanelActivity.
                @Override
                public void onClick() {
                    ((ExamPanelActivity)getActivity()).slidePanel();
                }

                @Override
                public void onDblTap() {

                }
            });
            // Same handling as the question view, so a tap on either area slides the panel.
            scrollViewOption.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSwipeTop() {

                }

                @Override
                public void onSwipeRight() {

                }

                @Override
                public void onSwipeLeft() {

                }

                @Override
                public void onSwipeBottom() {

                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }

                @Override
                public void onClick() {
                    ((ExamPanelActivity)getActivity()).slidePanel();
                }

                @Override
                public void onDblTap() {

                }
            });
            linearLayoutQuestion = (LinearLayout) rootView.findViewById(R.id.linear_layout_question);
            linearLayoutOption = (LinearLayout) rootView.findViewById(R.id.linear_layout_option);
            Cryptography c = new Cryptography();
            // One key per institute, made of the id plus a fixed suffix, is used for both images.
            String key = bookInstituteId + "_EXAM_IMAGE_KEY_PLACEHOLDER";

            // "default", in any letter case, means no image: the view is cleared instead of
            // decrypted.
            if (question.equalsIgnoreCase("default")) {
                imgQuestion.setImageBitmap(null);
            } else {

                // The path is examPath joined directly to the file name, so examPath must end with
                // its separator; for example, "exams/12/" and "q1" give "exams/12/q1".
                byte[] decodedString = c.getImagedata(examPath + question, key);
                InputStream inputStream = new ByteArrayInputStream(decodedString);
                // decodeStream returns null for bytes that are not an image, which leaves the view
                // blank.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                imgQuestion.setImageBitmap(bitmap);

            }

            if (option.equalsIgnoreCase("default")) {
                imgOption.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(examPath + option, key);
                InputStream inputStream = new ByteArrayInputStream(decodedString);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The option image uses the same key and path rule as the question image.
                imgOption.setImageBitmap(bitmap);
            }

        } catch (Exception e) {

        }

        return rootView;
    }

    /**
     * Requires onCreateView to have run, since rootView is null before that.
     */
    public View getQuestionView() {
        return rootView.findViewById(R.id.scrollview_question);
    }

    /**
     * Captures the whole question scroll view as a bitmap through SocialShare.getBitmapFromView.
     */
    public Bitmap getQuestion() {
        View view = rootView.findViewById(R.id.scrollview_question);
        return SocialShare.getBitmapFromView(view);
    }

    /**
     * Captures the option scroll view the same way.
     */
    public Bitmap getOption() {
        View view = rootView.findViewById(R.id.scrollview_option);
        return SocialShare.getBitmapFromView(view);
    }

    /**
     * Returns the vertical offset of the question scroll view in pixels; pair it with setScrool to
     * restore the position.
     */
    public int getCurrentScrollPostion() {
        return scrollViewQuestion.getScrollY();
    }

    /**
     * Scrolls only vertically; x is always 0.
     */
    public void setScrool(int scroll) {
        scrollViewQuestion.scrollTo(0, scroll);
    }
}
