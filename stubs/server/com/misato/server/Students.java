package com.misato.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** A class's students and the student search. */
class Students {
    private static final Comparator<JsonObject> BY_ROLL = Comparator.comparingLong(st -> Store.id(st, "RollNo"));

    static void register(Map<String, Req.Handler> m) {
        m.put("getStudentList", Students::getStudentList);
        m.put("searchStudent", Students::searchStudent);
    }

    static JsonObject getStudentList(Req q) throws Req.Fail {
        long classId = q.need("ClassId");
        q.row("Classes", "ClassId", classId, "Class");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : q.store.rows("Students")) {
            if (Store.id(st, "ClassId") == classId) {
                list.add(st);
            }
        }
        list.sort(q.str("SortBy").equalsIgnoreCase("Name") ? Comparator.comparing(st -> Store.text(st, "Name")) : BY_ROLL);
        JsonObject o = Req.ok();
        o.add("Students", Req.array(list));
        return o;
    }

    static JsonObject searchStudent(Req q) throws Req.Fail {
        String text = q.needStr("Searchstring").trim().toLowerCase(Locale.ENGLISH);
        long user = q.num("TeacherId", -1);
        Set<Long> classes = new TreeSet<>();
        if (user != -1) {
            long teacherId = Store.id(q.teacherOfUser(user), "TeacherId");
            for (JsonObject r : q.store.rows("TeacherClasses")) {
                if (Store.id(r, "TeacherId") == teacherId) {
                    classes.add(Store.id(r, "ClassId"));
                }
            }
            for (JsonObject c : q.store.rows("Classes")) {
                if (q.bool("IsCord", false) && Store.id(c, "CoordinatorId") == teacherId) {
                    classes.add(Store.id(c, "ClassId"));
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : q.store.rows("Students")) {
            String all = (Store.text(st, "Name") + "\n" + Store.text(st, "AdmissionCode") + "\n" + Store.text(st, "ContactNumber"))
                    .toLowerCase(Locale.ENGLISH);
            if (all.contains(text) && (user == -1 || classes.contains(Store.id(st, "ClassId")))) {
                list.add(st);
            }
        }
        list.sort(Comparator.comparing((JsonObject st) -> q.classLabel(Store.id(st, "ClassId"))).thenComparing(BY_ROLL));
        JsonObject o = Req.ok();
        o.add("Students", Req.array(list));
        return o;
    }
}
