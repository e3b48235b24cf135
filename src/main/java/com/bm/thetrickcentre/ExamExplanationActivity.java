/*
 * Shows a finished exam one question at a time, with the user's answer, the correct answer, a
 * review marker and, when one exists, an explanation image. onCreate reads the exam path, a
 * book/institute id and a serialized XmlValuesModel from the launching Intent, and checks for an
 * explanation config next to the exam. It then wires swipe gestures and calls Initialize, which
 * parses counts and sections and shows the first question. loadNext and loadPrevious move
 * currentQue, the index shared by every display method and used for both question lists. Each move
 * refreshes the title, the answer line, the review mark and the decrypted question, option and
 * instruction images, and then calls showExplanation. shareQuestion renders the visible panels
 * into one bitmap and hands it to a send intent.
 */
package com.bm.thetrickcentre;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.thetrickcentre.utils.OnSwipeTouchListener;
import com.bm.thetrickcentre.utils.SocialShare;
import com.bm.thetrickcentre.utils.cryptography.Cryptography;
import com.bm.thetrickcentre.utils.xmlparser.Parser;
import com.bm.thetrickcentre.utils.xmlparser.XmlValuesModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExamExplanationActivity extends AppCompatActivity {

    //variable declaration begins
    LinearLayout container;

    ScrollView containerinner1, containerinner2, instructioncontainer;
    Integer[] paras;
    Integer[] drawable;
    ImageView img, img1, img2;
    TextView ans;
    CheckBox chkReview;
    RadioGroup rg;
    RadioButton radioA, radioB, radioC, radioD, radioE;
    String[] queList;
    Dialog dialog;
    Dialog dialog1;
    List<File> files;
    long lasttime;
    /**
     * Initialize sets maxQue, endQue and sectionendindex to the total question count; the
     * navigation bounds in loadNext and loadPrevious read only startQue and endQue.
     */
    int maxQue = 0;
    /**
     * Zero-based index of the shown question, used for both configuration lists; the title shows
     * currentQue + 1.
     */
    int currentQue = 0;
    ImageView instruction;
    int startQue = 0;
    int endQue = 0;
    TextView review;
    /**
     * testname and filepath are copied from examName and examPath in Initialize. Image file names
     * from the config are appended to filepath directly, with no separator added.
     */
    String testname = "";
    String filepath = "";
    /**
     * Total question count, parsed from the config's totalquestion value in Initialize.
     */
    int l = 0;
    /**
     * xmlconfiguration holds each question's answer, given answer, marks and review flag.
     * xmlconfigurationexplanation is assigned only when the explanation config file exists, so
     * explanationFlag guards every read of it.
     */
    XmlValuesModel xmlconfiguration, xmlconfigurationexplanation;
    List<XmlValuesModel> myData = null;
    ArrayList<String> sectionofeach = new ArrayList<String>();
    /**
     * sections and questionstartindexsection are parallel lists filled in Initialize, so the same
     * index in each refers to the same section.
     */
    ArrayList<String> sections = new ArrayList<String>();
    ArrayList<String> questionstartindexsection = new ArrayList<String>();
    ArrayList<String> answers = new ArrayList<String>();
    ArrayList<String> mark = new ArrayList<String>();
    private LinearLayout bottom, top;
    private boolean toggleStatus = false, toggleStatus1 = false;
    int sectionstartindex = 0;
    int sectionendindex, explanationSize;
    String examName, explanationPath;
    String examPath, key;
    int bookInstituteId;
    /**
     * Parsed with Integer.parseInt in Initialize, so a non-integer config value throws there.
     */
    int examtime = 0, negmark = 0;
    /**
     * lastpassage holds the question image name of the question shown before a move; it is
     * compared with the new question's image to decide whether to keep the scroll offset.
     */
    String lastpassage = "", lastinstruction = "";
    /**
     * Set only in onCreate, when the explanation config file exists; when false, showExplanation
     * leaves img2 alone and only resets the scroll.
     */
    boolean explanationFlag = false;

    //variable declaration ends

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_explanation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled by onSupportNavigateUp, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = this.getIntent();
        examPath = i.getStringExtra("examPath");
        // Defaults to 0 when the extra is missing.
        bookInstituteId = i.getIntExtra("bookInstituteId", 0);
        // This key, built from bookInstituteId, decrypts only the explanation images. The id
        // defaults to 0 when the extra is missing.
        key = bookInstituteId + "_EXAM_KEY_PLACEHOLDER";
        // The last path segment of the exam path; Initialize copies it into testname, which
        // becomes the share subject.
        examName = new File(examPath).getName();
        // Callers must supply this extra, because Initialize reads it without a null check.
        xmlconfiguration = (XmlValuesModel) i.getSerializableExtra("xmlConfiguration");

        //explanations are shown only when their config exists
        File targetFile = new File(examPath + "_explanation/config");

        // The explanation images live in a sibling folder named after the exam path plus
        // "_explanation"; their config is parsed into a separate model that is indexed by the same
        // currentQue.
        if (targetFile.exists()) {
            explanationFlag = true;
            xmlconfigurationexplanation = Parser.readConfiguration(examPath + "_explanation/config", "_explanation");
        }
        //all view initialization begins

        container = (LinearLayout) findViewById(R.id.container);
        // Both scroll containers get the same swipe handling, so a swipe on either panel changes
        // the question.
        containerinner1 = (ScrollView) findViewById(R.id.containerinner1);
        containerinner2 = (ScrollView) findViewById(R.id.containerinner2);
        instructioncontainer = (ScrollView) findViewById(R.id.instructioncontainer);
        img = (ImageView) findViewById(R.id.imageView1);
        img1 = (ImageView) findViewById(R.id.imageView2);
        img2 = (ImageView) findViewById(R.id.imageView3);
        instruction = (ImageView) findViewById(R.id.instruction);
        ans = (TextView) findViewById(R.id.answer);
        review = (TextView) findViewById(R.id.isreview);

        //custom onswipelistner begins
        containerinner1.setOnTouchListener(new OnSwipeTouchListener(ExamExplanationActivity.this) {

            // A right swipe steps back one question and a left swipe steps forward; the vertical
            // swipes, click and double tap do nothing.
            public void onSwipeRight() {
                loadPrevious();
            }

            public void onSwipeLeft() {
                loadNext();
            }

            public void onSwipeBottom() {
            }

            public void onSwipeTop() {
            }

            public void onClick() {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns whatever the inherited gestureDetector reports for the event, so the
                // swipe callbacks fire from this detector.
                return gestureDetector.onTouchEvent(event);
            }

            @Override
            public void onDblTap() {
            }

        });
        containerinner2.setOnTouchListener(new OnSwipeTouchListener(ExamExplanationActivity.this) {

            public void onSwipeRight() {
                loadPrevious();
            }

            public void onSwipeLeft() {
                loadNext();
            }

            public void onSwipeBottom() {
            }

            public void onSwipeTop() {
            }

            public void onClick() {
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

            @Override
            public void onDblTap() {
            }

        });
        //custom onswipelistner ends
        Initialize();
    }

    private void setCurrentQuestion(String title) {
        // Used for titles such as "Q3 - Quant", built from currentQue + 1 and the question's
        // section.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Runs only when the Intent has extras. It parses the counts, splits the sections, sets the
     * navigation range to cover every question and shows question 0.
     */
    public void Initialize() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            filepath = examPath;
            testname = examName;

            // Integer.parseInt throws on a missing or non-integer value, and nothing here catches
            // it, so a malformed config fails onCreate.
            l = Integer.parseInt(xmlconfiguration.getTotalquestion());
            examtime = Integer.parseInt(xmlconfiguration.getExamtime());
            negmark = Integer.parseInt(xmlconfiguration.getNegativemarks());

            // Each comma-separated entry is split on "-": for example "0-Quant,25-Verbal" gives
            // sections [Quant, Verbal] and start indices ["0", "25"]. An entry without "-" throws
            // ArrayIndexOutOfBoundsException at temp[1].
            String[] xmlsections = xmlconfiguration.getSections().split(",");

            //each section entry is "startindex-name"
            for (int i = 0; i < xmlsections.length; i++) {
                String[] temp = xmlsections[i].split("-");
                sections.add(temp[1]);
                questionstartindexsection.add(temp[0]);
            }

            sectionendindex = l;

            // Example: with 50 questions, startQue = 0 and endQue = 50, so valid indices run from
            // 0 to 49.
            int totalQue = l;
            startQue = 0;
            endQue = totalQue;
            maxQue = totalQue;
            currentQue = 0;


            // loadFirstQuestion does not call showExplanation, so the explanation for question 0
            // is loaded here, after it.
            loadFirstQuestion();
            showExplanation();
        }
    }

    /**
     * Returns true only when both arrays have the same length and every element of answer appears
     * somewhere in answerGiven, in any order. For example, "1,3" against "3,1" gives true, while
     * "1,3" against "1,2" stops at "3" and returns false.
     */
    private boolean checkArraysForEquality(String[] answer, String[] answerGiven) {
        boolean result = false;
        // Arrays of different lengths skip the loop and return false; two empty arrays also return
        // false, because result is never set to true.
        if (answer.length == answerGiven.length) {
            for (int i = 0; i < answer.length; i++) {
                result = false;
                for (int j = 0; j < answerGiven.length; j++) {
                    if (answer[i].equals(answerGiven[j])) {
                        result = true;
                    }
                }
                if (result == false) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Adds mark[i] for each correct option answer[i] that appears in answerGiven, so marks follow
     * the order of the correct answers. Example: answer [1,3], given [1,2], mark [2,1] gives 2,
     * because only "1" matches. A given option that is listed twice is counted twice, and a mark
     * array shorter than answer throws.
     */
    private double calculateMark(String[] answer, String[] answerGiven, String[] mark) {
        double markObtained = 0;
        for (int i = 0; i < answer.length; i++) {
            for (int j = 0; j < answerGiven.length; j++) {
                if (answer[i].equals(answerGiven[j])) {
                    markObtained += Double.parseDouble(mark[i]);
                }
            }
        }
        return markObtained;
    }

    /**
     * Fills the answer line for currentQue. It takes one of four paths, chosen by whether the
     * correct answer and the marks contain commas, and shows a tick or a cross after the given and
     * correct answers.
     */
    private void setAnswerStatus() {
        int i = currentQue;
        // A given answer of "0" means the question was not attempted, and only the correct answer
        // is shown.
        if (!xmlconfiguration.getQuestions().get(i).getAnswergiven().equals("0")) {
            // A comma in the correct answer marks a multi-correct question. A comma in the marks
            // means per-option marks are scored with calculateMark; otherwise an exact set match
            // is required.
            if (xmlconfiguration.getQuestions().get(i).getAnswer().contains(",")) {
                //check for MCC with Pentalty or without penalty
                if (xmlconfiguration.getQuestions().get(i).getMark().contains(",")) {
                    String[] answer = xmlconfiguration.getQuestions().get(i).getAnswer().split(",");
                    String[] answerGiven = xmlconfiguration.getQuestions().get(i).getAnswergiven().split(",");
                    String[] mark = xmlconfiguration.getQuestions().get(i).getMark().split(",");
                    double markObtained = calculateMark(answer, answerGiven, mark);
                    if (markObtained > 0) {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " (" + xmlconfiguration.getQuestions().get(currentQue).getAnswer() + " is correct) - ✔");
                    } else {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " (" + xmlconfiguration.getQuestions().get(currentQue).getAnswer() + " is correct) - ✖");
                    }
                } else {//MCC without negative marks
                    String[] answer = xmlconfiguration.getQuestions().get(i).getAnswer().split(",");
                    String[] answerGiven = xmlconfiguration.getQuestions().get(i).getAnswergiven().split(",");
                    if (checkArraysForEquality(answer, answerGiven)) {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " (" + xmlconfiguration.getQuestions().get(currentQue).getAnswer() + " is correct) - ✔");
                    } else {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " (" + xmlconfiguration.getQuestions().get(currentQue).getAnswer() + " is correct) - ✖");
                    }
                }
            } else {
                //check for MSC Condition with negative marks or without negative marks
                if (xmlconfiguration.getQuestions().get(i).getMark().contains(",")) {
                    //check for with negative marks
                    String[] marks = xmlconfiguration.getQuestions().get(i).getMark().split(",");
                    // The single given option number selects its own mark, one-based: given "2"
                    // with marks "1,0.5,-0.25,0" reads marks[1] = 0.5, which is above 0 and shows
                    // a tick.
                    int answerIndex = Integer.parseInt(xmlconfiguration.getQuestions().get(i).getAnswergiven()) - 1;
                    double mark = Double.parseDouble(marks[answerIndex]);
                    if (mark > 0) {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " ( partially correct) - ✔");
                    } else {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " ( partially correct) - ✖");
                    }
                } else {
                    //check for msc without negative marks
                    if (xmlconfiguration.getQuestions().get(i).getAnswergiven().equals(xmlconfiguration.getQuestions().get(i).getAnswer())) {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " (" + xmlconfiguration.getQuestions().get(currentQue).getAnswer() + " is correct) - ✔");
                    } else {
                        ans.setText(
                                xmlconfiguration.getQuestions().get(currentQue).getAnswergiven() + " (" + xmlconfiguration.getQuestions().get(currentQue).getAnswer() + " is correct) - ✖");
                    }
                }
            }
        } else {
            ans.setText(
                    "Not Attempted (" + xmlconfiguration.getQuestions().get(currentQue).getAnswer() + " is correct)");
        }
    }

    /**
     * Loads question 0 with the same steps as loadNext, but reads index 0 directly and does not
     * check for "default" image names. Any exception is caught and ignored, which leaves the
     * remaining views unset.
     */
    public void loadFirstQuestion() {
        try {
            setCurrentQuestion("Q" + (currentQue + 1) + " - " + xmlconfiguration.getQuestions().get(0).getSection());
            setAnswerStatus();
            // The review flag "0" clears the label, and any other value shows "Review".
            if (xmlconfiguration.getQuestions().get(currentQue).getReview().equalsIgnoreCase("0")) {
                review.setText("");
            } else {
                review.setText("Review");
            }
            Cryptography c = new Cryptography();
            // The one-argument getImagedata is used for question images; explanation images use
            // the two-argument form with key.
            byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(0).getQuestion());
            InputStream inputStream = new ByteArrayInputStream(decodedString);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            img.setImageBitmap(bitmap);

            decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(0).getOption());
            InputStream inputStream1 = new ByteArrayInputStream(decodedString);
            bitmap = BitmapFactory.decodeStream(inputStream1);
            img1.setImageBitmap(bitmap);

            decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(0).getInstruction());
            InputStream inputStream2 = new ByteArrayInputStream(decodedString);
            bitmap = BitmapFactory.decodeStream(inputStream2);
            instruction.setImageBitmap(bitmap);
            // Records the names of the shown instruction and question images as the starting point
            // for the passage comparison in later moves.
            lastinstruction = xmlconfiguration.getQuestions().get(0).getInstruction();
            lastpassage = xmlconfiguration.getQuestions().get(0).getQuestion();

        } catch (Exception e) {

        }
    }

    public void loadNext() {

        // Captures the outgoing question's image name and scroll offset before currentQue changes,
        // so the new question can be compared with them.
        lastpassage = xmlconfiguration.getQuestions().get(currentQue).getQuestion();
        int scrollPosition = containerinner1.getScrollY();
        currentQue++;

        // Moving past the last index is undone. With endQue = 50, a move to 50 returns to 49 and
        // shows a toast.
        if (currentQue > endQue - 1) {
            currentQue--;

            Toast.makeText(getApplicationContext(), "You have reached to the end of test", Toast.LENGTH_LONG).show();

        } else {
            try {
                setCurrentQuestion("Q" + (currentQue + 1) + " - " + xmlconfiguration.getQuestions().get(currentQue).getSection());
                setAnswerStatus();
                if (xmlconfiguration.getQuestions().get(currentQue).getReview().equalsIgnoreCase("0")) {
                    review.setText("");
                } else {
                    review.setText("Review");
                }

                Cryptography c = new Cryptography();
                // The name "default" means there is no image for this slot, so the view is cleared
                // instead of decrypted.
                if (xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")) {
                    img.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getQuestion());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(bitmap);
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                    img1.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getOption());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img1.setImageBitmap(bitmap);
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                    instruction.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(
                            filepath + xmlconfiguration.getQuestions().get(currentQue).getInstruction());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    instruction.setImageBitmap(bitmap);
                }

                // Consecutive questions that share the same question image, such as a common
                // passage, keep the reader's scroll offset; otherwise the panel scrolls to the
                // top.
                if (lastpassage.equals(xmlconfiguration.getQuestions().get(currentQue).getQuestion())) {
                    containerinner1.scrollTo(0, scrollPosition);
                } else {
                    // Posted so that the scroll runs after the view has processed the new bitmap.
                    containerinner1.post(new Runnable() {
                        @Override
                        public void run() {
                            containerinner1.smoothScrollTo(0, 0);
                        }
                    });
                }

                // The explanation is refreshed last; any failure in it, or in the image decoding
                // above, falls into the empty catch with currentQue already moved.
                showExplanation();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Mirrors loadNext in reverse. It also records lastinstruction and resets the explanation
     * panel's scroll.
     */
    public void loadPrevious() {

        lastpassage = xmlconfiguration.getQuestions().get(currentQue).getQuestion();
        int scrollPosition = containerinner1.getScrollY();
        currentQue--;
        // Moving below startQue is undone, which keeps currentQue at 0 when the first question is
        // shown.
        if (currentQue < startQue) {
            currentQue++;

            Toast.makeText(getApplicationContext(), "You have reached to the begining of test", Toast.LENGTH_LONG)
                    .show();

        } else {
            lastpassage = xmlconfiguration.getQuestions().get(currentQue).getQuestion();
            try {
                setCurrentQuestion("Q" + (currentQue + 1) + " - " + xmlconfiguration.getQuestions().get(currentQue).getSection());
                setAnswerStatus();
                if (xmlconfiguration.getQuestions().get(currentQue).getReview().equalsIgnoreCase("0")) {
                    review.setText("");
                } else {
                    review.setText("Review");
                }
                Cryptography c = new Cryptography();
                if (xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")) {
                    img.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getQuestion());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(bitmap);
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                    img1.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getOption());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    img1.setImageBitmap(bitmap);
                }
                if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                    instruction.setImageBitmap(null);
                } else {
                    byte[] decodedString = c.getImagedata(
                            filepath + xmlconfiguration.getQuestions().get(currentQue).getInstruction());
                    InputStream inputStream = new ByteArrayInputStream(decodedString);
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    instruction.setImageBitmap(bitmap);
                }

                if (lastpassage.equals(xmlconfiguration.getQuestions().get(currentQue).getQuestion())) {
                    containerinner1.scrollTo(0, scrollPosition);
                } else {
                    containerinner1.post(new Runnable() {
                        @Override
                        public void run() {
                            containerinner1.smoothScrollTo(0, 0);
                        }
                    });
                }

                lastpassage = xmlconfiguration.getQuestions().get(currentQue).getQuestion();
                lastinstruction = xmlconfiguration.getQuestions().get(currentQue).getInstruction();

                // Returns the explanation panel to its top for the newly shown question.
                containerinner2.post(new Runnable() {
                    @Override
                    public void run() {
                        containerinner2.smoothScrollTo(0, 0);
                    }
                });
                showExplanation();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads the explanation image for currentQue into img2 when explanations exist, then posts a
     * scroll to the top of the question panel.
     */
    public void showExplanation() {
        if (explanationFlag) {
            // The explanation list is indexed by currentQue, so it needs at least as many entries
            // as the exam. When called from Initialize, an exception here is not caught.
            if (xmlconfigurationexplanation.getQuestions().get(currentQue).getExplanation().equals("default")) {
                img2.setImageBitmap(null);
            } else {
                Cryptography c = new Cryptography();
                // Explanation images sit under the "_explanation/" folder and are decrypted with
                // the key built in onCreate.
                byte[] decodedString = c.getImagedata(filepath + "_explanation/" + xmlconfigurationexplanation.getQuestions().get(currentQue).getExplanation(), key);
                InputStream inputStream = new ByteArrayInputStream(decodedString);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                img2.setImageBitmap(bitmap);
            }
        }
        // This scroll is posted on every call, after any scroll requested by the caller.
        containerinner1.post(new Runnable() {
            @Override
            public void run() {
                containerinner1.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Runs only when SocialShare.checkSharedPreference allows it. It stacks snapshots of the
     * title, the instruction when present, the question, the options when present and the
     * suggestion panel, each scaled to the question panel's width. It saves the result and opens a
     * multi-file send chooser.
     */
    public void shareQuestion() {
        if (SocialShare.checkSharedPreference(this)) {
            try {
                ArrayList<Uri> files = new ArrayList<Uri>();

                View questionContainer = findViewById(R.id.imgcontainerinner1);
                // The width of the question panel is the common width that every snapshot is
                // scaled to before merging.
                int width = questionContainer.getWidth();
                Bitmap b = null;

                // When the instruction is "default", the instruction panel is left out of the
                // image; the option panel is likewise left out when the option is "default".
                if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {

                    b = SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.tesnamecontainerinner)), width);
                    b = SocialShare.mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner1)), width));
                    if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                        b = SocialShare
                                .mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    } else {
                        b = SocialShare.mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner2)), width));
                        b = SocialShare
                                .mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    }
                } else {

                    b = SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.tesnamecontainerinner)), width);

                    b = SocialShare.mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.instructioncontainerinner)), width));
                    b = SocialShare.mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner1)), width));

                    if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                        b = SocialShare
                                .mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    } else {
                        b = SocialShare.mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner2)), width));
                        b = SocialShare
                                .mergeImage(b, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    }
                }

                // The current time in milliseconds is passed to saveImageForShare along with the
                // merged bitmap, and the returned path is wrapped as a file Uri.
                File file = new File(SocialShare.saveImageForShare(b, System.currentTimeMillis()));

                Uri uri = Uri.fromFile(file);
                files.add(uri);

                if (files.size() > 0) {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putExtra(Intent.EXTRA_SUBJECT, testname);
                    intent.setType("image/*");
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Unable to share...", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
            // Runs after the try block, so the question images are reloaded whether or not sharing
            // succeeded.
            loadQuestionAfterShare(currentQue);
        } else {
            Toast.makeText(this, "You can share only 100 questions per day..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets currentQue to pos and reloads only the question, option and instruction images; the
     * title, answer line and explanation are left as they are.
     */
    public void loadQuestionAfterShare(int pos) {
        currentQue = pos;
        try {
            Cryptography c = new Cryptography();
            // Each view is cleared before decoding, so a failed decrypt leaves that view empty
            // rather than showing the previous image.
            img.setImageBitmap(null);
            if (xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")) {
                img.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getQuestion());
                InputStream inputStream = new ByteArrayInputStream(decodedString);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                img.setImageBitmap(bitmap);
            }
            img1.setImageBitmap(null);
            if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                img1.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getOption());
                InputStream inputStream = new ByteArrayInputStream(decodedString);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                img1.setImageBitmap(bitmap);
            }
            instruction.setImageBitmap(null);
            if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                instruction.setImageBitmap(null);
            } else {
                byte[] decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getInstruction());
                InputStream inputStream = new ByteArrayInputStream(decodedString);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                instruction.setImageBitmap(bitmap);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the review screen and returns true to report that the up navigation was handled.
        finish();
        return true;
    }
}
