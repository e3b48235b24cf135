// Stand-in for BottomBar 1.x (com.roughike.bottombar): a plain horizontal bar of tab buttons (icon over title)
// added at the bottom of a CoordinatorLayout; it keeps the selected tab, colours it and tells the listeners.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private static final String STATE_CURRENT_TAB = "BOTTOM_BAR_CURRENT_TAB";

    private BottomBarTab[] tabs = new BottomBarTab[0];
    private int currentPosition;
    private boolean restored;
    private int activeColor = 0xFF3F51B5;
    private int inactiveColor = 0xFF757575;
    private OnTabSelectedListener selectedListener;
    private OnTabClickListener clickListener;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * scrollingContent is ignored and the bar never hides on scroll, unlike the library's shy
     * mode.
     */
    public static BottomBar attachShy(CoordinatorLayout coordinatorLayout, View scrollingContent, Bundle savedInstanceState) {
        BottomBar bar = new BottomBar(coordinatorLayout.getContext());
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_TAB)) {
            bar.currentPosition = savedInstanceState.getInt(STATE_CURRENT_TAB);
            bar.restored = true;
        }
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        coordinatorLayout.addView(bar, params);
        return bar;
    }

    public void useFixedMode() {
        // every title is always shown in this bar
    }

    public void useDarkTheme() {
        setBackgroundColor(0xFF212121);
        inactiveColor = 0x99FFFFFF;
        updateTabs();
    }

    public void setActiveTabColor(String color) {
        activeColor = Color.parseColor(color);
        updateTabs();
    }

    public void setDefaultTabPosition(int position) {
        if (!restored) {
            currentPosition = position;
            updateTabs();
        }
    }

    public void setItems(BottomBarTab... items) {
        tabs = items;
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(items[i].title);
            tab.setTextSize(12);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabs();
    }

    public void setOnItemSelectedListener(OnTabSelectedListener listener) {
        selectedListener = listener;
    }

    // Like the library, the current tab is reported to a new click listener at once.
    public void setOnTabClickListener(OnTabClickListener listener) {
        clickListener = listener;
        if (listener != null && tabs.length > 0) {
            listener.onTabSelected(currentPosition);
        }
    }

    /**
     * animate is ignored; the library animates the change when it is true.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position == currentPosition) {
            if (clickListener != null) {
                clickListener.onTabReSelected(position);
            }
            return;
        }
        currentPosition = position;
        updateTabs();
        if (selectedListener != null) {
            selectedListener.onItemSelected(position);
        }
        if (clickListener != null) {
            clickListener.onTabSelected(position);
        }
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_TAB, currentPosition);
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            int color = i == currentPosition ? activeColor : inactiveColor;
            tab.setTextColor(color);
            tab.setSelected(i == currentPosition);
            Drawable icon = ContextCompat.getDrawable(getContext(), tabs[i].iconResource).mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }
}
