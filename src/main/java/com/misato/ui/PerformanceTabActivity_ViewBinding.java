/*
 * Binds the pager, chart and tab strip of a PerformanceTabActivity by id, and sends clicks on the
 * back image to the activity's onClick. unbind releases those fields, removes the click listener,
 * and throws if called twice.
 */
package com.misato.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.tabs.TabLayout;
import com.misato.R;

public class PerformanceTabActivity_ViewBinding implements Unbinder {
    private PerformanceTabActivity target;

    private View imgBackView;

    public PerformanceTabActivity_ViewBinding(PerformanceTabActivity target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
        target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", LineChart.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.imgBack, "method 'onClick'");
        imgBackView = view;
        // The debouncing listener drops extra clicks until the current one has been handled, so a
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View imgBackView) {
                target.onClick(imgBackView);
            }
        });
    }

    @Override
    public void unbind() {
        PerformanceTabActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.mChart = null;
        target.tabLayout = null;

        // The back view is kept as a field only so its listener can be removed here.
        imgBackView.setOnClickListener(null);
        imgBackView = null;
    }
}
