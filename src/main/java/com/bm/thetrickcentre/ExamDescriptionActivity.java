/*
 * Shows one exam's details and decides, from the server's answer, whether the user may start it or
 * must buy it first. onCreate fills the header from the passed ExamDetails and requests the
 * description. processResponse handles every reply according to its requestFor tag. It either
 * copies the package paths into details and shows Start, or shows Purchase. Purchase goes through
 * a confirm dialog to a wallet call or to PaymentActivity, and a successful purchase on either
 * path ends by requesting the description again, which is what sets the paths. Start reuses an
 * already unpacked folder, or downloads the package and opens the exam panel from
 * downloadComplete.
 */
package com.bm.thetrickcentre;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.fragments.SuggestedExamsFragment;
import com.bm.thetrickcentre.interfaces.DownloadWebService;
import com.bm.thetrickcentre.interfaces.IWebService;
import com.bm.thetrickcentre.model.ExamDetails;
import com.bm.thetrickcentre.utils.Communicate;
import com.bm.thetrickcentre.utils.GetFileFromServer;
import com.bm.thetrickcentre.utils.SharedPref;
import com.bm.thetrickcentre.utils.Utility;
import com.bm.thetrickcentre.utils.WebService;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Details of one exam (extra "details"). The server says whether the user may take it: then the
 * package is downloaded once into <STORAGE_URI>/_exams/<contentId>_<heading> and the exam panel
 * starts; otherwise the exam is bought from the wallet or through PaymentActivity.
 */
public class ExamDescriptionActivity extends AppCompatActivity implements IWebService, DownloadWebService, View.OnClickListener {

