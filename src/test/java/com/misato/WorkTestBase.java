package com.misato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.misato.Fragment.PreviousWorkFragment;
import com.misato.ui.FragmentHolderActivity;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the work-screen tests (issue 7). */
abstract class WorkTestBase extends ServerTestBase {
    static final String X = "MisaTo.intent.extra.";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent intent(Class<?> type) {
        return new Intent(app(), type);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** PreviousWorkFragment of a teacher class in FragmentHolderActivity, with a host's arguments. */
    static FragmentHolderActivity hostList(int teacherClassId) {
        FragmentHolderActivity a = launch(FragmentHolderActivity.class, intent(FragmentHolderActivity.class));
        Bundle args = new Bundle();
        args.putInt(X + "TEACHER_CLASS_ID", teacherClassId);
        args.putString(X + "CLASS_NAME", "Class 6-A");
        PreviousWorkFragment f = new PreviousWorkFragment();
        f.setArguments(args);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, f, PreviousWorkFragment.TAG).commitNow();
        return a;
    }

    /** Laid out at a phone's size, so that the view holders exist. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** An item of the toolbar menu, or null. */
    static MenuItem menuItem(Activity a, int id) {
        idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the latest confirm dialog with its positive button. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A live stored row of the server. */
    JsonObject stored(String table, String key, long id) {
        return server().store().find(table, key, id);
    }
}
