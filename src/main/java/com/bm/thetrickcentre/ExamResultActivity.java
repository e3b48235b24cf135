/*
 * Scores a finished exam from the question list carried in the launching intent and shows section
 * and total marks in a WebView, or only a notice when the exam is institute conducted. It then
 * posts the result to the server and shows the rank that comes back. onCreate reads the extras,
 * sets up the explanation buttons and sizes the per-section arrays, then calls prepareResult.
 * prepareResult fills those arrays, renders the HTML and makes the web call whose reply arrives in
 * processResponse. The explanation download runs through downloadFile, and its callbacks swap the
 * Download button for Show or report a failure.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.DownloadWebService;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.GetFileFromServer;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.bm.thetrickcentre.utils.xmlparser.XmlValuesModel;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ExamResultActivity extends AppCompatActivity implements IWebService, DownloadWebService {

    /**
     * explanationPath and examName must be non-null, because onCreate calls trim and split on them
     * without checks.
     */
    String examPath, explanationPath, examName;
    int explanationSize, bookInstituteId;
    /**
     * Holds the 1-based number of the first question in each section, in ascending order. A
     * section ends where the next one starts, and the last section runs to the configured total
     * question count.
     */
    ArrayList<Integer> sectionIndexes;
    /**
     * These three parallel arrays hold one "0.00"-formatted string per section. onCreate sizes
     * them before prepareResult fills them in section order.
     */
    String[] sectionObtained;
    String[] sectionOutof;
    String[] sectionNegative;
    ArrayList<String> sectionNames;
    Button btnDownload, btnShow;
    WebView webView;
    TextView rank;
    XmlValuesModel xmlConfiguration;
    /**
     * When this is true, the buttons and the rank are hidden and the score table is replaced by a
     * notice. The result is still submitted with the flag set to "1".
     */
    boolean isInstituteConducted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent i = getIntent();
        examPath = i.getStringExtra("examPath");
        examName = i.getStringExtra("examName");
        explanationPath = i.getStringExtra("explanationPath");
        explanationSize = i.getIntExtra("explanationSize", 0);
        bookInstituteId = i.getIntExtra("bookInstituteId", 0);
        // These are unchecked casts. sectionIndexes must be present, because its size sets the
        // section arrays further down.
        sectionIndexes = (ArrayList<Integer>) i.getSerializableExtra("sectionIndexes");
        sectionNames = (ArrayList<String>) i.getSerializableExtra("sectionNames");
        xmlConfiguration = (XmlValuesModel) i.getSerializableExtra("xmlConfiguration");
        isInstituteConducted = i.getBooleanExtra("isInstituteConducted", false);


        LayoutInflater inflator = LayoutInflater.from(this);

        View v = inflator.inflate(R.layout.view_title, null);

        // Get the textview
        TextView textView = (TextView) v.findViewById(R.id.title);
        // examName is expected as id_name: the part after the first underscore is the title, and
        // the part before it is sent as test_id. A name with no underscore throws
        // ArrayIndexOutOfBoundsException here.
        textView.setText(getTitle() + " - " + examName.split("_")[1]);

        getSupportActionBar().setCustomView(v);

        // btnDownload and btnShow are only looked up for non-institute exams, so they stay null
        // otherwise.
        if (!isInstituteConducted) {
            btnDownload = (Button) findViewById(R.id.button_download);
            btnShow = (Button) findViewById(R.id.button_show);
            // An empty explanationPath means there is nothing to download. The Download button is
            // relabelled "View Answers" and opens the explanation screen directly.
            if (explanationPath.trim().equals("")) {
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setText("View Answers");
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showExplanation();
                    }
                });
            } else {

                // A config file under examPath/_explanation is taken to mean the explanation is
                // already on disk, so Show is offered instead of Download.
                File file = new File(examPath + "/" + "_explanation" + "/" + "config");

                if (file.exists()) {
                    btnShow.setVisibility(View.VISIBLE);
                    btnShow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showExplanation();
                        }
                    });
                } else {
                    btnDownload.setVisibility(View.VISIBLE);
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadFile();
                        }
                    });

                }

            }
        }
        // The arrays must exist before prepareResult writes to them by section index.
        sectionObtained = new String[sectionIndexes.size()];
        sectionOutof = new String[sectionIndexes.size()];
        sectionNegative = new String[sectionIndexes.size()];
        webView = (WebView) findViewById(R.id.webView1);
        rank = (TextView) findViewById(R.id.rank);
