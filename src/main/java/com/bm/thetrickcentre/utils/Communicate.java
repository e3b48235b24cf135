/*
 * Static helpers that screens call for toasts, snackbars, sharing and opening links. The only
 * state is the dialog field, which all callers share, so at most one progress dialog is tracked at
 * a time. progressDialog always dismisses the current dialog first and creates a new one only for
 * "show". shareLink and rateApp are built on shareApp and openUrl.
 */
package com.bm.thetrickcentre.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

/**
 * Small UI helpers shared by the screens: toasts, snackbars, the one progress dialog, sharing and
 * opening links.
 */
public class Communicate {

    /**
     * The dialog of the latest "show"; "hide" dismisses it.
     */
    private static ProgressDialog dialog;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackBar(Activity activity, View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    // mode is "show" or "hide"
    public static void progressDialog(Activity activity, String mode) {
        // Dismissing first means a second "show" replaces the first dialog instead of stacking
        // another over it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // Any other mode, such as "hide", only closes and clears the dialog.
        if (mode.equals("show")) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Please wait...");
            // The user cannot cancel it, so it stays on screen until progressDialog is called
            // again.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    // "A,B," gives "A,B"; an empty string stays empty
    public static String removeLastChar(String str) {
        // A null str is returned as null.
        if (str != null && str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static String htmlToText(String html) {
        return Html.fromHtml(html).toString();
    }

    public static void shareLink(Context context, String link) {
        shareApp(context, null, link);
    }

    public static void shareApp(Context context, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser lets the user pick the receiving app every time, titled "Share via".
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateApp(Context context) {
        try {
            // If no installed app handles the market scheme, startActivity throws
            // ActivityNotFoundException and the store's web page is opened instead.
            openUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public static void openUrl(Context context, String url) {
        // Throws ActivityNotFoundException when nothing handles the URL; rateApp relies on this.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
