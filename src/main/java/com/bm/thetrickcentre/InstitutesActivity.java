/*
 * Hosts one fragment in the content area. It also exports ClickListener and RecyclerTouchListener,
 * which other lists such as SavedArticlesActivity attach to their RecyclerViews. The touch
 * listener watches gestures without taking them, so scrolling and the rows' own views still get
 * every event.
 */
package com.bm.thetrickcentre;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bm.thetrickcentre.fragments.ExamInstituteFragment;

/**
 * The exams the user's institutes conduct (the drawer's "schedule exam" item), listed by
 * ExamInstituteFragment. Also holds the row tap helpers other lists use.
 */
public class InstitutesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the existing fragment, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ExamInstituteFragment()).commit();
        }
    }

    /**
     * Positions come from getChildAdapterPosition and can be -1 (NO_POSITION) while the adapter
     * changes, so implementers check the range.
     */
    public static interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Reports taps and long presses on the rows of a RecyclerView by adapter position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        /**
         * Taps are decided in onInterceptTouchEvent, but long presses only arrive later through
         * the detector's callback, so that callback finds the row itself.
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // True marks a completed tap, which onInterceptTouchEvent turns into onClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The && skips the detector for touches between rows, so it only ever sees events that
            // land on a child.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Always false, so the RecyclerView keeps handling the event and scrolling is never
            // blocked.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
