/*
 * Hosts the announcement screens and chooses between two modes from the stored user type and the
 * intent's teacher-dashboard extra. Users of type 1 without that extra get one admin list of
 * previous notices with a hidden tab bar, while everyone else gets "Create" and "Previous" tabs.
 * Fragments are swapped into the pagerNew container by showFragment, with arguments copied from
 * intent extras into the shared bundle field. onCreate shows the first fragment, and later tab
 * selections go through showTabFragment. activityFrom, set in onCreate, decides which teacher IDs
 * reach the admin list.
 */
package com.misato.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.misato.Fragment.NewNoticeFragment;
import com.misato.Fragment.PreviousNoticeFragment;
import com.misato.R;
import com.misato.utils.AppUtils;
import com.misato.utils.PrefUtils;

import common.base.activity.BaseActivity;
import core.base.ui.BaseFragment;

/**
 * Its views are bound in onCreate from the layout named by getLayoutId.
 */
public class NoticeTabActivity extends BaseActivity {
/**
 * Container that every showFragment call replaces into; onCreate makes it visible and hides the
 * ViewPager.
 */
@BindView(R.id.pagerNew)
LinearLayout mPager;

    /**
     * Holds either one blank hidden tab in admin mode or two tabs whose positions 0 and 1 match
     * the cases in showTabFragment and the adapter.
     */
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
/**
 * Set to GONE in onCreate; an adapter is attached to it only in onResume.
 */
@BindView(R.id.pager)
ViewPager viewPager;
    /**
     * onResume replaces this only when it is already non-null, so the reload there depends on an
     * earlier assignment.
     */
    private NoticeTabPagerAdapter pagerAdapter;
    /**
     * Shared with showFragment, which passes this field to setArguments again, so it must hold the arguments
     * of the fragment about to be shown.
     */
    Bundle bundle = new Bundle();
    /**
     * Stays empty unless extra_activity_from equals "AdminTeacher" or "AdminTeacherNotice",
     * ignoring case; a non-empty value makes the admin list receive teacher IDs.
     */
    private String activityFrom = "";