    /**
     * Request code for PaymentActivity; onActivityResult checks it only when the result is not
     * RESULT_OK.
     */
    final int WEB_PURCHASE = 0;
    ExamDetails details;
    String examPath;
    /**
     * Set from the creditStatus of each description reply, so it reflects the last balance the
     * server reported; purchaseDialog reads it to choose between wallet and browser.
     */
    boolean isSufficientWallet = false;
    Button start, purchase;
    WebView browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_description);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Mutable copy shared by the whole screen: processResponse later writes the package paths
        // and sizes into it, and startExam and startPanel read them back.
        details = (ExamDetails) getIntent().getSerializableExtra("details");
        // Opened from a notification: it is removed once its exam is shown.
        if (getIntent().hasExtra("NotificationId")) {
            AppController.cancelNotification(this, getIntent().getIntExtra("NotificationId", 0));
        }
        // Per-exam folder; the heading is part of the name, so the same exam id with a different
        // heading gets a separate folder.
        examPath = AppController.STORAGE_URI + "/" + AppController.EXAM_DIRECTORY + "/" + details.getContentId() + "_" + details.getContentHeading();

        ImageView thumbnail = (ImageView) findViewById(R.id.storyThumbnail);
        if (Utility.LoadImages(this)) {
            Picasso.with(this).load(AppController.EXAM_IMAGE_URL + details.getImageName())
                    .error(R.drawable.ic_nothumbnail).into(thumbnail);
        } else {
            thumbnail.setImageResource(R.drawable.ic_exam);
        }
        ((TextView) findViewById(R.id.heading)).setText(details.getContentHeading());
        ((TextView) findViewById(R.id.author)).setText(details.getInstituteName());
        ((TextView) findViewById(R.id.category)).setText(details.getCategory());
        TextView price = (TextView) findViewById(R.id.price);
        // Three price shapes: "0" shows FREE, the literal "PAID" is shown as is, and any other
        // value gets the Rs string as a prefix, e.g. "250" becomes getString(R.string.Rs) + "
        // 250".
        if (details.getContentPrice().equals("0")) {
            price.setText("FREE");
        } else if (details.getContentPrice().equals("PAID")) {
            price.setText(details.getContentPrice());
        } else {
            price.setText(getString(R.string.Rs) + " " + details.getContentPrice());
        }
        browser = (WebView) findViewById(R.id.webview);
        start = (Button) findViewById(R.id.btn_start);
        purchase = (Button) findViewById(R.id.btn_purchase);
        start.setOnClickListener(this);
        purchase.setOnClickListener(this);

        // Start and Purchase stay in their layout state until this reply arrives and
        // processResponse switches them.
        getExamDescription();
    }

    @Override
    public void onClick(View v) {
        if (v == start) {
            startExam();
        } else {
            purchaseDialog();
        }
    }

    /**
     * Body shared by the description and wallet-purchase calls: the stored mobile plus this exam's
     * contentId.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        params.put("contentId", details.getContentId());
        return params;
    }

    private void getExamDescription() {
        WebService.makeWebServiceCall(this, AppController.EXAM_URL + "getDescription", SuggestedExamsFragment.headers(this), params(), "getExamDescription");
    }

    public void purchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to continue?\n\nRs. " + details.getContentPrice());
        builder.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the balance flag from the last description reply; if it is false, the
                // wallet call is skipped and payment opens directly.
                if (isSufficientWallet) {
                    WebService.makeWebServiceCall(ExamDescriptionActivity.this, AppController.EXAM_URL + "purchaseExams", SuggestedExamsFragment.headers(ExamDescriptionActivity.this), params(), "purchaseFromWallet");
                } else {
                    purchaseFromBrowser();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void purchaseFromBrowser() {
        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("type", "exam");
        i.putExtra("contentId", details.getContentId());
        i.putExtra("mobile", SharedPref.getValueFromSharedPreference(this, "mobile"));
        startActivityForResult(i, WEB_PURCHASE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever the request code, triggers a refresh so the server can now
        // answer PAID with the file paths.
        if (resultCode == RESULT_OK) {
            // Bought: the description now carries the package paths.
            getExamDescription();
        } else if (requestCode == WEB_PURCHASE) {
            // Only a non-OK PaymentActivity result closes the screen; non-OK results for other
            // request codes are ignored.
            Communicate.showToast(getApplicationContext(), "transaction failed...");
            finish();
        }
    }

    /**
     * Replies are told apart by requestFor. Any JSON problem, such as a missing key, falls into
     * the catch and shows a generic network toast instead of crashing.
     */
    @Override
    public void processResponse(String response, int mStatusCode, String requestFor) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getBoolean("error")) {
                Communicate.showToast(this, obj.getString("message"));
                return;
            }
            JSONObject data = obj.getJSONObject("data");
            if (requestFor.equals("getExamDescription")) {
                browser.loadDataWithBaseURL(null, data.getString("content"), "text/html", "UTF-8", null);
                // Compared exactly; any other creditStatus value counts as insufficient.
                isSufficientWallet = data.getString("creditStatus").equals("SUFFICIENT_BALANCE");
                // PAID means free or bought; only then does the server give the package paths.
                if (data.getString("type").equals("PAID")) {
                    details.setExamFilePath(data.getString("examFilePath"));
                    details.setExamFileSize(data.getDouble("examFileSize"));
                    details.setExplanationFilePath(data.getString("explanationFilePath"));
                    details.setExplanationFileSize(data.getDouble("explanationFileSize"));
                    purchase.setVisibility(View.GONE);
                    start.setVisibility(View.VISIBLE);
                } else {
                    purchase.setVisibility(View.VISIBLE);
                }
            } else if (data.getString("type").equals("INSUFFICIENT_BALANCE")) {
                // This and the next branch handle the purchaseFromWallet reply: if the server
                // reports too little balance, payment falls back to the browser.
                purchaseFromBrowser();
            } else {
                // Other wallet replies (for example a completed purchase) reload the description,
                // which then carries the package paths and shows Start.
                getExamDescription();
            }
        } catch (Exception e) {
            Communicate.showToast(this, "Network error...");
        }
    }

    @Override
    public void processErrorResponse(String response, int mStatusCode) {
        // Status check first, then the raw response text is shown as the toast.
        AppController.isAuthorized(this, mStatusCode);
        Communicate.showToast(this, response);
    }

    private void startExam() {
        // A config file inside examPath marks a package that was already downloaded and unpacked,
        // so the exam opens offline without a second download.
        if (new File(examPath + "/config").exists()) {
            startPanel();
        } else if (!AppController.createDirIfNotExists(AppController.EXAM_DIRECTORY)) {
            Communicate.showToast(getApplicationContext(), "There is no space on device.");
        } else {
            // Relies on the paths set by a PAID description reply; Start is only made visible
            // after that. The size is cut to an int and the zip goes to a shared _archeive.zip
            // path, with examPath as the destination.
            new GetFileFromServer(this, this, (int) details.getExamFileSize(),
                    AppController.STORAGE_URI + "/" + AppController.EXAM_DIRECTORY + "/_archeive.zip", examPath)
                    .execute(details.getExamFilePath());
        }
    }

    private void startPanel() {
        Intent intent = new Intent(this, ExamPanelActivity.class);
        intent.putExtra("examPath", examPath);
        intent.putExtra("explanationPath", details.getExplanationFilePath());
        // Passed as whole bytes, e.g. 2048.0 becomes 2048; the explanation is not downloaded here,
        // only its path and size are handed on.
        intent.putExtra("explanationSize", details.getExplanationFileSize().intValue());
        intent.putExtra("bookInstituteId", details.getInstituteId());
        intent.putExtra("isInstituteConducted", details.isInstituteConducted());
        startActivity(intent);
    }

    @Override
    public void downloadComplete(String destinationPath) {
        startPanel();
    }

    @Override
    public void downloadFailed() {
        Communicate.showToast(this, "Downloading failed...");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Opened from a notification ("isanimated" false) there is no shared element to return to.
        if (getIntent().getBooleanExtra("isanimated", true)) {
            supportFinishAfterTransition();
        } else {
            finish();
        }
        return true;
    }
}
