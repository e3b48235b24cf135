// Stand-in for BottomBar 1.x (com.roughike.bottombar): told of every tab selection, and of a tap on the selected tab.
package com.roughike.bottombar;

public interface OnTabClickListener {
    void onTabSelected(int position);

    void onTabReSelected(int position);
}