    /**
     * Builds arguments for the fragment behind a tab position and shows it. Admin mode ignores the
     * position, 0 gives the new-notice fragment, and 1 gives the previous list marked with
     * APPROVAL_STATUS. For example, tapping "Previous" in two-tab mode passes 1 and shows
     * PreviousNoticeFragment with APPROVAL_STATUS true.
     */
    private void showTabFragment(int position) {
        // A fresh bundle stops keys from the last tab, such as SUBID from position 0, from leaking
        // into the next fragment, because showFragment reapplies this field.
        bundle = new Bundle();
        // Users of type 1 outside the teacher dashboard always get the admin list of previous notices
        if (PrefUtils.getUserType(this) == 1 && !getIntent().getExtras().containsKey("MisaTo.intent.extra.IS_TEACHER_DASHBORAD")) {
            PreviousNoticeFragment selectionFragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                    // Because of the containsKey guard, a missing intent extra leaves the key out
                    // of the bundle instead of storing -1.
                    bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                }
                // DATE is always written, defaulting to false when the intent has no such extra.
                bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_ID")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.CLASS_ID", -1));
                }
                // Written without a guard, so the fragment receives a null class name when the
                // intent lacks one.
                bundle.putString("MisaTo.intent.extra.CLASS_NAME", getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));
                bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                // Only this admin branch marks the fragment as admin; the teacher's previous list
                // gets APPROVAL_STATUS instead.
                bundle.putBoolean("MisaTo.intent.extra.is_admin", true);

                // Teacher IDs are forwarded only for admin callers. For example, activityFrom
                // "AdminTeacher" copies both IDs but adds no extra_activity_from flag, while
                // "AdminTeacherNotice" also sets that flag to true.
                if (!TextUtils.isEmpty(activityFrom)) {
                    if (activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                        bundle.putBoolean("extra_activity_from", true);
                    }
                    bundle.putString("MisaTo.intent.extra.TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.TEACHER_ID"));
                    bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.USer_TEACHER_ID"));
                }
                selectionFragment.setArguments(bundle);

            }
            // The return skips the position switch, so in admin mode every tab position yields the
            // same list.
            showFragment(selectionFragment);
            return;
        }
        switch (position) {
            case 0: {
                NewNoticeFragment selectionFragment = new NewNoticeFragment();
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                    }
                    bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_ID")) {
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.CLASS_ID", -1));
                    }
                    // SUBID and IS_UPDATE are forwarded only to the new-notice fragment, not to
                    // either previous-notice list.
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.SUBID")) {
                        bundle.putString("MisaTo.intent.extra.SUBID", getIntent().getExtras().getString("MisaTo.intent.extra.SUBID"));
                    }
                    if (getIntent().getExtras().containsKey(AppUtils.IS_UPDATE)) {
                        bundle.putBoolean(AppUtils.IS_UPDATE, getIntent().getBooleanExtra(AppUtils.IS_UPDATE, false));
                    }
                    selectionFragment.setArguments(bundle);
                }
                showFragment(selectionFragment);
                break;
            }
            case 1:
                PreviousNoticeFragment selectionFragment = new PreviousNoticeFragment();
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                    }
                    bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                    bundle.putBoolean("MisaTo.intent.extra.APPROVAL_STATUS", true);
                    selectionFragment.setArguments(bundle);
                }
                showFragment(selectionFragment);
                break;
            // No fragment is replaced for other positions, so the container keeps showing the
            // current one.
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        // Also supplies the tab_layout, pager and pagerNew views that the ButterKnife fields bind
        // to.
        return R.layout.activity_tab_homework;
    }

    /**
     * setArguments is called here with the field bundle as well as by the callers, so the field must already
     * hold the arguments for frag before this call.
     */
    public void showFragment(Fragment frag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in pagerNew. No back-stack entry is added, so Back
        // does not return to the previous tab's fragment.
        ft.replace(R.id.pagerNew, frag);
        frag.setArguments(bundle);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit schedules the transaction instead of running it at once, and like any commit it
        // must happen before the activity saves its state.
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // The first fragment that consumes the back press keeps the activity open
        boolean backPressed = false;
        // Fragments are asked in the manager's list order, and only BaseFragment instances are
        // consulted.
        for (Object fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                backPressed = ((BaseFragment) fragment).onBackPressed();
                if (backPressed) {
                    break;
                }
            }
        }
        if (!backPressed) {
            // Runs only when no fragment reported that it handled Back.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills mPager, tabLayout and viewPager; every view access below depends on this binding.
        ButterKnife.bind(this);
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawableCompat(this, R.drawable.ic_up));
            // Replaced right away by one of the two titles that follow.
            getSupportActionBar().setTitle("Messages");
        }
        // For example, a CLASS_NAME extra of "5A" gives the title "Announcements - 5A".
        if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_NAME"))
            getSupportActionBar().setTitle("Announcements - " + getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));
        else getSupportActionBar().setTitle(AppUtils.getLabel("Announcements"));
        // Same admin test as showTabFragment and the adapter, so all three pick the same mode for
        // a given intent.
        if (PrefUtils.getUserType(this) == 1 && !getIntent().getExtras().containsKey("MisaTo.intent.extra.IS_TEACHER_DASHBORAD")) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText("");
            tabLayout.addTab(tab);
            // The single tab exists only to give the layout a tab; its indicator is transparent
            // and the whole bar is hidden.
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
            tabLayout.setVisibility(View.GONE);
        } else {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText("Create");
            tabLayout.addTab(tab);

            TabLayout.Tab tab1 = tabLayout.newTab();
            tab1.setText("Previous");
            tabLayout.addTab(tab1);

        }

        // Selected and unselected tabs use the same text color, so the indicator alone marks the
        // selection.
        tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
        // Has to run before the admin bundle below, since that branch reads activityFrom to decide
        // on teacher IDs.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_activity_from") && (getIntent().getExtras().getString("extra_activity_from").equalsIgnoreCase("AdminTeacher") || getIntent().getExtras().getString("extra_activity_from").equalsIgnoreCase("AdminTeacherNotice"))) {
            activityFrom = getIntent().getExtras().getString("extra_activity_from");
        }
        Fragment frag;
        // Repeats the argument building of showTabFragment for the first fragment. It writes into
        // the field bundle as first created, without replacing it.
        if (PrefUtils.getUserType(this) == 1 && !getIntent().getExtras().containsKey("MisaTo.intent.extra.IS_TEACHER_DASHBORAD")) {
            PreviousNoticeFragment selectionFragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                    bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                }
                bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_ID")) {
                    bundle.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.CLASS_ID", -1));
                }
                bundle.putString("MisaTo.intent.extra.CLASS_NAME", getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));
                bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                bundle.putBoolean("MisaTo.intent.extra.is_admin", true);

                if (!TextUtils.isEmpty(activityFrom)) {
                    if (activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                        bundle.putBoolean("extra_activity_from", true);
                    }
                    bundle.putString("MisaTo.intent.extra.TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.TEACHER_ID"));
                    bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.USer_TEACHER_ID"));
                }

                selectionFragment.setArguments(bundle);
            }
            frag = selectionFragment;
        } else {
            NewNoticeFragment selectionFragment = new NewNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                    }
                    bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_ID")) {
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.CLASS_ID", -1));
                    }
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.SUBID")) {
                        bundle.putString("MisaTo.intent.extra.SUBID", getIntent().getExtras().getString("MisaTo.intent.extra.SUBID"));
                    }
                    if (getIntent().getExtras().containsKey(AppUtils.IS_UPDATE)) {
                        bundle.putBoolean(AppUtils.IS_UPDATE, getIntent().getBooleanExtra(AppUtils.IS_UPDATE, false));
                    }
                selectionFragment.setArguments(bundle);
            }
            frag = selectionFragment;
        }
        // In admin mode this shows the admin list; otherwise it shows the fragment for the Create
        // tab.
        showFragment(frag);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The visible fragment lives in mPager, while the ViewPager stays hidden.
        mPager.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);

        // Only onTabSelected reacts, passing tab.getPosition() to showTabFragment; the other two callbacks are empty.
        // The listener is registered after the first fragment is already shown.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Tapping the tab that is already selected does nothing, so the shown fragment is not
            // rebuilt.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes through onBackPressed, so a fragment can consume it the same way as
        // the hardware Back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Applies the same choice of fragment and arguments as showTabFragment, but builds a separate
     * bundle on each getItem call.
     */
    public class NoticeTabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fixed at construction; onResume passes the tab count, which is 1 in admin mode and 2
         * otherwise.
         */
        int itemCount;

        public NoticeTabPagerAdapter(FragmentManager fm, int NumOfItemCount) {
            super(fm);
            this.itemCount = NumOfItemCount;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Fragment getItem(int position) {
            // A local bundle gives each created fragment its own arguments instead of sharing the
            // activity's field.
            Bundle bundle = new Bundle();
            if (PrefUtils.getUserType(NoticeTabActivity.this) == 1 && !getIntent().getExtras().containsKey("MisaTo.intent.extra.IS_TEACHER_DASHBORAD")) {
                PreviousNoticeFragment selectionFragment = new PreviousNoticeFragment();
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                        bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                    }
                    bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                    if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_ID")) {
                        bundle.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.CLASS_ID", -1));
                    }
                    bundle.putString("MisaTo.intent.extra.CLASS_NAME", getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));
                    bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                    bundle.putBoolean("MisaTo.intent.extra.is_admin", true);

                if (!TextUtils.isEmpty(activityFrom)) {
                    if (activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                        bundle.putBoolean("extra_activity_from", true);
                    }
                    bundle.putString("MisaTo.intent.extra.TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.TEACHER_ID"));
                    bundle.putString("MisaTo.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.USer_TEACHER_ID"));
                }

                    selectionFragment.setArguments(bundle);
                }
                // In admin mode every position returns the admin list, regardless of the requested
                // index.
                return selectionFragment;
            }
            switch (position) {
                case 0: {
                        NewNoticeFragment selectionFragment = new NewNoticeFragment();
                        if (getIntent().getExtras() != null) {
                            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                                bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                            }
                            bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_ID")) {
                                bundle.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.CLASS_ID", -1));
                            }
                            if (getIntent().getExtras().containsKey("MisaTo.intent.extra.SUBID")) {
                                bundle.putString("MisaTo.intent.extra.SUBID", getIntent().getExtras().getString("MisaTo.intent.extra.SUBID"));
                            }
                            if (getIntent().getExtras().containsKey(AppUtils.IS_UPDATE)) {
                                bundle.putBoolean(AppUtils.IS_UPDATE, getIntent().getBooleanExtra(AppUtils.IS_UPDATE, false));
                            }
                            selectionFragment.setArguments(bundle);
                        }
                        return selectionFragment;
                    }
                    case 1:
                        PreviousNoticeFragment selectionFragment = new PreviousNoticeFragment();
                            if (getIntent().getExtras() != null) {
                                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_CLASS_ID")) {
                                    bundle.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("MisaTo.intent.extra.TEACHER_CLASS_ID", -1));
                                }
                                bundle.putBoolean("MisaTo.intent.extra.DATE", getIntent().getBooleanExtra("MisaTo.intent.extra.DATE", false));
                                bundle.putBoolean("MisaTo.intent.extra.APPROVAL_STATUS", true);
                                selectionFragment.setArguments(bundle);
                            }
                            return selectionFragment;
                        default:
                            // Positions other than 0 and 1 yield null.
                            return null;
                    }
            }
        }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt only when one already exists and ViewDetailsActivity has set its
        // static dataChanged flag.
        if (pagerAdapter != null && ViewDetailsActivity.dataChanged) {
            pagerAdapter = new NoticeTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(pagerAdapter);
            // Position 1 is the "Previous" tab in two-tab mode.
            viewPager.setCurrentItem(1);
            // Clearing the flag keeps the next resume from rebuilding the adapter again.
            ViewDetailsActivity.dataChanged = false;
        }
    }
}
