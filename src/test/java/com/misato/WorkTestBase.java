package com.misato;

import com.google.gson.JsonObject;
import com.misato.ui.HomeworkTabActivity;

/** Helpers of the work-screen tests. */
abstract class WorkTestBase extends ServerTestBase {

    /** A teacher class's works in HomeworkTabActivity, with the extras that TimeTableActivity's Homework action passes. */
    static HomeworkTabActivity hostList(int teacherClassId) {
        return launch(HomeworkTabActivity.class, intent(HomeworkTabActivity.class, "TEACHER_CLASS_ID", teacherClassId,
                "CLASS_NAME", "Class 6-A", "TEACHER_ID", "3", "DATE", true));
    }

    /** A live stored row of the server. */
    JsonObject stored(String table, String key, long id) {
        return server().store().find(table, key, id);
    }
}
