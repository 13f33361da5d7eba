/*
 * Shows one screen-specific fragment inside R.id.contentFrame. The fragment is chosen by the
 * frag_tag string in the launching intent's extras, matched case-insensitively against a fixed set
 * of tags. Each branch reuses a fragment already registered under the incoming tag or creates a
 * new one, sets the action bar title from extras, and attaches arguments either copied key by key
 * or as the whole extras bundle. It then queues a replace, and a single commit after the branch
 * chain applies it. Back presses, including the toolbar up arrow, first go to any hosted fragment
 * that implements BackPressHandler before the default back behaviour runs.
 */
package com.misato.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.misato.Fragment.AdminContactFragment;
import com.misato.Fragment.AllTeacherTimeTableFragment;
import com.misato.Fragment.AttendanceReportFragment;
import com.misato.Fragment.CreateDiaryFragment;
import com.misato.Fragment.HomeworkNoticeFragment;
import com.misato.Fragment.NewHomeworkFragment;
import com.misato.Fragment.NewNoticeFragment;
import com.misato.Fragment.NewNoticeFragmentCoordinator;
import com.misato.Fragment.NewWarningCardFragment;
import com.misato.Fragment.PreviousNoticeFragment;
import com.misato.Fragment.PreviousWarningCardFragment;
import com.misato.Fragment.PreviousWorkFragment;
import com.misato.Fragment.StudentAttendanceCalendarFargment;
import com.misato.Fragment.StudentLeaveSummaryFragment;
import com.misato.Fragment.StudentListFragment;
import com.misato.Fragment.TeacherLeaveSummaryFragment;
import com.misato.R;
import com.misato.utils.AppUtils;

import java.util.List;

import app.base.ui.BackPressHandler;
import common.base.activity.BaseActivity;

public class FragmentHolderActivity extends BaseActivity {

