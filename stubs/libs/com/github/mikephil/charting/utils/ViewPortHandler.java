// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting): holder type handed to value formatters (carries nothing here).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
