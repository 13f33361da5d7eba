package com.misato.server;

import com.google.gson.JsonArray;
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
    static void register(Map<String, Req.Handler> m) {
        m.put("getStudentList", Students::getStudentList);
        m.put("searchStudent", Students::searchStudent);
    }

    /** A student as the app's Student reads it (ParentId as text) with its class label. */
    static JsonObject view(Req q, JsonObject st) {
        JsonObject o = st.deepCopy();
        o.addProperty("ParentId", String.valueOf(Store.id(st, "ParentId")));
        o.addProperty("ClassName", q.classLabel(Store.id(st, "ClassId")));
        return o;
    }

    private static final Comparator<JsonObject> BY_ROLL = Comparator.comparingLong(st -> Store.id(st, "RollNo"));

    static JsonObject getStudentList(Req q) throws Req.Fail {
        long classId = q.need("ClassId");
        q.row("Classes", "ClassId", classId, "Class");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : q.s.rows("Students")) {
            if (Store.id(st, "ClassId") == classId) {
                list.add(st);
            }
        }
        list.sort(q.str("SortBy").equalsIgnoreCase("Name") ? Comparator.comparing(st -> Store.text(st, "Name")) : BY_ROLL);
        JsonArray out = new JsonArray();
        for (JsonObject st : list) {
            out.add(view(q, st));
        }
        JsonObject o = Req.ok();
        o.add("Students", out);
        return o;
    }

    static JsonObject searchStudent(Req q) throws Req.Fail {
        String text = q.needStr("Searchstring").trim().toLowerCase(Locale.ENGLISH);
        long user = q.num("TeacherId", -1);
        Set<Long> classes = new TreeSet<>();
        if (user != -1) {
            JsonObject teacher = q.teacherOfUser(user);
            if (teacher == null) {
                throw new Req.Fail("Teacher not found.");
            }
            long teacherId = Store.id(teacher, "TeacherId");
            for (JsonObject r : q.s.rows("TeacherClasses")) {
                if (Store.id(r, "TeacherId") == teacherId) {
                    classes.add(Store.id(r, "ClassId"));
                }
            }
            for (JsonObject c : q.s.rows("Classes")) {
                if (q.bool("IsCord", false) && Store.id(c, "CoordinatorId") == teacherId) {
                    classes.add(Store.id(c, "ClassId"));
                }
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : q.s.rows("Students")) {
            String all = (Store.text(st, "Name") + "\n" + Store.text(st, "AdmissionCode") + "\n" + Store.text(st, "ContactNumber"))
                    .toLowerCase(Locale.ENGLISH);
            if (all.contains(text) && (user == -1 || classes.contains(Store.id(st, "ClassId")))) {
                list.add(st);
            }
        }
        list.sort(Comparator.comparing((JsonObject st) -> q.classLabel(Store.id(st, "ClassId"))).thenComparing(BY_ROLL));
        JsonArray out = new JsonArray();
        for (JsonObject st : list) {
            out.add(view(q, st));
        }
        JsonObject o = Req.ok();
        o.add("Students", out);
        return o;
    }
}
