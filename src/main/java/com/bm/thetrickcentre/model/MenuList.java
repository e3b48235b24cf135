/*
 * Describes one menu grid cell: the title text, an int drawable resource id and the Intent to
 * launch. All are unset until their setters run, and the Intent is kept as given, not copied.
 */
package com.bm.thetrickcentre.model;

import android.content.Intent;

/**
 * A menu grid cell: title, drawable resource and the Intent it starts.
 */
public class MenuList {

    String title;
    int resource;
    Intent intent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResource() {
        return resource;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
