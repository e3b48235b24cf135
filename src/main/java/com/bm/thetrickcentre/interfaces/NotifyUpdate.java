/*
 * A single callback method that takes no arguments and passes no data.
 */
package com.bm.thetrickcentre.interfaces;

public interface NotifyUpdate {


    void notifyUpdate();
}
