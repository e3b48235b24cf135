/*
 * Walks the app from its launcher to the first screen it settles on and reports that screen. start
 * follows the intents each screen starts, using the helpers open and next, and appends every hop
 * to one route string. On the way it passes the intro and, optionally, a login and a second
 * splash. show then prints the route and the screen text and renders the window, with any dialog
 * over it, to a PNG.
 */
package com.bm.thetrickcentre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bm.thetrickcentre.controller.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, not a test: starts the stand-in backend on 127.0.0.1 and the app from its
 * launcher under Robolectric, lets the splash route (passing the first-run intro, and logging in
 * when -Dmobile and -Dpassword are given), then prints the screen reached and writes it as a PNG
 * (-Dpng, default target/start-screen.png).
 * Run: mvn -q -B test -Dtest=StartApp [-Dmobile=9876543210 -Dpassword=secret1]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in backend at " + AppTestSupport.startBackend().url + ", app BASE_URL " + AppController.BASE_URL);
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent from the package manager names the manifest's launcher activity, so
        // the walk begins where a user's tap would.
        ActivityController<Activity> splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        StringBuilder route = new StringBuilder(name(splash.get()));
        Intent next = next(splash.get(), route);
        // The intro appears only on a first run; pressing start and resuming the splash makes it
        // route again.
        if (next.getComponent().getClassName().equals(AppIntroActivity.class.getName())) {
            open(next).get().findViewById(R.id.btn_start).performClick();
            splash.pause().resume();
            next = next(splash.get(), route.append(" -> ").append(name(splash.get())));
        }
        String mobile = System.getProperty("mobile");
        // Login is attempted only when the mobile property is given; the password defaults to an
        // empty string.
        if (next.getComponent().getClassName().equals(LoginActivity.class.getName()) && mobile != null) {
            Activity login = open(next).get();
            ((EditText) login.findViewById(R.id.input_username)).setText(mobile);
            ((EditText) login.findViewById(R.id.input_password)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.btn_login).performClick();
            next = next(login, route);
            // No new screen within the timeout means login stayed open, so its screen is what gets
            // reported.
            if (next == null) {
                show(login, route);
                return;
            }
            // A successful login may go back through the splash, which then routes on by itself.
            if (next.getComponent().getClassName().equals(SpllashActivity.class.getName())) {
                Activity splash2 = open(next).get();
                next = next(splash2, route);
            }
        }
        Activity reached = open(next).get();
        show(reached, route);
        // Reports what the reached screen starts next, without opening it.
        Intent after = shadowOf(reached).getNextStartedActivity();
        if (after != null) {
            System.out.println("It then opens: " + after.getComponent().getShortClassName());
        }
    }

    static ActivityController<Activity> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    static String name(Activity a) {
        return a.getClass().getSimpleName();
    }

    /** The screen the activity opens next, waiting up to 10 s for it (the splash routes after 3 s). */
    static Intent next(Activity a, StringBuilder route) throws Exception {
        // Polls every 50 ms against a wall-clock deadline of 10,000 ms, idling the main looper
        // each round so posted work can run; null means nothing started in time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) {
                // Short class names start with a dot relative to the package, e.g.
                // ".LoginActivity", which is printed as "LoginActivity".
                route.append(" -> ").append(i.getComponent().getShortClassName().replaceFirst("^\\.", ""));
                return i;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void show(Activity a, StringBuilder route) throws Exception {
        // Half a second of looper time lets pending layout and drawing finish before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("Route: " + route);
        System.out.println("Screen: " + a.getClass().getName());
        System.out.println(AppTestSupport.screen(a).trim().replaceAll("(?m)^", "  "));
        View v = a.getWindow().getDecorView();
        // The configured qualifiers give the window a real size: 360 by 640 dp at xhdpi, which is
        // 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        Dialog d = AppTestSupport.dialogOver(a);
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // Alpha 0x99 dims the screen behind the dialog. The translate centres the dialog by
            // half the size difference, e.g. a 600-pixel-wide dialog on 720 pixels shifts by 60.
            canvas.drawARGB(0x99, 0, 0, 0);
            canvas.translate((v.getWidth() - dv.getWidth()) / 2f, (v.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        File png = new File(System.getProperty("png", "target/start-screen.png"));
        // Creates the output directory first, so the default path under target works on a clean
        // checkout.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }
}
