// Stand-in for BottomBar 1.x (com.roughike.bottombar): told when another tab becomes the selected one.
package com.roughike.bottombar;

public interface OnTabSelectedListener {
    void onItemSelected(int position);
}
