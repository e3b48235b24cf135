/*
 * Shows one job received through the launching intent, lets the user save it to a local database,
 * turn on start-date and exam-date reminders for it, and share a link to it. onCreate fills the
 * text fields, tag groups and a WebView from the Jobs object, and reads once whether the job is
 * already saved. The save button and the notification menu item both open the reminder dialog,
 * whose two checkboxes write alert flags through SavedJobsDbHandler. Those flags are only written
 * for a saved job; for an unsaved one the box is unticked and a confirmation dialog saves the job
 * and then ticks the box again. The string "0000-00-00" is treated throughout as "no date".
 */
package com.bm.thetrickcentre;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.customControls.BoldButton;
import com.bm.thetrickcentre.model.Jobs;
import com.bm.thetrickcentre.sqlite.SavedJobsDbHandler;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.SharedPref;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

public class JobActivity extends AppCompatActivity {
    SavedJobsDbHandler dbHandler;
    Jobs jobs,jobsalert;

    TextView title, post;
    TextView maxAge, minAge;
    TextView fees;
    TagGroup categories, labels, states;
    TextView startDate, examDate;
    boolean isJobSaved;
    WebView browser;
    BoldButton btnSaveJob;

    AppCompatCheckBox chckStartDate, chckExamDate;

    View labelbottomLine;
    TextView labelTitle;
    Dialog dialog;

    @SuppressLint("All")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The launching intent must carry a serializable Jobs under the key "job"; every later
        // step reads from this object, so without it onCreate fails here or at the first getter
        // call.
        jobs = (Jobs) getIntent().getExtras().getSerializable("job");

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dbHandler = new SavedJobsDbHandler(this);
        // Read only once here, so it decides the initial visibility of the save button; later
        // saves hide the button directly instead of re-reading this flag.
        isJobSaved = dbHandler.isJobSaved(jobs.getId());
        View v = LayoutInflater.from(this).inflate(R.layout.view_title, null);
        TextView eTitle = (TextView) v.findViewById(R.id.title);
        eTitle.setText(getString(R.string.app_name));
        getSupportActionBar().setCustomView(v);

        title = (TextView) findViewById(R.id.jobtitle);

        fees = (TextView) findViewById(R.id.fees);
        minAge = (TextView) findViewById(R.id.minAge);
        maxAge = (TextView) findViewById(R.id.maxAge);
        post = (TextView) findViewById(R.id.post);
        startDate = (TextView) findViewById(R.id.startDate);
        examDate = (TextView) findViewById(R.id.examDate);
        categories = (TagGroup) findViewById(R.id.categories);
        labels = (TagGroup) findViewById(R.id.labels);
        states = (TagGroup) findViewById(R.id.states);
        btnSaveJob = (BoldButton) findViewById(R.id.btn_save_job);
        labelbottomLine = findViewById(R.id.labelview);
        labelTitle = (TextView) findViewById(R.id.labeltitle);


        browser = (WebView) findViewById(R.id.webview);

        title.setText("" + jobs.getJobTitle());
        fees.setText("" + jobs.getApplicationFees());
        minAge.setText("" + jobs.getMinAge());
        maxAge.setText("" + jobs.getMaxAge());
        post.setText(jobs.getPostName());
        // A missing date arrives as "0000-00-00" and is shown as "-"; the date string must not be
        // null, because equals is called on it.
        if (jobs.getStartDate().equals("0000-00-00") || jobs.getStartDate().equals("0000-00-00")) {
            startDate.setText("-");
        } else {
            startDate.setText("" + ConvertDate(jobs.getStartDate()));

        }
        if (jobs.getExamDate().equals("0000-00-00") || jobs.getExamDate().equals("0000-00-00")) {
            examDate.setText("-");
        } else {
            examDate.setText("" + ConvertDate(jobs.getExamDate()));
        }

