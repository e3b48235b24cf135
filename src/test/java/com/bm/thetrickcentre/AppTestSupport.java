/*
 * Helpers the Robolectric tests share to drive the app end to end. startBackend brings up a fresh
 * backend on a local port and sets a device id. login goes through the real LoginActivity.
 * waitFor, next and open move from screen to screen by idling the main looper while background
 * replies arrive. screen, dialogOver and texts collect what a user would see, and browse plays a
 * WebView's page load over real HTTP. startBackend must run before login, because login talks to
 * that backend.
 */
package com.bm.thetrickcentre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

/**
 * Shared by the tests: the stand-in backend on 127.0.0.1 (the port the pom gives AppController's
 * BASE_URL), and waiting for Volley or AsyncTask replies while the main looper runs.
 */
public final class AppTestSupport {

    /** The running stand-in backend (fresh state for each startBackend()). */
    public static Backend backend;

    private AppTestSupport() {
    }

    /** Starts a fresh stand-in backend and gives the host device an ANDROID_ID, as every device has. */
    public static Backend startBackend() {
        // A fixed ANDROID_ID in the shadow settings, so code reading it gets the same non-null
        // value in every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b8c1d9e0a7364");
        // The stopper is kept JVM-wide: each Robolectric sandbox has its own copy of this class.
        Object stop = System.getProperties().get("standin.backend.stop");
        // A backend left by an earlier test, possibly in another sandbox, still holds the port.
        // Stopping it first lets Backend.start bind again.
        if (stop instanceof Runnable) {
            ((Runnable) stop).run();
        }
        try {
            // Port from the system property backend.port, or 18089 when the property is absent.
            backend = Backend.start(Integer.getInteger("backend.port", 18089));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // System properties belong to the JDK and are shared by all sandboxes, so the next
        // startBackend can reach this stopper from any class loader.
        System.getProperties().put("standin.backend.stop", (Runnable) backend::stop);
        return backend;
    }

    /**
     * Runs the main looper until the condition holds (a condition that throws, e.g. on a list whose
     * adapter is not set yet, counts as not yet); fails after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first runs work posted to the main thread, such as Volley callbacks, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Polls every 20 ms and lets background network or AsyncTask threads run between
            // checks.
            Thread.sleep(20);
        }
    }

    /**
     * Logs in through LoginActivity's own fields and button, and waits until it has stored the
     * session and opened its next screen (taken off the started-activity queue).
     */
    public static void login(String mobile, String password) {
        try {
            // setup() takes the activity through create, start, resume and visible.
            final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) a.findViewById(R.id.input_username)).setText(mobile);
            ((EditText) a.findViewById(R.id.input_password)).setText(password);
            a.findViewById(R.id.btn_login).performClick();
            // Also takes the next screen off the queue, so later next() calls see only screens
            // started after this.
            next(a);
        } catch (Exception e) {
            throw new AssertionError("login failed", e);
        }
    }

    /** Builds the activity an intent names and takes it to resumed, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit; an implicit
        // one has no component and fails here.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** Waits until the activity has started another one and takes that intent off the queue. */
    public static Intent next(Activity a) throws Exception {
        // Polling with peek leaves the queue as it is. The intent is taken off only once one is
        // there.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The texts on screen (TextViews, field hints in [], and a dialog over it), one a line. */
    public static String screen(Activity a) {
        StringBuilder sb = new StringBuilder();
        // Window texts come first and the dialog's after them, so dialog lines end the result.
        texts(a.getWindow().getDecorView(), sb);
        Dialog d = dialogOver(a);
        if (d != null) {
            texts(d.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /** The latest dialog, if it is showing over this activity. */
    public static Dialog dialogOver(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none.
        Context c = d == null || !d.isShowing() ? null : d.getContext();
        // A dialog's context may wrap the activity in one or more ContextWrappers. Unwrapping
        // until the activity or a non-wrapper appears tells whether this dialog belongs to a.
        while (c instanceof ContextWrapper && c != a) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c == a ? d : null;
    }

    static void texts(View v, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree, so none of its children are read.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null) {
            sb.append('[').append(((TextInputLayout) v).getHint()).append("]\n");
        }
        // Empty texts are skipped, and getGlobalVisibleRect leaves out text views clipped or
        // scrolled fully off screen.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /**
     * Stands in for the WebView engine: requests the URL the WebView was told to load (POSTing
     * form when given), follows redirects, and reports the final page to its WebViewClient.
     * Returns the page's HTML.
     */
    public static String browse(WebView w, String form) throws Exception {
        String url = shadowOf(w).getLastLoadedUrl();
        HttpURLConnection c;
        while (true) {
            c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so the final URL is known for onPageFinished.
            c.setInstanceFollowRedirects(false);
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
                // setDoOutput turns the first request into a POST. Clearing form sends every
                // redirected request as a plain GET.
                form = null;
            }
            // Any status other than 3xx ends the loop. For 4xx or 5xx, getInputStream below throws
            // IOException.
            if (c.getResponseCode() / 100 != 3) {
                break;
            }
            // A relative Location is resolved against the current URL.
            url = new URL(new URL(url), c.getHeaderField("Location")).toString();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = c.getInputStream();
        // Reads one byte at a time until the stream ends.
        for (int n; (n = in.read()) >= 0; ) {
            out.write(n);
        }
        // Reports the final URL after redirects, as the real engine does.
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
