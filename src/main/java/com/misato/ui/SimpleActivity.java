package com.misato.ui;

import android.os.Bundle;

import com.misato.R;
import com.misato.utils.AppUtils;
import common.base.activity.BaseActivity;

/**
 * A screen that the app only launches: the shared layout activity_simple with its
 * toolbar set as action bar, titled for the screen, with an up arrow (BaseActivity finishes on up).
 */
public abstract class SimpleActivity extends BaseActivity {

    protected abstract CharSequence getScreenTitle();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        getSupportActionBar().setTitle(getScreenTitle());
    }
}