if(isInstituteConducted)
{
    rank.setVisibility(View.GONE);
}
        // This call must come after rank is looked up, because prepareResult writes the
        // placeholder text into it.
        prepareResult();

    }

    private void showExplanation() {
        Intent intent = new Intent(this, ExamExplanationActivity.class);
        intent.putExtra("bookInstituteId", bookInstituteId);
        intent.putExtra("xmlConfiguration", xmlConfiguration);
        intent.putExtra("examPath", examPath);
        startActivity(intent);
    }


    /**
     * Returns the largest parsed value, for example "1,3,2" gives 3.0. arr must be non-empty, and
     * a non-numeric entry throws NumberFormatException.
     */
    private double getMax(String[] arr) {
        double max = Double.parseDouble(arr[0]);
        for (int i = 1; i < arr.length; i++) {
            if (Double.parseDouble(arr[i]) > max) {
                max = Double.parseDouble(arr[i]);
            }
        }
        return max;
    }

    /**
     * Sums the parsed values, for example "1,2" gives 3.0; an empty array gives 0.
     */
    private double getArraySum(String[] arr) {
        double total = 0;
        for (int i = 0; i < arr.length; i++) {
            total += Double.parseDouble(arr[i]);
        }
        return total;
    }

    /**
     * Returns true when the lengths match and every element of First occurs somewhere in Second,
     * so order is ignored and {"1","3"} matches {"3","1"}. A length mismatch or two empty arrays
     * give false.
     */
    private boolean checkArraysForEquality(String[] First, String[] Second) {
        boolean isEqual = false;
        if (First.length == Second.length) {
            for (int i = 0; i < First.length; i++) {
                // The flag is reset for each element, so a match found for an earlier element
                // cannot carry over.
                isEqual = false;
                for (int j = 0; j < Second.length; j++) {
                    if (First[i].equals(Second[j])) {
                        isEqual = true;
                    }
                }
                if (!isEqual) {
                    return isEqual;
                }
            }

        }
        return isEqual;
    }

    /**
     * If any chosen option is missing from answer, the score is zero. Otherwise it adds mark[i]
     * for each answer option that was chosen, so mark is indexed by answer position. Example:
     * answer {1,2,4}, mark {1,1,2}, given {1,4} gives 1+2=3, while given {1,3} gives 0.
     */
    private double calculateMark(String[] answer, String[] answergiven, String[] mark) {
        double markObtained = 0;
        boolean isContains = false;
        for (int j = 0; j < answergiven.length; j++) {
            isContains = false;
            for (int i = 0; i < answer.length; i++) {
                if (answer[i].equals(answergiven[j])) {
                    isContains = true;
                    break;
                }
            }if (!isContains)
            {
                break;
            }
        }

        if (isContains) {
            for (int i = 0; i < answer.length; i++) {
                for (int j = 0; j < answergiven.length; j++) {
                    if (answer[i].equals(answergiven[j])) {
                        markObtained = markObtained + Double.parseDouble(mark[i]);
                    }
                }
            }
        }
        return markObtained;
    }

    /**
     * The full total comes from all questions, while obtained marks come only from the questions
     * inside the sections.
     */
    public void prepareResult() {
        int end;
        double mark_total = 0;
        float mark_obtained = 0;
        // This is the percentage of the wrong-answer marks deducted from each section. A
        // non-integer value throws NumberFormatException.
        int negpercent = Integer.parseInt(xmlConfiguration.getNegativemarks().toString());
        int i, j;
        ArrayList<String> answersGiven = new ArrayList<>();
        // A multi-answer question (answer contains a comma) counts the sum of its marks, while a
        // single-answer question with several marks counts only its highest. For example, marks
        // "1,2" give 3 for multi-answer and 2 for single-answer.
        for (i = 0; i < xmlConfiguration.getQuestions().size(); i++) {
            try {

                // The raw answer strings are kept in question order and sent to the server as a
                // JSON array.
                answersGiven.add(xmlConfiguration.getQuestions().get(i).getAnswergiven());

                if (xmlConfiguration.getQuestions().get(i).getAnswer().contains(",")) {
                    if (xmlConfiguration.getQuestions().get(i).getMark().contains(",")) {
                        mark_total += getArraySum(xmlConfiguration.getQuestions().get(i).getMark().split(","));
                    } else {
                        mark_total += Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());
                    }
                } else {
                    if (xmlConfiguration.getQuestions().get(i).getMark().contains(",")) {
                        mark_total += getMax(xmlConfiguration.getQuestions().get(i).getMark().split(","));
                    } else {
                        mark_total += Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());
                    }
                }

            } catch (Exception e) {
                // A question whose marks cannot be read adds 1 to the total instead of aborting.
                mark_total = mark_total + 1;
            }
        }

        // A dot separator whatever the locale, so the formatted marks parse back with parseFloat.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // start is 0-based. For example, with sectionIndexes [1,11,21] and 30 questions, the
        // sections cover indexes 0-9, 10-19 and 20-29.
        for (j = 0; j < sectionIndexes.size(); j++) {
            int start = sectionIndexes.get(j) - 1;
            end = Integer.parseInt(xmlConfiguration.getTotalquestion());
            double secobt = 0, secneg = 0, sectotal = 0;
            if (j != sectionIndexes.size() - 1) {
                end = sectionIndexes.get(j + 1) - 1;
            }
            // sectotal follows the same rules as mark_total but has no exception fallback, so an
            // unreadable mark here throws out of prepareResult.
            for (i = start; i < end; i++) {
                if (xmlConfiguration.getQuestions().get(i).getAnswer().contains(",")) {
                    if (xmlConfiguration.getQuestions().get(i).getMark().contains(",")) {
                        sectotal = sectotal + getArraySum(xmlConfiguration.getQuestions().get(i).getMark().split(","));
                    } else {
                        sectotal = sectotal + Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());
                    }
                } else {
                    if (xmlConfiguration.getQuestions().get(i).getMark().contains(",")) {
                        sectotal = sectotal + getMax(xmlConfiguration.getQuestions().get(i).getMark().split(","));
                    } else {
                        sectotal = sectotal + Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());
                    }

                }

                // "0" marks an unanswered question: it counts toward sectotal but adds to neither
                // the obtained nor the negative total.
                if (!xmlConfiguration.getQuestions().get(i).getAnswergiven().equals("0")) {

                    if (xmlConfiguration.getQuestions().get(i).getAnswer().contains(",")) {
                        // Multi-answer with per-option marks gives partial credit through
                        // calculateMark and never adds to the negative total.
                        if (xmlConfiguration.getQuestions().get(i).getMark().contains(",")) {
                            String answer[] = xmlConfiguration.getQuestions().get(i).getAnswer().split(",");
                            String answergiven[] = xmlConfiguration.getQuestions().get(i).getAnswergiven().split(",");
                            String mark[] = xmlConfiguration.getQuestions().get(i).getMark().split(",");
                            secobt += calculateMark(answer, answergiven, mark);

                        } else {
                            String[] answer = xmlConfiguration.getQuestions().get(i).getAnswer().split(",");
                            String[] answer_given = xmlConfiguration.getQuestions().get(i).getAnswergiven().split(",");

                            // Multi-answer with a single mark is all or nothing: the full mark
                            // goes to obtained on a set match and to negative otherwise.
                            if (checkArraysForEquality(answer, answer_given)) {
                                secobt = secobt + Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());
                            } else {
                                secneg = secneg + Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());
                            }

                        }

                    } else {
                        // The chosen option is a 1-based index into the mark list, so every option
                        // carries its own score and nothing counts as negative. For example, marks
                        // "0,2,1" with answer "2" give 2.
                        if (xmlConfiguration.getQuestions().get(i).getMark().contains(",")) {
                            String mark[] = xmlConfiguration.getQuestions().get(i).getMark().split(",");
                            int correct_ans = Integer.parseInt(xmlConfiguration.getQuestions().get(i).getAnswergiven());
                            secobt = secobt + Double.parseDouble(mark[correct_ans - 1]);
                        } else {
                            if (xmlConfiguration.getQuestions().get(i).getAnswergiven().equals(xmlConfiguration.getQuestions().get(i).getAnswer())) {
                                secobt = secobt + Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());

                            } else {
                                secneg = secneg + Double.parseDouble(xmlConfiguration.getQuestions().get(i).getMark());

                            }
                        }
                    }
                }
            }
            // These values are formatted with df and parsed back with parseFloat further down.
            sectionObtained[j] = "" + df.format(secobt);
            sectionOutof[j] = "" + df.format(sectotal);
            sectionNegative[j] = "" + df.format(secneg);
        }
        // The deduction is made per section as obtained minus negative × percent / 100. For
        // example, 10 obtained, 4 negative and 25% give 9.00.
        if (negpercent > 0) {
            for (j = 0; j < sectionIndexes.size(); j++) {
                sectionObtained[j] = "" + df.format(Float.parseFloat(sectionObtained[j]) - Float.parseFloat(sectionNegative[j]) * negpercent / 100);
            }
        }
        for (j = 0; j < sectionIndexes.size(); j++) {
            // mark_obtained is a float and is later concatenated as is, so it appears as, for
            // example, "9.0" rather than in df format.
            mark_obtained += Float.parseFloat(df.format(Float.parseFloat(sectionObtained[j])));
        }
        if (!isInstituteConducted) {
            // The page has one table row per section and a final TOTAL row.
            String mydata = "<html><head> <style> *{font-size:18px;} table{border-collapse:collapse;width:100%} table td,th{border:1px solid #CCC;background-color: #f9f2f4;color: #c7254e;} table td{text-align:center} table td.align{text-align:left} </style> </head><body>";
            mydata += "<b>" + examName.split("_")[1] + "</b><br><br>";
            mydata += negpercent + "% negative marking";
            mydata += "<br><br>";
            String temp = "";
            for (i = 0; i < sectionIndexes.size(); i++) {

                temp += "<tr>";
                temp += "<td class='align'><b>" + sectionNames.get(i) + "</b></br>" + sectionObtained[i] + " out of " + sectionOutof[i] + "</td>";
                temp += "</tr>";

            }
            temp += "<tr>";
            temp += "<td class='align'><b>TOTAL</b></br>" + mark_obtained + " out of " + mark_total + "</td>";
            temp += "</tr>";
            mydata = mydata + "<table  border='0' align='center' cellspacing='0' cellpadding='5'>" + "<tr>" + "<th>Section</th>" + "</tr>" + temp + "</table> ";
            mydata += "</body></html>";
            webView.loadDataWithBaseURL(null, mydata, "text/html", "UTF-8", null);
        }else
        {
            String mydata = "<html><head> <style> *{font-size:18px;} table{border-collapse:collapse;width:100%} table td,th{border:1px solid #CCC;background-color: #f9f2f4;color: #c7254e;} table td{text-align:center} table td.align{text-align:left} </style> </head><body>";
            // Institute-conducted exams show only this notice, although the marks were still
            // computed for submission.
            mydata += "<b>Result will be declared by Institute. Please contact your Institute.";
            mydata += "</body></html>";
            webView.loadDataWithBaseURL(null, mydata, "text/html", "UTF-8", null);
        }

        // The result is submitted for both kinds of exam.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("test_id", examName.split("_")[0]);
        params.put("marks_obtained", "" + mark_obtained);
        params.put("marks_outOff", "" + mark_total);
        String strSectionNames = "", strSectionObtained = "", strSectionOutof = "";
        for (i = 0; i < sectionIndexes.size(); i++) {

            // The three values build parallel comma-separated lists in section order.
            strSectionNames += sectionNames.get(i) + ",";
            strSectionObtained += sectionObtained[i] + ",";
            strSectionOutof += sectionOutof[i] + ",";


        }
        params.put("section_names", Communicate.removeLastChar(strSectionNames));
        params.put("section_obtained", Communicate.removeLastChar(strSectionObtained));
        params.put("section_outOff", Communicate.removeLastChar(strSectionOutof));
        params.put("negative_marking", "" + negpercent);
        params.put("isInstituteConducted", isInstituteConducted ? "1" : "0");
        Gson gson = new Gson();
        params.put("answerGiven", gson.toJson(answersGiven));
        Log.e("TEST", "prepareResult: " + params);
        HashMap<String, String> headers = new HashMap<>();
        // The stored apiKey is sent as the Authorization header, together with the device id.
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");
        // This placeholder stays until processResponse replaces it, including when the call fails.
        rank.setText("Retrieving your Rank...Please wait...");
        // The "myResults" tag is passed back as requestFor, but processResponse does not look at
        // it or at the status code.
        WebService.makeWebServiceCall(this, AppController.EXAM_URL + "myResults", headers, params, "myResults");
    }

    /**
     * Expects a JSON reply with "error" false and a "data" value read as a string and parsed
     * again. It parses on a new thread and updates rank through runOnUiThread because views must
     * be touched on the UI thread. Any failure is ignored silently and leaves the placeholder
     * text.
     */
    @Override
    public void processResponse(final String response, int mStatusCode, String requestFor) {


        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        final JSONObject obj1 = new JSONObject(obj.getString("data"));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rank.setText("Your RANK - " + obj1.getInt("rank") + " among " + obj1.getInt("rankOutOff") + " Students.");
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        // An exception thrown here after the UI update was posted is caught by the
                        // outer handler, so the rank text is still set.
                        Log.i("CAREERSARTHII", obj1.getInt("rank") + " > " + obj1.getInt("rankOutOff"));
                    }
                } catch (Exception ignored) {

                }
            }
        };
        new Thread(runnable).start();
    }


    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // AppController.isAuthorized handles the error based on the status code alone, and the
        // rank text keeps its placeholder.
        AppController.isAuthorized(this, mStatusCode);
    }

    /**
     * destinationPath is not used. This callback is only reached from downloadFile, which the
     * Download button offers only when both buttons have been looked up.
     */
    @Override
    public void downloadComplete(String destinationPath) {
        btnDownload.setVisibility(View.GONE);
        btnShow.setVisibility(View.VISIBLE);
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExplanation();
            }
        });
    }

    @Override
    public void downloadFailed() {
        // The buttons are left unchanged, so the user can press Download again.
        Communicate.showToast(this, "Downloading failed...");
    }

    public void downloadFile() {
        // The last constructor argument is the same examPath/_explanation directory whose config
        // file onCreate checks. explanationPath is passed to execute.
        new GetFileFromServer(this, this, explanationSize, AppController.STORAGE_URI + "/" + AppController.EXAM_DIRECTORY + "/_archeive.zip", examPath + "/" + "_explanation").execute(explanationPath);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow just closes this screen.
        finish();
        return true;
    }
}
