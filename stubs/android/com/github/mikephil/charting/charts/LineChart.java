/*
 * Small stand-in written for this app for MPAndroidChart's LineChart (the library is not served by
 * the package registry). The app only places it in layouts and hides it, so it is a plain View.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
