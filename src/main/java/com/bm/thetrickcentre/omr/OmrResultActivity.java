/*
 * Shows one exam's result, passed in the launching Intent under "data": the name and marks as
 * text, a pie chart of marks obtained per section, and a list of sections with their obtained and
 * total marks. Per-section data arrives as '@'-separated strings that are split and matched by
 * index, so the n-th part of each string belongs to the n-th section. Tapping a pie slice uses
 * that slice's index to pick the section's correct, wrong and not-attempted counts, draws them as
 * a three-bar chart and scrolls it into view. Clearing the selection hides that card again. Each
 * build clears its field lists before refilling them.
 */
package com.bm.thetrickcentre.omr;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.adapter.OmrSectionAdapter;
import com.bm.thetrickcentre.model.OmrResults;
import com.bm.thetrickcentre.model.OmrSections;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class OmrResultActivity extends AppCompatActivity {
    TextView marksobtainTextview, totalMarksTextView;
    PieChart pieChart;
    BarChart sectionsChart;
    CardView examCard, sectionCard, examnameContainer, examnameCard;
    ScrollView scrollView;
    RecyclerView recyclerView;
    TextView section, exam;
    OmrSectionAdapter adapter;
    /**
     * Pie slice values, one per section, with the section index as the x index; xVals holds the
     * matching section names at the same positions.
     */
    ArrayList<Entry> yvalues;
    ArrayList<String> xVals;
    /**
     * The three counts for the tapped section, rebuilt on each tap and handed to
     * buildSectionsChart.
     */
    ArrayList<String> values;
    /**
     * Bar entries and labels for the section chart, kept as fields and cleared on each rebuild so
     * repeated taps do not stack bars.
     */
    ArrayList<BarEntry> BARENTRY = new ArrayList<>();
    ArrayList<String> BarEntryLabels = new ArrayList<>();
    List<OmrSections> list;
    OmrResults examResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_omr);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Results");
        // Needs an extra named "data" holding a serialized OmrResults; if the Intent has no
        // extras, getExtras() returns null and this line throws.
        examResults = (OmrResults) getIntent().getExtras().getSerializable("data");
        marksobtainTextview = (TextView) findViewById(R.id.marksobtain);
        totalMarksTextView = (TextView) findViewById(R.id.totalmarks);
        examnameContainer = (CardView) findViewById(R.id.cardexamName);
        exam = (TextView) findViewById(R.id.examname);
        // setTransitionName exists only from API 21, so the shared-element name "container" is set
        // only there; the text views are filled the same way on both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            examnameContainer.setTransitionName("container");
            exam.setText("" + examResults.getExamName());
            marksobtainTextview.setText("" + examResults.getMarksObtain());
            totalMarksTextView.setText("" + examResults.getTotalMarks());
        } else {
            exam.setText("" + examResults.getExamName());
            marksobtainTextview.setText("" + examResults.getMarksObtain());
            totalMarksTextView.setText("" + examResults.getTotalMarks());
        }
        examCard = (CardView) findViewById(R.id.cardResult);
        sectionCard = (CardView) findViewById(R.id.cardsection);
        examnameCard = (CardView) findViewById(R.id.cardexamName);
        // The result card, section card and both charts start hidden; addDataToPieChart shows the
        // result card and pie, and the section card and bar chart appear only after a slice is
        // tapped.
        examCard.setVisibility(View.GONE);
        sectionCard.setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        section = (TextView) findViewById(R.id.section);
        sectionsChart = (BarChart) findViewById(R.id.barchart);
        sectionsChart.setVisibility(View.GONE);
        pieChart = (PieChart) findViewById(R.id.piechart);
        pieChart.setVisibility(View.GONE);
        pieChart.setUsePercentValues(true);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // setSectionMarkList clears and refills this same list and then notifies the adapter built
        // from it.
        list = new ArrayList<>();
        adapter = new OmrSectionAdapter(this, list);
        recyclerView.setAdapter(adapter);
        // These lists must exist before addDataToPieChart runs, because it clears them before
        // filling them.
        yvalues = new ArrayList<>();
        xVals = new ArrayList<>();
        values = new ArrayList<>();
        addDataToPieChart(examResults);
        setSectionMarkList(examResults);
    }

    /**
     * Pairs the n-th section name with the n-th marks part, so names "Maths@English" and marks
     * "12:20@8:20" give rows Maths 12/20 and English 8/20. The marks string needs at least one
     * part per name, and each part needs a ':', or indexing throws ArrayIndexOutOfBoundsException.
     */
    private void setSectionMarkList(OmrResults results) {
        // Cleared first so that a repeated call does not duplicate rows.
        list.clear();
        // Sections are separated by '@', each section's marks are "obtained:total"
        String[] sections = results.getSectionName().split("@");
        String[] sectionMarks = results.getSectionMarks().split("@");

        for (int i = 0; i < sections.length; i++) {
            OmrSections model = new OmrSections();
            model.setSectionName(sections[i]);
            String[] marks = sectionMarks[i].split(":");
            model.setMarksobtain(marks[0]);
            model.setTotalMarks(marks[1]);
            list.add(model);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the pie from the marks obtained per section and wires slice taps to the section bar
     * chart. A null section string becomes an empty array, so with null marks the pie has no
     * slices; the loop runs over the marks parts and reads the name at the same index.
     */
    void addDataToPieChart(final OmrResults results) {
        examnameCard.setVisibility(View.VISIBLE);
        examCard.setVisibility(View.VISIBLE);
        // Animates the layout change of the result card caused by the visibility changes made in
        // this method.
        TransitionManager.beginDelayedTransition(examCard);
        xVals.clear();
        yvalues.clear();
        pieChart.setVisibility(View.VISIBLE);
        String[] sectionNameArray = new String[0];
        String[] sectionMarksArray = new String[0];
        if (results.getSectionName() != null) {
            sectionNameArray = results.getSectionName().split("@");
        }
        if (results.getSectionMarks() != null) {
            sectionMarksArray = results.getSectionMarks().split("@");
        }

        for (int i = 0; i < sectionMarksArray.length; i++) {
            String[] marks = sectionMarksArray[i].split(":");
            // Only the obtained part before ':' sizes a slice. With setUsePercentValues and
            // PercentFormatter, each slice shows its share of the summed obtained marks, so 12 and
            // 8 show as 60% and 40%.
            yvalues.add(new Entry(Float.parseFloat(marks[0]), i));
            xVals.add(sectionNameArray[i]);
        }
        PieDataSet dataSet = new PieDataSet(yvalues, results.getExamName());
        final PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        dataSet.setColors(ColorTemplate.JOYFUL_COLORS);
        pieChart.setDescription("");
        data.setValueTextSize(5f);
        data.setValueTextColor(Color.DKGRAY);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The tapped slice's x index is the section's position in every '@'-separated
                // string. For example, correct "10@6", wrong "2@3" and not attempted "8@11" give
                // 6, 3 and 11 for the second slice.
                String[] correctAns = results.getCorrect().split("@");
                String[] wrongAns = results.getWrong().split("@");
                String[] notAttemtedAns = results.getNotAttempted().split("@");
                String[] sectionNameArray = results.getSectionName().split("@");
                values.clear();
                values.add(correctAns[e.getXIndex()]);
                values.add(wrongAns[e.getXIndex()]);
                values.add(notAttemtedAns[e.getXIndex()]);


                // The three labels follow the same order in which the counts were added to values.
                buildSectionsChart(values, sectionNameArray[e.getXIndex()], new String[]{"Correct", "Wrong", "Not Attempted"});
                focusOnView();
            }

            @Override
            public void onNothingSelected() {
                sectionCard.setVisibility(View.GONE);
            }
        });
        pieChart.setData(data);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setTransparentCircleRadius(10);
        pieChart.setHoleRadius(10);
    }

    /**
     * Draws one bar per entry of values, parsed as a float and labelled by the entry of array at
     * the same index; array must be at least as long as values, and each value must be numeric.
     */
    private void buildSectionsChart(ArrayList<String> values, String sectionNAme, String[] array) {
        sectionCard.setVisibility(View.VISIBLE);
        section.setText(sectionNAme);
        sectionsChart.setDescription("");
        sectionsChart.setVisibility(View.VISIBLE);
        // Cleared first so that each tap replaces the previous section's bars.
        BARENTRY.clear();
        BarEntryLabels.clear();
        Log.e("CAREERSARTHI", new Gson().toJson(values));
        for (int i = 0; i < values.size(); i++) {
            BARENTRY.add(new BarEntry(Float.parseFloat(values.get(i)), i));
            BarEntryLabels.add(array[i]);
        }

        BarDataSet Bardataset = new BarDataSet(BARENTRY, "Sections");
        BarData BARDATA = new BarData(BarEntryLabels, Bardataset);
        Bardataset.setColors(getResources().getIntArray(R.array.material_colors));
        sectionsChart.setData(BARDATA);
        sectionsChart.animateY(1400);
    }

    /**
     * Posted to the scroll view's queue so the scroll runs after the newly shown section card has
     * been laid out, when getBottom gives its real position.
     */
    private final void focusOnView() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, sectionCard.getBottom());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
