/*
 * Shows one test result passed in as the serializable intent extra "item": header text views, a
 * bar chart of marks per section, and the user's rank fetched from the server. onCreate reads the
 * Result first because buildSectionsChart and getRank both depend on it. The rank request goes
 * through WebService with this activity as the IWebService callback, so the reply lands in
 * processResponse, which parses it on a new thread and posts the text to the UI thread. The three
 * section arrays are kept as fields so that onValueSelected can look up a tapped bar by its x
 * index.
 */
package com.bm.thetrickcentre;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.Result;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResultDetailsActivity extends AppCompatActivity implements OnChartValueSelectedListener, IWebService {
    /**
     * Set once in onCreate from the launching intent; the text views, the section chart and the
     * rank request all read it.
     */
    Result result;
    BarChart sectionsChart;

    public TextView heading;
    public TextView time;
    public TextView marks;
    public TextView marks_outoff;
    public TextView negativeMark;
    public TextView rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getTitle());
        getSupportActionBar().setCustomView(v);

        result = (Result) getIntent().getSerializableExtra("item");

        heading = (TextView) findViewById(R.id.heading);
        time = (TextView) findViewById(R.id.time);
        marks = (TextView) findViewById(R.id.marks);
        negativeMark = (TextView) findViewById(R.id.negative_mark);
        rank = (TextView) findViewById(R.id.rank);
        marks_outoff = (TextView) findViewById(R.id.marks_outoff);

        sectionsChart = (BarChart) findViewById(R.id.sections_chart);

        time.setText(result.getDate());
        heading.setText(result.getContentName());
        marks.setText(String.valueOf(result.getMarksObtained()));
        // The total is shown as a separate suffix, so a result of 45 out of 60 reads "45" in marks
        // and "/60" beside it.
        marks_outoff.setText("/" + String.valueOf(result.getMarksOutOff()));
        // The negative-marking value is shown with a percent sign appended, so 25 reads "25%
        // negative".
        negativeMark.setText(result.getNegativeMarking() + "% negative");

        buildRankChart();
        buildSectionsChart();

        getRank();
    }

    /**
     * Sends the stored mobile number with the result's test and content ids, plus the auth and
     * device headers, under the tag "getMyRank". The placeholder text set below stays until a good
     * reply replaces it.
     */
    private void getRank() {
        // Prepare Get Rank
        Map<String, String> params = new HashMap<>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("test_id", String.valueOf(result.getTestId()));
        params.put("id", String.valueOf(result.getContentId()));

        Log.e("TEST", "prepareResult: " + params);

        // Add Header
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", SharedPref.getValueFromSharedPreference(this, "apiKey"));
        headers.put("Deviceid", Utility.getDeviceId(this));
        headers.put("Devicetype", "MOBILE");

        // Send Request
        rank.setText("Retrieving your Rank...Please wait...");
        WebService.makeWebServiceCall(this, AppController.EXAM_URL + "getMyRank", headers, params, "getMyRank");
    }

    @Override
    public void processResponse(final String response, int mStatusCode, final String requestFor) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("error")) {
                        final JSONObject obj1 = new JSONObject(obj.getString("data"));

                        // TextView changes have to happen on the UI thread, not on the worker
                        // thread started below.
                        ResultDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    rank.setText("Your RANK - " + obj1.getInt("rank") + " among " + obj1.getInt("rankOutOff") + " Students.");
                                } catch (Exception e) {
                                }

                            }
                        });
                        Log.i("CAREERSARTHII", obj1.getInt("rank") + " > "+obj1.getInt("rankOutOff") );
                    }
                } catch (Exception e) {
                }
            }
        };
        // Parsing runs off the calling thread, and only the text update is posted back to the UI.
        new Thread(runnable).start();

    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // An error reply only passes its status code to AppController.isAuthorized, and the rank
        // text keeps its waiting message.
        AppController.isAuthorized(this, mStatusCode);
    }


    /**
     * Builds a pie data set with no entries and the two labels "Your Ranking" and "Total
     * Attempts". It takes slice colors from material_colors and uses black 11-point value text
     * through MyValueFormatter.
     */
    private void buildRankChart() {

        ArrayList<com.github.mikephil.charting.data.Entry> valsComp1 = new ArrayList<com.github.mikephil.charting.data.Entry>();

        PieDataSet c1 = new PieDataSet(valsComp1, "");
        c1.setSliceSpace(3f);
        c1.setSelectionShift(5f);
        c1.setColors(getResources().getIntArray(R.array.material_colors));

        ArrayList<String> BarEntryLabels = new ArrayList<String>();
        BarEntryLabels.add("Your Ranking");
        BarEntryLabels.add("Total Attempts");

        PieData data = new PieData(BarEntryLabels, c1);
        data.setValueFormatter(new MyValueFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
    }

    /**
     * Parallel arrays split from comma-separated strings in Result, where index i in each
     * describes the same section.
     */
    String[] sectionNames;
    String[] sectionObtained;
    String[] sectionOutOff;

    /**
     * Each section becomes a bar at x index i, with its height parsed from sectionObtained[i];
     * sectionOutOff is read only for the toast. Example: names "Maths,English" and obtained
     * "12,8.5" give a bar of 12 at x 0 and a bar of 8.5 at x 1. sectionObtained needs at least as
     * many items as sectionNames, and each must parse as a float, or the exception escapes
     * onCreate.
     */
    private void buildSectionsChart() {
        sectionNames = result.getSectionNames().split(",");
        sectionObtained = result.getSectionObtained().split(",");
        sectionOutOff = result.getSectionOutOff().split(",");

        // An empty string clears the chart's description text.
        sectionsChart.setDescription("");

        ArrayList<BarEntry> BARENTRY = new ArrayList<>();
        ArrayList<String> BarEntryLabels = new ArrayList<>();

        for (int i = 0; i < sectionNames.length; i++) {
            BARENTRY.add(new BarEntry(Float.parseFloat(sectionObtained[i]), i));

            BarEntryLabels.add(sectionNames[i]);
        }

        BarDataSet Bardataset = new BarDataSet(BARENTRY, "Sections");

        BarData BARDATA = new BarData(BarEntryLabels, Bardataset);

        Bardataset.setColors(getResources().getIntArray(R.array.material_colors));

        sectionsChart.setData(BARDATA);
        // Taps on bars are reported to onValueSelected below.
        sectionsChart.setOnChartValueSelectedListener(this);
        sectionsChart.animateY(1400);

    }


    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (e == null)
            return;
        else {
            try {
                BarEntry b = (BarEntry) e;
                Communicate.showToast(getApplicationContext(), sectionNames[b.getXIndex()] + " " + sectionObtained[b.getXIndex()] + "/" + sectionOutOff[b.getXIndex()]);
            } catch (Exception e1) {
            }
        }

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
