/*
 * Builds its single view in code instead of from a layout and fills it with Picasso, so the caller
 * only has to supply the two extras.
 */
package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "path" extra full screen, titled with the "name" extra.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // A caller starting this screen with a shared-element transition named "image" lands on
        // this view.
        ViewCompat.setTransitionName(imageView, "image");
        setContentView(imageView);
        setTitle(getIntent().getStringExtra("name"));
        // Picasso loads in the background; a failed load shows ic_nothumbnail instead.
        Picasso.with(this).load(getIntent().getStringExtra("path")).error(R.drawable.ic_nothumbnail).into(imageView);
    }
}