        // The categories string is split on commas into one tag each, so "A,B" gives two tags; an
        // empty string still gives one empty tag.
        String[] category = jobs.getCategories().split(",");
        categories.setTags(category);
        browser.getSettings().setDefaultFontSize(18);
        browser.getSettings().setJavaScriptEnabled(true);

        // Image loading is turned off only when the stored preference is exactly "false"; any
        // other value keeps the WebView default.
        if (SharedPref.getValueFromSharedPreference(this, "loadimages").equals("false"))
            browser.getSettings().setLoadsImagesAutomatically(false);
        Log.i("CAREERSARTHI", "onCreate: " +jobs.getDetails().trim());
        // The base URL points at the app's www assets folder, so the relative css, js and font
        // paths written in getHtmlPage resolve to bundled files.
        browser.loadDataWithBaseURL("file:///android_asset/www/", getHtmlPage(jobs.getDetails(), "18", "18"), "text/html", "UTF-8", null);
        // Setting a plain WebViewClient keeps links tapped in the details inside this WebView
        // instead of handing them to another app.
        browser.setWebViewClient(new WebViewClient());

        ArrayList<String> labelsGropp = new ArrayList<>();
        if (jobs.getLabel() != null) {
            for (int i = 0; i < jobs.getLabel().size(); i++) {
                labelsGropp.add(jobs.getLabel().get(i).getLabel());
            }
        }
        // With no labels, the tag group, its title and its divider line are all hidden together;
        // setTags still runs with the empty list.
        if (labelsGropp.isEmpty()) {
            labels.setVisibility(View.GONE);
            labelbottomLine.setVisibility(View.GONE);
            labelTitle.setVisibility(View.GONE);
        }
        labels.setTags(labelsGropp);
        ArrayList<String> statesGroup = new ArrayList<>();
        if (jobs.getStatesList() != null) {
            for (int i = 0; i < jobs.getStatesList().size(); i++) {
                statesGroup.add(jobs.getStatesList().get(i).getName());
            }
        }
        states.setTags(statesGroup);

        if (isJobSaved) {
            btnSaveJob.setVisibility(View.GONE);
        } else {
            btnSaveJob.setVisibility(View.VISIBLE);

        }

