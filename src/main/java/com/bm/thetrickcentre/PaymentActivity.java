/*
 * Runs the whole payment through page loads in one WebView. The only thing sent back to the caller
 * is the activity result, chosen from the URL of each finished page.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.thetrickcentre.controller.AppController;

/**
 * Pays for one item ("type", "contentId", "mobile") on the payment page PAYMENT_URL. The page ends
 * on a URL with "status=success" (RESULT_OK) or "status=failed" (RESULT_CANCELED); leaving the
 * screen any other way also gives RESULT_CANCELED.
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked on every finished page, redirects included. A URL containing both
                // strings counts as success because that test comes first. Any other URL leaves
                // the screen open.
                if (url.contains("status=success")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains("status=failed")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        Intent i = getIntent();
        // Extras are appended without URL encoding, so values go out as given; a missing extra is
        // concatenated as the text "null".
        webView.loadUrl(AppController.PAYMENT_URL + "?type=" + i.getStringExtra("type") + "&contentId="
                + i.getStringExtra("contentId") + "&mobile=" + i.getStringExtra("mobile"));
    }
}
