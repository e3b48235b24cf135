/*
 * Callback for a click that reports the clicked view and its position.
 */
package com.bm.thetrickcentre.interfaces;

import android.view.View;

public interface ClickListner {

    void onClick(View view, int position);

}