        // Saving hides the button for the rest of this screen and then opens the reminder dialog,
        // so reminders can be set right after saving.
        btnSaveJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbHandler.addSaveJobs(jobs);
                btnSaveJob.setVisibility(View.GONE);
                Communicate.showToast(JobActivity.this, "Job Saved");
                showReminderDialog();
            }
        });

    }

    /**
     * Turns a "yyyy-MM-dd" string into "dd MMM yyyy", with the month abbreviated in the device's
     * default locale; both the "0000-00-00" marker and any text that fails to parse come back as
     * "-".
     */
    String ConvertDate(String date) {
        if (!date.equals("0000-00-00")) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat fmtOut = new SimpleDateFormat("dd MMM yyyy");
                Date conDate = fmt.parse(date);
                return fmtOut.format(conDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "-";
        } else {
            return "-";
        }
    }

    /**
     * Wraps the job's HTML in a full page whose container div uses the given sizes as pixel
     * values, so "18" becomes font-size 18px; the html argument is inserted unescaped.
     */
    private String getHtmlPage(String html, String headingFontSize, String normalFontSize) {
        String htmlPage =
                "<html lang='en'>" +
                        "<head>" +
                        "<title>Bootstrap Example</title>" +
                        "<meta charset='utf-8'>" +
                        "<meta name='viewport' content='width=device-width, initial-scale=1'>" +
                        "<link rel='stylesheet' href='css/bootstrap.min.css'>" +
                        "<link rel='stylesheet' href='css/font-awesome.css'/>" +
                        "<link rel='stylesheet' href='css/build.css'/>" +
                        "<script src='js/jquery-1.11.3.min.js'></script>" +
                        "<script src='js/bootstrap.min.js'></script>" +
                        "<style>" +
                        "@font-face { font-family:'Roboto'; src: url('fonts/NotoSansDevanagari-Regular.ttf')}" +
                        ".container {font-family:'Roboto', sans-serif;" +
                        "overflow: hidden !important;" +
                        "padding:0;" +
                        "padding-top:5px;" +
                        "margin:0 10px;" +
                        "font-size:" + normalFontSize + "px;" +
                        "text-align:justify}" +

                        "div#heading {" +
                        "font-size:" + headingFontSize + "px;" +
                        "margin-bottom:20px}" +

                        "div#author {" +
                        "font-size:14px;" +
                        "margin-bottom:20px;" +
                        "color:#888}" +

                        "div#category {" +
                        "font-size:14px;" +
                        "margin-bottom:5px;" +
                        "color:#888;" +
                        "white-space: nowrap; " +
                        "overflow: hidden; " +
                        "text-overflow: ellipsis;}" +
                        "</style>" +
                        "</head>" +
                        "<body>" +
                        "<div class='container'>" +
                        html +
                        "</div>" +
                        "</body>" +
                        "</html>";

        return htmlPage;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.job_alert, menu);
        // The notification item is hidden only when both dates are missing, because then neither
        // reminder checkbox would be shown in the dialog.
        if( (jobs.getStartDate().equals("0000-00-00") || jobs.getStartDate().equals("0000-00-00")) && (jobs.getExamDate().equals("0000-00-00") ||
                jobs.getExamDate().equals("0000-00-00"))) {
            menu.findItem(R.id.action_notification).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items are checked separately and the method always returns true, so every menu
        // selection counts as handled here.
        if (item.getItemId() == R.id.action_notification) {
            showReminderDialog();
        }
        if (item.getItemId() == R.id.action_share) {
           shareJobs();
        }
        return true;
    }

    private void shareJobs(){
        // The link is the chosen base URL followed by the institute id and the job id;
        // IS_CUSTOMIZE picks between the two bases and their path prefixes.
        if(AppController.IS_CUSTOMIZE){
            Communicate.shareLink(this,AppController.SHARE_URL+"jobs/"+jobs.getInstituteId()+"/"+jobs.getId());
        }else{
            Communicate.shareLink(JobActivity.this,AppController.FRONT_URL+"careerSarthi/jobs/"+jobs.getInstituteId()+"/"+jobs.getId());
        }
    }
    /**
     * Builds a new dialog on every call and stores it in the dialog field, which the Cancel button
     * of alertAddToSavejobs also closes.
     */
    private void showReminderDialog() {
        dialog = new Dialog(JobActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.windowAnimations = R.style.dialog;
        // Assigning flags replaces every other window flag with FLAG_DIM_BEHIND alone, which makes
        // the 0.5 dim amount set above take effect.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.gravity = Gravity.TOP;

        window.setAttributes(wlp);

        dialog.setContentView(R.layout.dialog_job_reminder);
        dialog.setCanceledOnTouchOutside(false);

        chckStartDate = (AppCompatCheckBox) dialog.findViewById(R.id.checkbox_start_date);
        chckExamDate = (AppCompatCheckBox) dialog.findViewById(R.id.checkbox_end_date);

        // A checkbox is hidden for a missing date, matching the "-" shown on the main screen.
        if (jobs.getStartDate().equals("0000-00-00") || jobs.getStartDate().equals("0000-00-00")) {
            chckStartDate.setVisibility(View.GONE);
        }
        if (jobs.getExamDate().equals("0000-00-00") || jobs.getExamDate().equals("0000-00-00")) {

            chckExamDate.setVisibility(View.GONE);
        }


        TextView dismiss = (TextView) dialog.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
        // The stored alert row for this job sets the initial ticks; a nonzero value means the
        // alert is on. With no row, a fresh Jobs is used instead.
        List<Jobs> list = dbHandler.getNotificationAlerts(jobs.getId());
        jobsalert = new Jobs();
        if (!list.isEmpty()) {
            jobsalert = list.get(0);
        }
        if(jobsalert!=null) {

            // The initial ticks are set before the listeners are attached below, so restoring the
            // saved state does not write back to the database.
            if (jobsalert.getStartDateAlert() == 0) {
                chckStartDate.setChecked(false);
            } else {
                chckStartDate.setChecked(true);
            }
            if (jobsalert.getEndDateAlert() == 0) {
                chckExamDate.setChecked(false);
            } else {
                chckExamDate.setChecked(true);
            }
        }
        // Ticking stores 1 for the exam-date alert and unticking stores 0, keyed by the job id.
        chckExamDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<Jobs> list = dbHandler.getNotificationAlerts(jobs.getId());
                jobsalert = new Jobs();
                if (!list.isEmpty()) {
                    jobsalert = list.get(0);
                }
                if (isChecked) {
                    // Alerts are stored only for saved jobs. For an unsaved job, setChecked(false)
                    // fires this same listener again with false, which writes 0 before the
                    // confirmation dialog opens.
                    if (dbHandler.isJobSaved(jobs.getId()))
                        dbHandler.updateEndDateNotification(jobs.getId(), 1);
                    else {
                        // a notification needs the job to be saved first
                        chckExamDate.setChecked(false);
                        alertAddToSavejobs(chckExamDate,false);
                    }
                } else //set uncheck
                    dbHandler.updateEndDateNotification(jobs.getId(), 0);
            }
        });

        // Mirrors the exam-date listener for the start-date alert, including the untick and
        // confirmation path for an unsaved job.
        chckStartDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<Jobs> list = dbHandler.getNotificationAlerts(jobs.getId());
                jobsalert = new Jobs();
                if (!list.isEmpty())
                    jobsalert = list.get(0);
                if (isChecked) {
                    if (dbHandler.isJobSaved(jobs.getId())) {
                        dbHandler.updateStartDateNotification(jobs.getId(), 1);

                    }
                    else {
                        chckStartDate.setChecked(false);
                        alertAddToSavejobs(chckStartDate,true);
                    }

                } else {
                    dbHandler.updateStartDateNotification(jobs.getId(), 0);
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks the user to save the job; forStartDate tells updateNotificationDialog which alert
     * column to turn on once the job is saved.
     */
    public void alertAddToSavejobs(final CheckBox checkBox, final boolean forStartDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Are you sure you want to save this job")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogAlert, int id) {
                        // Cancel closes both the confirmation and the reminder dialog held in the
                        // field, so the unticked box is not left on screen.
                        dialogAlert.cancel();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    // This parameter shadows the dialog field, so YES closes only the confirmation
                    // and leaves the reminder dialog open with the box ticked again.
                    public void onClick(DialogInterface dialog, int id) {
                        dbHandler.addSaveJobs(jobs);
                        updateNotificationDialog(checkBox,forStartDate);
                        // The save button is hidden here as well, because saving through a
                        // reminder checkbox has the same effect as pressing it.
                        btnSaveJob.setVisibility(View.GONE);
                        dialog .dismiss();

                    }
                }).show();

    }

    /**
     * Ticks the box and turns on the chosen alert only if the save really landed in the database;
     * otherwise the box stays unticked.
     */
    void updateNotificationDialog(CheckBox checkBox,boolean forStartDate){
        if (dbHandler.isJobSaved(jobs.getId()))
        {
            // setChecked(true) fires the checkbox listener, which now finds the job saved and
            // writes 1 itself; the direct update below then writes the same value again.
            checkBox.setChecked(true);
            if (forStartDate)
            dbHandler.updateStartDateNotification(jobs.getId(), 1);
            else
            dbHandler.updateEndDateNotification(jobs.getId(), 1);
        }
        else
            checkBox.setChecked(false);
    }
}
