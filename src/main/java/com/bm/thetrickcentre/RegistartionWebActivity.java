/*
 * Loads one fixed registration page and watches the finished URLs. No result or data is set, so
 * the caller simply regains the screen.
 */
package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.thetrickcentre.controller.AppController;

/**
 * Registration on the web page WEB_REGISTER_URL, kept inside this WebView. The page reports a
 * finished registration with "status=success" in its URL; the screen then closes back to login.
 */
public class RegistartionWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        WebView webView = (WebView) findViewById(R.id.webview);
        // With a WebViewClient set, links open inside this WebView rather than in a browser, which
        // is what lets the success URL be seen here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A match anywhere in the URL closes the screen.
                if (url.contains("status=success")) {
                    finish();
                }
            }
        });
        webView.loadUrl(AppController.WEB_REGISTER_URL);
    }
}
