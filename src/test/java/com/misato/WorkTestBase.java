package com.misato;

import android.os.Bundle;
import com.google.gson.JsonObject;
import com.misato.Fragment.PreviousWorkFragment;
import com.misato.ui.FragmentHolderActivity;

/** Helpers of the work-screen tests (issue 7). */
abstract class WorkTestBase extends ServerTestBase {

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

    /** A live stored row of the server. */
    JsonObject stored(String table, String key, long id) {
        return server().store().find(table, key, id);
    }
}
