/*
 * Runs a timed exam whose questions come from a configuration read out of the folder named in the
 * launching intent. Each question is shown as up to three images (passage, options, instruction)
 * loaded from files in that folder. The question objects inside that configuration are the one
 * store for answers and review marks: radio clicks and the review box write to them, and the
 * question grid, the review table and the restored radio state all read from them. loadQuestion,
 * loadNext and loadPrevious render a question the same way and stay inside the startQue/endQue
 * range that the section chooser sets. A CountDownTimer subclass counts down the exam time and is
 * rebuilt from the saved remainder after each pause. Ending the test or running out of time hands
 * the configuration and the section data to the result screen and finishes this activity.
 */
package com.bm.thetrickcentre;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.thetrickcentre.adapter.GridViewAdapter;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.OnSwipeTouchListener;
import com.bm.thetrickcentre.utils.SocialShare;
import com.bm.thetrickcentre.utils.cryptography.Cryptography;
import com.bm.thetrickcentre.utils.xmlparser.Parser;
import com.bm.thetrickcentre.utils.xmlparser.XmlQuestionModel;
import com.bm.thetrickcentre.utils.xmlparser.XmlValuesModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExamPanelActivity extends AppCompatActivity {

    /**
     * Parsed exam configuration. Its question list holds each question's given answer ("1" to "5"
     * for options A to E; showQuestions treats "0" as not attempted) and its review flag ("1" when
     * marked), so every screen reads and writes answers here.
     */
    XmlValuesModel xmlconfiguration;
    List<XmlValuesModel> myData = null;

    /**
     * img shows the question or passage image, img1 the options image and instruction the
     * instruction image of the current question.
     */
    ImageView img, img1, instruction;
    RadioButton radioA, radioB, radioC, radioD, radioE;
    /**
     * instructioncontainer scrolls the instruction image, containerinner1 the passage and
     * containerinner2 the options. Navigation resets them to the top, and both inner containers
     * carry the swipe listeners.
     */
    ScrollView instructioncontainer, containerinner1, containerinner2;
    LinearLayout container;

    TextView timer;
    /**
     * bottom and top are the two slide-in panels that toggleViews_1 and toggleViews animate.
     */
    private LinearLayout bottom;
    private LinearLayout top;

    /**
     * One-based question labels for the grid dialog, parallel to drawable. showQuestions rebuilds
     * it for the current range only.
     */
    String[] queList;

    /**
     * toggleStatus is true while the top panel is shown and toggleStatus1 while the bottom panel
     * is shown. Each toggle method hides the other panel before showing its own, so at most one of
     * them is true.
     */
    private boolean toggleStatus = false;
    private boolean toggleStatus1 = false;

    /**
     * Section chooser dialog. saveSections builds it once during loadFirstQuestion, and
     * showSections only shows it, so it is null until then.
     */
    Dialog dialog1;

    /**
     * maxQue is the total question count and currentQue the zero-based index on screen. Navigation
     * is bounded by startQue (inclusive) and endQue (exclusive).
     */
    int maxQue = 0;
    int currentQue = 0,startQue=0,endQue=0;

    String testname = "";
    MyCountDownTimer countdowntimer;
    /**
     * Milliseconds left, saved in onPause. Zero means nothing was saved, so onResume starts no
     * timer.
     */
    long lasttime;

    Dialog dialog;
    /**
     * Exam folder ending in "/", so a file name from the configuration can be appended directly.
     */
    String filepath = "";
    /**
     * Total question count parsed from the configuration; it also sizes the review table.
     */
    int l = 0;
    ArrayList<String> sectionofeach = new ArrayList<String>();
    /**
     * Parallel lists built from the configuration's section string: sections holds each name and
     * questionstartindexsection holds its one-based first question number, kept as text.
     */
    ArrayList<String> sections = new ArrayList<String>();
    ArrayList<String> questionstartindexsection = new ArrayList<String>();
    RadioGroup rg;
    ArrayList<String> answers = new ArrayList<String>();
    ArrayList<String> mark = new ArrayList<String>();

    Integer[] paras;
    /**
     * Grid background drawables, one per entry of queList.
     */
    Integer[] drawable;

    CheckBox chkReview;
    int sectionstartindex = 0;
    int sectionendindex;

    /**
     * Exam length in minutes; loadFirstQuestion converts it to milliseconds for the timer.
     */
    int examtime = 0;
    int negmark = 0;
    String[] result;
    String[] review;
    List<File> files;

    /**
     * File names of the previous question's passage and instruction. Navigation compares them with
     * the new question to decide whether to reset scrolling and whether to show the instruction
     * panel.
     */
    String lastpassage = "";
    String lastinstruction = "";
    String examPath;
    String examName;
    String explanationPath;
    int explanationSize;

    /**
     * Binds the views and the listeners, then calls Initialize. Every handler here reads
     * currentQue at click time, so it always acts on the question on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_panel_v1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        // Adding "/" lets file names be appended. java.io.File drops the trailing separator, so
        // for a path "/x/exam1" examName becomes "exam1".
        examPath = i.getStringExtra("examPath") + "/";
        examName = new File(examPath).getName();
        explanationPath = i.getStringExtra("explanationPath");
        explanationSize = i.getIntExtra("explanationSize", 0);


        // Reads the "config" file in the exam folder. On null the activity shows an error and
        // finishes, and the return stops the rest of onCreate from using a null configuration.
        xmlconfiguration = Parser.readConfiguration(examPath + "config", examName);
        if (xmlconfiguration == null) {
            Communicate.showToast(getApplicationContext(), "error");
            finish();
            return;
        }

        container = (LinearLayout) findViewById(R.id.container);

        containerinner1 = (ScrollView) findViewById(R.id.containerinner1);
        containerinner2 = (ScrollView) findViewById(R.id.containerinner2);
        instructioncontainer = (ScrollView) findViewById(R.id.instructioncontainer);

        img = (ImageView) findViewById(R.id.imageView1);
        img1 = (ImageView) findViewById(R.id.imageView2);
        instruction = (ImageView) findViewById(R.id.instruction);

        LinearLayout questions = (LinearLayout) findViewById(R.id.questions);
        LinearLayout sections = (LinearLayout) findViewById(R.id.sections);
        LinearLayout reviewList = (LinearLayout) findViewById(R.id.review);
        LinearLayout endtest = (LinearLayout) findViewById(R.id.endtest);
        chkReview = (CheckBox) findViewById(R.id.chkReview);


        timer = (TextView) findViewById(R.id.time);
        radioA = (RadioButton) findViewById(R.id.radioA);
        radioB = (RadioButton) findViewById(R.id.radioB);
        radioC = (RadioButton) findViewById(R.id.radioC);
        radioD = (RadioButton) findViewById(R.id.radioD);
        radioE = (RadioButton) findViewById(R.id.radioE);


        top = (LinearLayout) findViewById(R.id.top);
        bottom = (LinearLayout) findViewById(R.id.bottom);

        rg = (RadioGroup) findViewById(R.id.radiooptions);

        // Writes the review mark of the question on screen: "1" when ticked, "0" when cleared.
        // showQuestions and reviewQuestions read it back.
        chkReview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (chkReview.isChecked()) {


                    xmlconfiguration.getQuestions().get(currentQue).setReview("1");

                } else {

                    xmlconfiguration.getQuestions().get(currentQue).setReview("0");
                }

            }
        });

        // A swipe right goes to the previous question and a swipe left to the next. A single tap
        // toggles the top panel and a double tap the bottom one. The same handlers sit on
        // containerinner2, so gestures work on either scroll area.
        containerinner1.setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                loadPrevious();
            }

            public void onSwipeLeft() {
                loadNext();
            }

            public void onSwipeBottom() {
            }

            public void onClick() {
                toggleViews();
            }

            public void onDblTap() {
                toggleViews_1();
            }

            // Sends the touch to the inherited gesture detector and returns its result, which
            // decides whether the scroll view still gets the event.
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        });

        containerinner2.setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeTop() {
            }

            public void onSwipeRight() {
                loadPrevious();
            }

            public void onSwipeLeft() {
                loadNext();
            }

            public void onSwipeBottom() {
            }

            public void onClick() {
                toggleViews();
            }

            public void onDblTap() {
                toggleViews_1();
            }

            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        });


        // One listener serves the four bottom-bar buttons and picks the action by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.questions:
                        showQuestions();
                        break;

                    case R.id.sections:
                        showSections();
                        break;

                    case R.id.review:
                        reviewQuestions();
                        break;

                    case R.id.endtest:
                        endTest();
                        break;
                }
            }
        };


        questions.setOnClickListener(onClickListener);
        sections.setOnClickListener(onClickListener);
        reviewList.setOnClickListener(onClickListener);
        endtest.setOnClickListener(onClickListener);

        // Stores "1" to "5" for options A to E on the current question. Because this is a click
        // listener, the setChecked calls that restore a saved answer during navigation do not fire
        // it and do not rewrite the answer.
        View.OnClickListener onClickListener1 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.radioA:
                        xmlconfiguration.getQuestions().get(currentQue).setAnswergiven("1");
                        break;

                    case R.id.radioB:
                        xmlconfiguration.getQuestions().get(currentQue).setAnswergiven("2");
                        break;

                    case R.id.radioC:
                        xmlconfiguration.getQuestions().get(currentQue).setAnswergiven("3");
                        break;

                    case R.id.radioD:
                        xmlconfiguration.getQuestions().get(currentQue).setAnswergiven("4");
                        break;

                    case R.id.radioE:
                        xmlconfiguration.getQuestions().get(currentQue).setAnswergiven("5");
                        break;

                }
            }
        };

        radioA.setOnClickListener(onClickListener1);
        radioB.setOnClickListener(onClickListener1);
        radioC.setOnClickListener(onClickListener1);
        radioD.setOnClickListener(onClickListener1);
        radioE.setOnClickListener(onClickListener1);

        // Must run last: it needs xmlconfiguration loaded and every view above already bound.
        Initialize();
    }

    /**
     * Shows the given text as the action bar title, for example "Q26 - English".
     */
    private void setCurrentQuestion(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * A cancelled CountDownTimer cannot resume, so a new one is built from the saved remainder. On
     * the first resume lasttime is still 0 and nothing is built, since loadFirstQuestion already
     * started the timer. Any exception is swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (lasttime != 0) {
                countdowntimer = new MyCountDownTimer(lasttime, 1000);
                countdowntimer.startCountDown();
            }
        } catch (Exception r) {

        }
    }

    /**
     * Saves the remainder from the latest onTick and stops the timer while the screen is hidden.
     * The outer class can read the inner class's private field directly. Any exception, for
     * example a timer that was never created, is swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            lasttime = countdowntimer.mPauseTimeRemaining;
            countdowntimer.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Reads the totals and the section list from the configuration, sets the navigation range to
     * the whole exam, then loads the first question. If the intent carries no extras, nothing is
     * loaded.
     */
    public void Initialize() {
        Bundle extras = getIntent().getExtras();


        if (extras != null) {


            filepath = examPath;
            testname = examName;
            String[] xmlsections;
            // Integer.parseInt throws NumberFormatException on a non-numeric value. Nothing here
            // catches it, so the configuration must hold plain integers.
            l = Integer.parseInt(xmlconfiguration.getTotalquestion());
            examtime = Integer.parseInt(xmlconfiguration.getExamtime());
            negmark = Integer.parseInt(xmlconfiguration.getNegativemarks());
            // Each comma-separated entry must look like "start-name". For "1-Maths,26-English" the
            // lists become names [Maths, English] and starts ["1", "26"]. An entry with no "-"
            // throws, and a name that itself contains "-" keeps only the part before its second
            // "-".
            xmlsections = xmlconfiguration.getSections().split(",");
            for (int i = 0; i < xmlsections.length; i++) {
                String[] temp = xmlsections[i].split("-");
                sections.add(temp[1]);
                questionstartindexsection.add(temp[0]);
            }
            // The navigation range starts as the whole exam, for example 0 to 40 (exclusive) when
            // there are 40 questions.
            sectionendindex = l;
            startQue = 0;
            endQue = l;
            maxQue = l;
            currentQue = 0;

            // First fill of the grid arrays, with every question marked not attempted.
            // showQuestions recomputes them from the stored answers each time it opens.
            queList = new String[l];
            drawable = new Integer[l];
            for (int i = 0; i < queList.length; i++) {
                queList[i] = "" + (i + 1);
                drawable[i] = R.drawable.roundview_not_attempted;
            }

            loadFirstQuestion();
        }


    }

    //Load first question into screen
    public void loadFirstQuestion() {
        try {

            // Minutes to milliseconds: 30 minutes gives 1,800,000 ms with ticks every second. The
            // product is int arithmetic, so values above 35,791 minutes overflow.
            countdowntimer = new MyCountDownTimer(examtime * 60000, 1000);
            countdowntimer.startCountDown();

            // dialog1 exists only after this call; the Sections button depends on it.
            saveSections();
            setCurrentQuestion("Q" + (currentQue + 1) + " - " + xmlconfiguration.getQuestions().get(0).getSection());

            InputStream inputStream;
            Bitmap bitmap;
            byte[] decodedString;
            Cryptography c = new Cryptography();
            // Cryptography.getImagedata returns the bytes for a file in the exam folder, and
            // BitmapFactory decodes them into the image shown. All three images of question 0 load
            // this way.
            decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(0).getQuestion());
            inputStream = new ByteArrayInputStream(decodedString);
            bitmap = BitmapFactory.decodeStream(inputStream);
            img.setImageBitmap(bitmap);

            decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(0).getOption());
            inputStream = new ByteArrayInputStream(decodedString);
            bitmap = BitmapFactory.decodeStream(inputStream);
            img1.setImageBitmap(bitmap);

            decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(0).getInstruction());
            inputStream = new ByteArrayInputStream(decodedString);
            bitmap = BitmapFactory.decodeStream(inputStream);
            instruction.setImageBitmap(bitmap);

            // Seeds the previous-passage and previous-instruction names, so the first navigation
            // compares against question 0.
            lastinstruction = xmlconfiguration.getQuestions().get(0).getInstruction();
            lastpassage = xmlconfiguration.getQuestions().get(0).getQuestion();

            // Both flags start false, so toggleViews_1 first shows the bottom panel. toggleViews
            // then hides it and shows the top panel, leaving only the top panel visible with
            // toggleStatus true.
            toggleViews_1();
            toggleViews();
        } catch (Exception ex) {
        }

    }

    //Question popup
    private void showQuestions() {
        queList = new String[endQue-startQue];
        drawable = new Integer[endQue-startQue];

        for (int i = 0; i < endQue-startQue; i++) {
            queList[i] = "" + (startQue+(i+1));
            if (startQue+(i)==currentQue){
                drawable[i] = R.drawable.roundview_current;
            }else{
                if (xmlconfiguration.getQuestions().get(startQue+i).getReview().equals("1")){
                    drawable[i] = R.drawable.roundview_review;
                }else{
                    if (xmlconfiguration.getQuestions().get(startQue+i).getAnswergiven().equals("0")){
                        drawable[i] = R.drawable.roundview_not_attempted;
                    }else{
                        drawable[i] = R.drawable.roundview_attempted;
                    }
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        GridView gridView = new GridView(this);

        // Seven columns; GridViewAdapter gets the labels and backgrounds as parallel arrays of
        // equal length.
        gridView.setAdapter(new GridViewAdapter(this, queList, drawable));
        gridView.setNumColumns(7);

        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(10);
        gridView.setGravity(Gravity.CENTER);
        gridView.smoothScrollToPosition(currentQue);

        builder.setView(gridView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        // Declared final so the item listener can dismiss it after jumping.
        final Dialog dialog = builder.create();

        // The grid position is relative to the range, so startQue is added back to get the
        // absolute question index.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {
                loadQuestion(startQue+position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //Questions review popup
    private void reviewQuestions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        WebView wv = new WebView(this);
        String str = "";
        String data = "";
        for (int i = 0; i < l; i++) {
            data += "<tr>";
            data += "<th>Q" + (i + 1) + "</th>";
            if (xmlconfiguration.getQuestions().get(i).getAnswergiven().equals("1")) {
                data += "<th>1</th>";
            } else if (xmlconfiguration.getQuestions().get(i).getAnswergiven().equals("2")) {
                data += "<th>2</th>";
            } else if (xmlconfiguration.getQuestions().get(i).getAnswergiven().equals("3")) {
                data += "<th>3</th>";
            } else if (xmlconfiguration.getQuestions().get(i).getAnswergiven().equals("4")) {
                data += "<th>4</th>";
            } else if (xmlconfiguration.getQuestions().get(i).getAnswergiven().equals("5")) {
                data += "<th>5</th>";
            } else {
                data += "<th>-</th>";
            }
            if (xmlconfiguration.getQuestions().get(i).getReview().equals("1")) {
                data += "<th>\u2714</th>";
            } else {
                data += "<th>-</th>";
            }
            data += "</tr>";
        }
        str = "<table  border='0' align='center' cellspacing='0' cellpadding='5'>"
                + "<tr>"
                + "<th>Question</th>"
                + "<th>Answer</th>"
                + "<th>Review</th></tr>"
                + data + "</table> ";

        // With a null base URL the string is rendered as a plain in-memory HTML page.
        wv.loadDataWithBaseURL(null, str, "text/html", "UTF-8", null);

        builder.setView(wv);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        final Dialog dialog = builder.create();

        dialog.show();
    }

    //Build the section chooser popup
    public void saveSections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // One extra slot for "All", so index i in the loop holds sections.get(i-1).
        RadioButton[] rb = new RadioButton[sections.size() + 1];
        RadioGroup rg1 = new RadioGroup(this);
        rg1.setOrientation(RadioGroup.VERTICAL);
        rg1.setPadding(10, 10, 10, 10);

        rb[0] = new RadioButton(this);
        rb[0].setPadding(10,10,10, 10);
        rb[0].setTextSize(20);
        rg1.addView(rb[0]);
        rb[0].setText("All");
        rb[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RadioButton rb = (RadioButton) arg0;
                loadSectionQuestions(rb.getText().toString());
                // dialog1 is read when the user clicks, and by then the create call at the end of
                // this method has assigned it.
                dialog1.dismiss();
            }

        });

        for (int i = 1; i <= sections.size(); i++) {
            rb[i] = new RadioButton(this);
            rb[i].setPadding(10,10,10, 10);
            rb[i].setTextSize(20);
            rg1.addView(rb[i]);
            rb[i].setText(sections.get(i-1));

            rb[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    RadioButton rb = (RadioButton) arg0;
                    loadSectionQuestions(rb.getText().toString());
                    dialog1.dismiss();
                }

            });
        }

        builder.setView(rg1);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        // Created but not shown here; showSections shows it later.
        dialog1 = builder.create();
    }

    //Load section questions
    private void loadSectionQuestions(String radioText) {
        if (radioText.equalsIgnoreCase("All")) {
            startQue = 0;
            loadQuestion(startQue);
            endQue = maxQue;
        }else{
            int index = sections.indexOf(radioText);
            startQue = Integer.parseInt(questionstartindexsection.get(index))-1;
            // The last section has no next start, so its range runs to the end of the exam.
            if ((index+1)>questionstartindexsection.size()-1){
                endQue = maxQue;
            }else{
                endQue = Integer.parseInt(questionstartindexsection.get(index+1))-1;
            }
            loadQuestion(startQue);
        }
    }

    //Sections popup
    private void showSections() {
        dialog1.show();
    }

    //Question loader
    public void loadQuestion(int pos) {
        currentQue = pos;
        try {
            setCurrentQuestion("Q" + (currentQue + 1) + " - "
                    + xmlconfiguration.getQuestions().get(currentQue).getSection());

            InputStream inputStream;
            Bitmap bitmap;
            byte[] decodedString;
            Cryptography c = new Cryptography();

            // An image name of "default" (any case) means the question has no such image, so the
            // view is cleared rather than left showing the previous question's image.
            if (xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")) {
                img.setImageBitmap(null);
            } else {
                decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getQuestion());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);
                img.setImageBitmap(bitmap);
            }

            if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                img1.setImageBitmap(null);
            } else {
                decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getOption());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);
                img1.setImageBitmap(bitmap);
            }

            if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                instruction.setImageBitmap(null);
            } else {
                decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getInstruction());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);
                instruction.setImageBitmap(bitmap);
            }

            // The passage is scrolled back to the top only when the passage file changes, so
            // consecutive questions that share a passage keep the reader's position. post runs the
            // scroll after the pending layout.
            if (!lastpassage.equals(xmlconfiguration.getQuestions().get(currentQue).getQuestion())) {
                containerinner1.post(new Runnable() {
                    @Override
                    public void run() {
                        containerinner1.smoothScrollTo(0, 0);
                    }
                });
            }

            lastpassage = xmlconfiguration.getQuestions().get(currentQue).getQuestion();

            // With a new instruction file the top panel is shown and scrolled to the top. With the
            // same file as before, or with none, the top panel is hidden if it is showing.
            if (!xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                if (lastinstruction.equals(xmlconfiguration.getQuestions().get(currentQue).getInstruction())) {
                    if (toggleStatus) {
                        toggleViews();
                        toggleStatus = false;
                    }
                } else {
                    if (!toggleStatus) {
                        toggleViews();
                    }
                    instructioncontainer.smoothScrollTo(0, 0);
                }
            } else {
                if (toggleStatus) {
                    toggleViews();
                    toggleStatus = false;
                }
            }

            lastinstruction = xmlconfiguration.getQuestions().get(currentQue).getInstruction();

            // The options container is always scrolled to the top, because every question has its
            // own options.
            containerinner2.post(new Runnable() {
                @Override
                public void run() {
                    containerinner2.smoothScrollTo(0, 0);
                }
            });
            // Restores the saved choice. setChecked does not fire the click listener, so no answer
            // is written back, and an unanswered question gets a cleared group.
            if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("1")) {
                radioA.setChecked(true);
            } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("2")) {
                radioB.setChecked(true);
            } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("3")) {
                radioC.setChecked(true);
            } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("4")) {
                radioD.setChecked(true);
            } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("5")) {
                radioE.setChecked(true);
            } else {
                rg.clearCheck();
            }

            if (xmlconfiguration.getQuestions().get(currentQue).getReview().equals("1")) {
                chkReview.setChecked(true);
            } else {
                chkReview.setChecked(false);
            }
        } catch (Exception ex) {
        }
    }

    //Load next question. Call for swipe left function
    public void loadNext() {
        currentQue++;
        if (currentQue > (endQue - 1)) {
            currentQue--;
            Toast.makeText(getApplicationContext(), "You have reached to the end of test",
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                setCurrentQuestion("Q" + (currentQue + 1) + " - "
                        + xmlconfiguration.getQuestions().get(currentQue).getSection());

                InputStream inputStream;
                Bitmap bitmap;
                byte[] decodedString;
                Cryptography c = new Cryptography();

                if (xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")) {
                    img.setImageBitmap(null);
                } else {
                    decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getQuestion());
                    inputStream = new ByteArrayInputStream(decodedString);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(bitmap);
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                    img1.setImageBitmap(null);
                } else {
                    decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getOption());
                    inputStream = new ByteArrayInputStream(decodedString);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    img1.setImageBitmap(bitmap);
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                    instruction.setImageBitmap(null);
                } else {
                    decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getInstruction());
                    inputStream = new ByteArrayInputStream(decodedString);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    instruction.setImageBitmap(bitmap);
                }

                if (!lastpassage.equals(xmlconfiguration.getQuestions().get(currentQue).getQuestion())) {
                    containerinner1.post(new Runnable() {
                        @Override
                        public void run() {
                            containerinner1.smoothScrollTo(0, 0);
                        }
                    });
                }

                lastpassage = xmlconfiguration.getQuestions().get(currentQue).getQuestion();

                if (!xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                    if (lastinstruction.equals(xmlconfiguration.getQuestions().get(currentQue).getInstruction())) {
                        if (toggleStatus) {
                            toggleViews();
                            toggleStatus = false;
                        }
                    } else {
                        if (!toggleStatus) {
                            toggleViews();
                        }
                        instructioncontainer.smoothScrollTo(0, 0);
                    }
                } else {
                    if (toggleStatus) {
                        toggleViews();
                        toggleStatus = false;
                    }
                }

                lastinstruction = xmlconfiguration.getQuestions().get(currentQue).getInstruction();

                containerinner2.post(new Runnable() {
                    @Override
                    public void run() {
                        containerinner2.smoothScrollTo(0, 0);
                    }
                });

                if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("1")) {
                    radioA.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("2")) {
                    radioB.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("3")) {
                    radioC.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("4")) {
                    radioD.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("5")) {
                    radioE.setChecked(true);
                } else {
                    rg.clearCheck();
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getReview().equals("1")) {
                    chkReview.setChecked(true);
                } else {
                    chkReview.setChecked(false);
                }
            } catch (Exception ex) {
            }
        }
    }

    //Load previous questio. Called for swipe right
    public void loadPrevious() {
        currentQue--;
        if (currentQue < startQue) {
            currentQue++;
            Toast.makeText(getApplicationContext(),
                    "You have reached to the begining of test", Toast.LENGTH_LONG).show();
        } else {
            try {
                setCurrentQuestion("Q" + (currentQue + 1) + " - "
                        + xmlconfiguration.getQuestions().get(currentQue).getSection());

                InputStream inputStream;
                Bitmap bitmap;
                byte[] decodedString;
                Cryptography c = new Cryptography();

                if (xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")) {
                    img.setImageBitmap(null);
                } else {
                    decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getQuestion());
                    inputStream = new ByteArrayInputStream(decodedString);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    img.setImageBitmap(bitmap);
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                    img1.setImageBitmap(null);
                } else {
                    decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getOption());
                    inputStream = new ByteArrayInputStream(decodedString);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    img1.setImageBitmap(bitmap);
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                    instruction.setImageBitmap(null);
                } else {
                    decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getInstruction());
                    inputStream = new ByteArrayInputStream(decodedString);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    instruction.setImageBitmap(bitmap);
                }

                if (!lastpassage.equals(xmlconfiguration.getQuestions().get(currentQue).getQuestion())) {
                    containerinner1.post(new Runnable() {
                        @Override
                        public void run() {
                            containerinner1.smoothScrollTo(0, 0);
                        }
                    });
                }

                lastpassage = xmlconfiguration.getQuestions().get(currentQue).getQuestion();

                if (!xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                    if (lastinstruction.equals(xmlconfiguration.getQuestions().get(currentQue).getInstruction())) {
                        if (toggleStatus) {
                            toggleViews();
                            toggleStatus = false;
                        }
                    } else {
                        if (!toggleStatus) {
                            toggleViews();
                        }
                        instructioncontainer.smoothScrollTo(0, 0);
                    }
                } else {
                    if (toggleStatus) {
                        toggleViews();
                        toggleStatus = false;
                    }
                }
                lastinstruction = xmlconfiguration.getQuestions().get(currentQue).getInstruction();

                containerinner2.post(new Runnable() {
                    @Override
                    public void run() {
                        containerinner2.smoothScrollTo(0, 0);
                    }
                });

                if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("1")) {
                    radioA.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("2")) {
                    radioB.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("3")) {
                    radioC.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("4")) {
                    radioD.setChecked(true);
                } else if (xmlconfiguration.getQuestions().get(currentQue).getAnswergiven().equals("5")) {
                    radioE.setChecked(true);
                } else {
                    rg.clearCheck();
                }

                if (xmlconfiguration.getQuestions().get(currentQue).getReview().equals("1")) {
                    chkReview.setChecked(true);
                } else {
                    chkReview.setChecked(false);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Toggles the bottom panel. Before showing it, the top panel is hidden if it is open, so the
     * two panels never overlap.
     */
    public void toggleViews_1() {
        if (toggleStatus1) {
            hideAnim(bottom);
            // This branch runs only when toggleStatus1 is true, so the expression sets it to
            // false.
            toggleStatus1 = !toggleStatus1 ? true : false;
        } else {
            instructioncontainer.smoothScrollTo(0,0);
            if (toggleStatus) {
                hideAnim(top);
                toggleStatus = !toggleStatus ? true : false;
            }
            showAnim(bottom);
            toggleStatus1 = true;
        }
    }

    /**
     * Toggles the top panel, the mirror of toggleViews_1. When opening, it scrolls the instruction
     * to the top and hides the bottom panel first.
     */
    public void toggleViews() {
        if (toggleStatus) {
            hideAnim(top);
            // This branch runs only when toggleStatus is true, so the expression sets it to false.
            toggleStatus = !toggleStatus ? true : false;
        } else {
            instructioncontainer.smoothScrollTo(0,0);
            if (toggleStatus1) {
                hideAnim(bottom);
                toggleStatus1 = !toggleStatus1 ? true : false;
            }
            showAnim(top);
            toggleStatus = true;
        }
    }

    /**
     * A tap on a question (QuestionFragment) slides the instruction panel in or out.
     */
    public void slidePanel() {
        toggleViews();
    }

    /**
     * Empty listener methods, so anonymous subclasses override only onAnimationEnd.
     */
    public class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Slides the view down by its own height over one second and sets it GONE when the animation
     * ends. A view that has not been laid out has height 0, so it simply vanishes after the
     * second.
     */
    public void hideAnim(View currentView) {
        final View hidingView = currentView;
        TranslateAnimation hide = new TranslateAnimation(0, 0, 0, hidingView.getHeight());
        hide.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                hidingView.setVisibility(View.GONE);
            }
        });
        hide.setDuration(1000);
        hidingView.startAnimation(hide);
    }

    /**
     * Makes the view visible, then slides it up from one height below into place over one second.
     * Fill-after keeps the final transform, which is the resting position.
     */
    public void showAnim(View currentView) {
        currentView.setVisibility(View.VISIBLE);
        TranslateAnimation show = new TranslateAnimation(0, 0, currentView.getHeight(), 0);
        show.setFillAfter(true);
        show.setDuration(1000);
        currentView.startAnimation(show);
    }

    //Test end
    public void endTest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView txt = new TextView(this);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(16f);
        txt.setTextColor(Color.BLACK);
        txt.setText("Are you sure you want to end Test?");
        txt.setGravity(Gravity.CENTER);
        builder.setView(txt);
        builder.setPositiveButton("End Test", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                countdowntimer.cancel();
                proceedToResult();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        final Dialog dialog = builder.create();
        dialog.show();
    }

    //Time expired
    public void timeExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView txt = new TextView(this);
        txt.setPadding(10, 10, 10, 10);
        txt.setTextSize(16f);
        txt.setText("Time expired.Please proceed to view result");
        txt.setGravity(Gravity.CENTER);
        builder.setView(txt);
        builder.setCancelable(false);
        builder.setPositiveButton("View Result", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                proceedToResult();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A non-static inner class, so it can write the outer timer text view, call timeExpired and
     * reach the countdowntimer field. It keeps the latest remaining time so onPause can rebuild
     * the timer.
     */
    public class MyCountDownTimer extends CountDownTimer {
        private long mPauseTimeRemaining;
        private boolean isrunning = false;
        private long starttime;

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
            starttime = startTime;
        }

        /**
         * Shows the full time before the first tick. For 5,400,000 ms, h is 1, m is 90 % 60 = 30
         * and s is 5400 % 60 = 0, so the text reads "1 : 30 : 0", with no zero padding.
         */
        public void startCountDown() {
            isrunning = true;
            timer.setVisibility(View.VISIBLE);
            int h = (int) (starttime / 1000 / 3600);
            int m = (int) ((starttime / (1000 * 60)) % 60);
            int s = (int) ((starttime / 1000) % 60);
            timer.setText(h + " : " + m + " : " + s);
            start();
        }

        /**
         * Hides the clock and shows the time-expired dialog.
         */
        @Override
        public void onFinish() {
            timer.setVisibility(View.INVISIBLE);
            isrunning = false;
            countdowntimer.cancel();
            timeExpired();
        }

        /**
         * Saves the remainder for onPause and shows it in the same h : m : s form as
         * startCountDown.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mPauseTimeRemaining = millisUntilFinished;
            int h = (int) (millisUntilFinished / 1000 / 3600);
            int m = (int) ((millisUntilFinished / (1000 * 60)) % 60);
            int s = (int) ((millisUntilFinished / 1000) % 60);
            timer.setText(h + " : " + m + " : " + s);
        }

        public boolean isRunning() {
            return isrunning;
        }
    }

    /**
     * Opens the result screen with the institute extras copied from the launching intent (defaults
     * 0 and false), the exam paths, the section names and one-based start numbers, and the
     * configuration holding the answers. The start numbers are parsed to Integers here, so each
     * must be numeric. The configuration goes in as an extra, so its type must be Parcelable or
     * Serializable.
     */
    public void proceedToResult() {

        Intent intent = new Intent(this, ExamResultActivity.class);
        intent.putExtra("bookInstituteId", getIntent().getIntExtra("bookInstituteId", 0));
        intent.putExtra("isInstituteConducted", getIntent().getBooleanExtra("isInstituteConducted", false));
        intent.putExtra("examPath", examPath);
        intent.putExtra("examName", examName);
        intent.putExtra("explanationPath", explanationPath);
        intent.putExtra("explanationSize", explanationSize);
        intent.putExtra("sectionNames", sections);
        ArrayList<Integer> temp = new ArrayList<Integer>();
        for (String index : questionstartindexsection) {
            temp.add(Integer.parseInt(index));
        }
        intent.putExtra("sectionIndexes", temp);
        intent.putExtra("xmlConfiguration", xmlconfiguration);
        startActivity(intent);
        // The test is over: back from the result leaves it rather than resuming its timer and answers.
        finish();

    }

    /**
     * Back does not leave at once; it asks first through goUp.
     */
    @Override
    public void onBackPressed() {
        goUp();
    }

    /**
     * Confirmation before leaving the exam. "Yes" finishes without opening the result screen. The
     * dialog is not cancelable, so one of its two buttons must be chosen.
     */
    private void goUp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Do you want to exit?");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true for the items handled here and the superclass result for any other item. The
     * instruction item toggles the top panel and the more item the bottom one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean close = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                goUp();
                break;

            case R.id.action_share:
                shareQuestion();
                break;

            case R.id.action_instruction:
                toggleViews();
                break;

            case R.id.action_more:
                toggleViews_1();
                break;

            default:
                close = super.onOptionsItemSelected(item);
                break;
        }
        return close;
    }

    //Share question
    public void shareQuestion() {

        if (SocialShare.checkSharedPreference(this)) {
            try {
                Bitmap bitmap;
                ArrayList<Uri> files = new ArrayList<Uri>();
                Uri uri;
                File file;

                View questionContainer = findViewById(R.id.imgcontainerinner1);
                int width = questionContainer.getWidth();
                if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                    bitmap = SocialShare.mergeImage(SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.tesnamecontainerinner)), width), SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner1)), width));
                    if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                        bitmap = SocialShare.mergeImage(bitmap, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    } else {
                        bitmap = SocialShare.mergeImage(bitmap, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner2)), width));
                        bitmap = SocialShare.mergeImage(bitmap, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    }
                } else {
                    bitmap = SocialShare.mergeImage(SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.tesnamecontainerinner)), width), SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.instructioncontainerinner)), width));
                    bitmap = SocialShare.mergeImage(bitmap, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner1)), width));
                    if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                        bitmap = SocialShare.mergeImage(bitmap, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    } else {
                        bitmap = SocialShare.mergeImage(bitmap, SocialShare.scaleBitmap(SocialShare.getBitmapFromView(findViewById(R.id.imgcontainerinner2)), width));
                        bitmap = SocialShare.mergeImage(bitmap, SocialShare.scaleBitmap(SocialShare.getBitmapFromViewAsItIs(findViewById(R.id.suggestioncontainerinner)), width));
                    }
                }

                // The file is named from the current time, shared as a file Uri through
                // ACTION_SEND_MULTIPLE with the test name as subject. Any exception while building
                // or sending is swallowed.
                file = new File(SocialShare.saveImageForShare(bitmap, System.currentTimeMillis()));
                uri = Uri.fromFile(file);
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
            } catch (Exception ex) {
            }
            // This call sits outside the try, so it runs whether or not sharing succeeded.
            loadQuestionAfterShare(currentQue);
        } else {
            Toast.makeText(this, "You can share only 100 questions per day..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads only the three images of question pos. It leaves the title, the panels, the scroll
     * positions and the radio state as they are. Each view is cleared first, so a failed load
     * leaves it empty rather than showing the old bitmap, and any exception is swallowed.
     */
    public void loadQuestionAfterShare(int pos) {
        currentQue = pos;
        try {
            InputStream inputStream;
            Bitmap bitmap;
            byte[] decodedString;
            Cryptography c = new Cryptography();

            img.setImageBitmap(null);
            if (xmlconfiguration.getQuestions().get(currentQue).getQuestion().equalsIgnoreCase("default")) {
                img.setImageBitmap(null);
            } else {
                decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getQuestion());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);
                img.setImageBitmap(bitmap);
            }
            img1.setImageBitmap(null);
            if (xmlconfiguration.getQuestions().get(currentQue).getOption().equalsIgnoreCase("default")) {
                img1.setImageBitmap(null);
            } else {
                decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getOption());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);
                img1.setImageBitmap(bitmap);
            }
            instruction.setImageBitmap(null);
            if (xmlconfiguration.getQuestions().get(currentQue).getInstruction().equalsIgnoreCase("default")) {
                instruction.setImageBitmap(null);
            } else {
                decodedString = c.getImagedata(filepath + xmlconfiguration.getQuestions().get(currentQue).getInstruction());
                inputStream = new ByteArrayInputStream(decodedString);
                bitmap = BitmapFactory.decodeStream(inputStream);
                instruction.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
        }
    }
}
