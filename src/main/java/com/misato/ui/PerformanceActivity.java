package com.misato.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.misato.R;

/**
 * A student's performance, titled with the student's name. Fields are bound by
 * PerformanceActivity_ViewBinding; no call lists a student's subjects, so the no-record view shows.
 */
public class PerformanceActivity extends SimpleActivity {

    RecyclerView mRecyclerView;
    RelativeLayout mLayoutNoRecord;
    LinearLayout mLayout;
    TextView mTxtEmpty;
    ImageView mImgHW;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getIntent().getStringExtra("MisaTo.intent.extra.CLASS_NAME");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mLayoutNoRecord.setVisibility(View.VISIBLE);
    }
}