    /**
     * onCreate replaces into R.id.contentFrame, so the layout returned here must contain a
     * container with that id.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_holder;
    }

    /**
     * Walks the fragments in the manager's list order and stops at the first BackPressHandler
     * whose handleBackPress returns true; fragments that do not implement the interface are
     * skipped. Only when none claims the press does the activity fall back to the superclass back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Object entry : frags) {
            if (entry instanceof BackPressHandler) {
                handled = ((BackPressHandler) entry).handleBackPress();
                // Breaking here keeps a later handler from overwriting a true result with false,
                // so a consumed press is never also passed to the superclass.
                if (handled) {
                    break;
                }
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * When extras exist they must carry the frag_tag string; with no extras at all nothing is
     * added and the content frame keeps what the layout inflates. The matching branch decides the
     * fragment, the title and the arguments, and ft stays null when no tag matches.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        ButterKnife.bind(this);

        // The up arrow set here is handled in onOptionsItemSelected, which routes it through
        // onBackPressed.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        Fragment mFragment = null;
        // The first two branches use this bundle as it is. Most other branches replace it with a
        // fresh one or pass the intent extras directly, and three branches set no arguments at
        // all.
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            String mFrag_tag = getIntent().getExtras().getString("MisaTo.intent.extra.frag_tag");
            // PARENT_ID is read for every tag but only the PreviousNoticeFragment branch forwards
            // it.
            String parentId = getIntent().getExtras().getString("MisaTo.intent.extra.PARENT_ID");
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = null;
            if (mFrag_tag.equalsIgnoreCase("AttendanceReport")) {
                // The lookup uses the incoming tag as spelled in the extras, while replace
                // registers the branch's fixed spelling, so an existing instance is found only
                // when both match exactly; otherwise a new fragment is built. Each branch repeats
                // this pattern.
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new AttendanceReportFragment();
                }

                // Example: with a name extra of "7B" the title reads "Attendance - 7B"; without
                // the key it falls back to the formatted plain word.
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.name")) {
                    getSupportActionBar().setTitle("Attendance - " + getIntent().getExtras().getString("MisaTo.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Attendance"));
                }
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "AttendanceReport");
                // Bundle.getInt returns 0 when STUDENT_ID is absent, so the fragment then receives
                // a student id of 0; a missing extra_activity_from becomes a null string argument.
                args.putInt("MisaTo.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.STUDENT_ID"));
                args.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                // Arguments are attached after replace is queued but before the commit at the end,
                // so they are in place when the transaction runs.
                mFragment.setArguments(args);
            } else if (mFrag_tag.equalsIgnoreCase(PreviousWorkFragment.TAG)) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new PreviousWorkFragment();
                }

                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.name")) {
                    getSupportActionBar().setTitle("Homework - " + getIntent().getExtras().getString("MisaTo.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Homework"));
                }
                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, PreviousWorkFragment.TAG);
                args.putInt("MisaTo.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.STUDENT_ID"));
                args.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                mFragment.setArguments(args);
            } else if (mFrag_tag.equalsIgnoreCase("PreviousNoticeFragment")) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                args = new Bundle();
                if (mFragment == null) {
                    mFragment = new PreviousNoticeFragment();
                }

                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.name"))
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("MisaTo.intent.extra.name"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notice"));

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "PreviousNoticeFragment");
                // The parent id may be null here when the intent did not carry it.
                args.putString("MisaTo.intent.extra.PARENT_ID", parentId);
                mFragment.setArguments(args);
            } else if (mFrag_tag.equalsIgnoreCase(AllTeacherTimeTableFragment.TAG)) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                args = new Bundle();
                if (mFragment == null) {
                    mFragment = new AllTeacherTimeTableFragment();
                }

                getSupportActionBar().setTitle(AppUtils.formatTitle("Timetable"));

                // Here CLASS_ID arrives as a string and is parsed to an int, whereas the notice
                // branches read it as an int extra. A missing or non-numeric value makes
                // Integer.parseInt throw NumberFormatException out of onCreate.
                args.putInt("MisaTo.intent.extra.CLASS_ID", Integer.parseInt(getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_ID")));
                // The user type is fixed to "parent" for this screen regardless of the extras.
                args.putString("MisaTo.intent.extra.USER_TYPE", "parent");
                mFragment.setArguments(args);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, AllTeacherTimeTableFragment.TAG);

            } else if (mFrag_tag.equalsIgnoreCase(NewNoticeFragment.TAG)) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                args = new Bundle();
                if (mFragment == null) {
                    mFragment = new NewNoticeFragment();
                }

                // Without CLASS_NAME the plural "Notices" is used, whereas the coordinator branch
                // falls back to the singular "Notice".
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_NAME"))
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notices"));
                args.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.CLASS_ID"));
                args.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.TEACHER_CLASS_ID"));
                // DATE is always set to true for the notice, coordinator and homework creation
                // fragments.
                args.putBoolean("MisaTo.intent.extra.DATE", true);
                // is_admin and TEACHER_ID are copied only when present, so the fragment can tell
                // an absent value from false or null by checking for the key.
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.is_admin"))
                    args.putBoolean("MisaTo.intent.extra.is_admin", getIntent().getExtras().getBoolean("MisaTo.intent.extra.is_admin"));
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_ID"))
                    args.putString("MisaTo.intent.extra.TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.TEACHER_ID"));
                mFragment.setArguments(args);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, NewNoticeFragment.TAG);

            } else if (mFrag_tag.equalsIgnoreCase("CreateDiaryFragment")) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new CreateDiaryFragment();
                }

                // The title concatenates CLASS_NAME without a presence check, so a missing key
                // shows "Planner - null".
                getSupportActionBar().setTitle("Planner - " + getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));

                // The whole extras bundle is handed over, frag_tag included, so the fragment reads
                // whatever keys the caller supplied.
                mFragment.setArguments(getIntent().getExtras());

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "CreateDiaryFragment");

            } else if (mFrag_tag.equalsIgnoreCase("AdminNoteFragment")) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new AdminContactFragment();
                }

                // This branch and the two leave-summary branches attach no arguments, so those
                // fragments get nothing from the intent here.
                getSupportActionBar().setTitle("Admin Note");

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "AdminNoteFragment");

            } else if (mFrag_tag.equalsIgnoreCase("StudentLeaveFragment")) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new StudentLeaveSummaryFragment();
                }
                getSupportActionBar().setTitle("Student Leaves");

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "StudentLeaveFragment");
            } else if (mFrag_tag.equalsIgnoreCase("TeacherLeaveFragment")) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new TeacherLeaveSummaryFragment();
                }
                getSupportActionBar().setTitle("Teacher Leaves");

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "TeacherLeaveFragment");
            } else if (mFrag_tag.equalsIgnoreCase(NewHomeworkFragment.newHomeworkTag)) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                args = new Bundle();
                if (mFragment == null) {
                    mFragment = new NewHomeworkFragment();
                }

                // There is no fallback title when CLASS_NAME is missing, so the action bar keeps
                // whatever title it already shows.
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_NAME"))
                    getSupportActionBar().setTitle("Work - " + getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));

                // Unlike the notice branches, only TEACHER_CLASS_ID and the DATE flag are passed;
                // CLASS_ID is not forwarded.
                args.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.TEACHER_CLASS_ID"));
                args.putBoolean("MisaTo.intent.extra.DATE", true);
                mFragment.setArguments(args);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, NewHomeworkFragment.newHomeworkTag);

            } else if (mFrag_tag.equalsIgnoreCase(NewNoticeFragmentCoordinator.TAG)) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                args = new Bundle();
                if (mFragment == null) {
                    mFragment = new NewNoticeFragmentCoordinator();
                }

                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_NAME"))
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notice"));

                args.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.CLASS_ID"));
                args.putInt("MisaTo.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.TEACHER_CLASS_ID"));
                args.putBoolean("MisaTo.intent.extra.DATE", true);
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.is_admin"))
                    args.putBoolean("MisaTo.intent.extra.is_admin", getIntent().getExtras().getBoolean("MisaTo.intent.extra.is_admin"));
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.TEACHER_ID"))
                    args.putString("MisaTo.intent.extra.TEACHER_ID", getIntent().getExtras().getString("MisaTo.intent.extra.TEACHER_ID"));
                mFragment.setArguments(args);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, NewNoticeFragmentCoordinator.TAG);

            } else if (mFrag_tag.equalsIgnoreCase(PreviousWarningCardFragment.TAG)) {
                // A card_type of "W", in any case, selects the warning title and any other value
                // selects the appreciation title; without the key the title is left unchanged.
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("MisaTo.intent.extra.card_type")){
                    if (getIntent().getExtras().getString("MisaTo.intent.extra.card_type").equalsIgnoreCase("W")){
                        getSupportActionBar().setTitle("Warning Cards");
                    } else {
                        getSupportActionBar().setTitle("Appreciation Cards");
                    }
                }
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new PreviousWarningCardFragment();
                }

                // The full extras bundle, card_type included, becomes the fragment's arguments.
                mFragment.setArguments(getIntent().getExtras());

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, PreviousWarningCardFragment.TAG);
            } else if (mFrag_tag.equalsIgnoreCase(StudentAttendanceCalendarFargment.TAG)) {
                // The name extra, when present, becomes the whole title with no prefix.
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.name")){
                    getSupportActionBar().setTitle(getIntent().getExtras().getString("MisaTo.intent.extra.name"));
                } else{
                    getSupportActionBar().setTitle("Student Attendance");
                }

                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new StudentAttendanceCalendarFargment();
                }

                mFragment.setArguments(getIntent().getExtras());

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, StudentAttendanceCalendarFargment.TAG);
            } else if (mFrag_tag.equalsIgnoreCase(NewWarningCardFragment.TAG)) {
                // The title is fixed to "Warning Cards" here without consulting card_type.
                getSupportActionBar().setTitle("Warning Cards");
                mFragment = fm.findFragmentByTag(mFrag_tag);
                if (mFragment == null) {
                    mFragment = new NewWarningCardFragment();
                }

                mFragment.setArguments(getIntent().getExtras());

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, NewWarningCardFragment.TAG);
            } else if (mFrag_tag.equalsIgnoreCase("StudentListFragment")) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                args = new Bundle();
                if (mFragment == null) {
                    mFragment = new StudentListFragment();
                }

                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.CLASS_NAME"))
                    getSupportActionBar().setTitle("Students - " + getIntent().getExtras().getString("MisaTo.intent.extra.CLASS_NAME"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Students"));

                // CLASS_ID defaults to 0 when absent, and the diary_item list is copied only when
                // the key exists.
                args.putInt("MisaTo.intent.extra.CLASS_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.CLASS_ID"));
                if (getIntent().getExtras().containsKey("MisaTo.intent.extra.diary_item"))
                    args.putParcelableArrayList("MisaTo.intent.extra.diary_item", getIntent().getExtras().getParcelableArrayList("MisaTo.intent.extra.diary_item"));
                mFragment.setArguments(args);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "StudentListFragment");
            } else if (mFrag_tag.equalsIgnoreCase("HomeworkNoticeFragment")) {
                mFragment = fm.findFragmentByTag(mFrag_tag);
                args = new Bundle();
                if (mFragment == null) {
                    mFragment = new HomeworkNoticeFragment();
                }

                // Comparing from the constant side means a null extra_activity_from simply picks
                // the "Notices" title. Example: "homework" matches case-insensitively and yields
                // the Homework title.
                if ("Homework".equalsIgnoreCase(getIntent().getExtras().getString("extra_activity_from")))
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Homework"));
                else
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notices"));

                // All three values are forwarded even when absent, as null strings or a student id
                // of 0.
                args.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                args.putString("MisaTo.intent.extra.CALL_FROM", getIntent().getExtras().getString("MisaTo.intent.extra.CALL_FROM"));
                args.putInt("MisaTo.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("MisaTo.intent.extra.STUDENT_ID"));
                mFragment.setArguments(args);

                ft = fm.beginTransaction();
                ft.replace(R.id.contentFrame, mFragment, "HomeworkNoticeFragment");
            }
            // ft is still null when frag_tag matched no branch, and then nothing is committed.
            // This single commit serves every branch, so each branch only has to queue its
            // replace.
            if (ft != null) {
                // TRANSIT_NONE swaps the fragment in without a transition animation.
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.commit();
            }
        }

    }

    /**
     * The toolbar up arrow goes through onBackPressed, so fragments implementing BackPressHandler
     * can intercept it the same way as a back press; other menu items fall to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        switch (_item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(_item);
        }
    }
}
