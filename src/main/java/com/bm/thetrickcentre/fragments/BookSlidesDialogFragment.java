/*
 * Full-screen dialog that pages through a list of Image records passed in its arguments, one
 * decrypted picture per page. onCreateView reads the "images" list, an institute id and a start
 * position from the arguments. It builds a PagerAdapter that decrypts an image's large file only
 * when the pager asks for that page, plus a page listener that refreshes the counter and the two
 * labels. The pager jumps to the start position without animation, and the listener is run once by
 * hand so the labels match the first page shown.
 */
package com.bm.thetrickcentre.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.thetrickcentre.R;
import com.bm.thetrickcentre.model.Image;
import com.bm.thetrickcentre.utils.cryptography.Cryptography;

import java.util.ArrayList;

/**
 * Shows the images attached to a book page full screen, one per swipe, starting at "position".
 * Each file is decrypted with the key of the book's institute ("bookInstituteId"); the counter,
 * the page name and the book heading sit above the image.
 */
public class BookSlidesDialogFragment extends DialogFragment {

    public static BookSlidesDialogFragment newInstance() {
        return new BookSlidesDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is built, so that the full-screen, no-title black theme
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_book_slides, container, false);
        final ArrayList<Image> images = (ArrayList<Image>) getArguments().getSerializable("images");
        // The decryption key is the institute id followed by a fixed suffix, and every page uses
        // the same key.
        final String key = getArguments().getInt("bookInstituteId") + "_BOOK_KEY_PLACEHOLDER";
        final TextView lblCount = (TextView) v.findViewById(R.id.lbl_count);
        final TextView lblTitle = (TextView) v.findViewById(R.id.title);
        final TextView lblDate = (TextView) v.findViewById(R.id.date);
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getActivity());
                try {
                    // Decryption happens each time the pager creates this page, so swiping back to
                    // a page the pager destroyed decrypts its file again.
                    byte[] decodedString = new Cryptography().getImagedata(images.get(position).getLarge(), key);
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                } catch (Exception e) {
                    imageView.setImageResource(R.drawable.ic_nothumbnail);
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is one-based: position 2 in a five-image list reads "3 of 5".
                lblCount.setText((position + 1) + " of " + images.size());
                lblTitle.setText(images.get(position).getName());
                lblDate.setText(images.get(position).getTimestamp());
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        int position = getArguments().getInt("position");
        viewPager.setCurrentItem(position, false);
        // Moving to the item that is already current reports no page change, so for position 0 the
        // labels would stay empty without this direct call.
        pageChangeListener.onPageSelected(position);
        return v;
    }
}
