package com.misato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;

/** Class lists, class and teacher timetables, free teachers. */
class Classes {
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    static void register(Map<String, Req.Handler> m) {
        m.put("getClassList", Classes::getClassList);
        m.put("getTeacherClassList", Classes::getTeacherClassList);
        m.put("getTeacherClasses", Classes::getTeacherClasses);
        m.put("getAdminTimeTable", Classes::getClassTimeTable);
        m.put("getTeacherTimeTable", Classes::getClassTimeTable);
        m.put("getTimeTable", Classes::getTimeTable);
        m.put("fetchFreeTeachers", Classes::fetchFreeTeachers);
    }

    /** The classes by name then section. */
    private static List<JsonObject> classes(Req q) {
        List<JsonObject> list = q.store.rows("Classes");
        list.sort(Comparator.comparing((JsonObject c) -> Store.text(c, "ClassName")).thenComparing(c -> Store.text(c, "Section")));
        return list;
    }

    private static JsonObject classInfo(JsonObject c, long teacherClassId) {
        JsonObject o = new JsonObject();
        o.addProperty("ClassId", Store.id(c, "ClassId"));
        o.addProperty("ClassName", Store.text(c, "ClassName"));
        o.addProperty("Section", Store.text(c, "Section"));
        o.addProperty("TeacherClassId", teacherClassId);
        return o;
    }

    private static JsonObject withCategories(Req q, String key, JsonArray rows) {
        JsonObject o = Req.ok();
        o.add(key, rows);
        o.add("Categories", Req.array(q.store.rows("Categories")));
        return o;
    }

    static JsonObject getClassList(Req q) throws Req.Fail {
        long user = q.num("Id", -1);
        long category = q.num("CategoryId", -1);
        long teacherId = user == -1 ? -1 : Store.id(q.teacherOfUser(user), "TeacherId");
        JsonArray out = new JsonArray();
        for (JsonObject c : classes(q)) {
            long tc = 0;
            for (JsonObject r : q.store.rows("TeacherClasses")) {
                if (tc == 0 && Store.id(r, "ClassId") == Store.id(c, "ClassId") && Store.id(r, "TeacherId") == teacherId) {
                    tc = Store.id(r, "TeacherClassId");
                }
            }
            if ((category == -1 || Store.id(c, "CategoryId") == category) && (teacherId == -1 || tc != 0)) {
                out.add(classInfo(c, tc));
            }
        }
        return withCategories(q, "Classes", out);
    }

    static JsonObject getTeacherClassList(Req q) throws Req.Fail {
        long teacherId = Store.id(q.teacherOfUser(q.need("TeacherId")), "TeacherId");
        long category = q.num("CategoryId", -1);
        JsonArray out = new JsonArray();
        for (JsonObject c : classes(q)) {
            for (JsonObject r : q.store.rows("TeacherClasses")) {
                if (Store.id(r, "TeacherId") == teacherId && Store.id(r, "ClassId") == Store.id(c, "ClassId")
                        && (category == -1 || Store.id(c, "CategoryId") == category)) {
                    out.add(classInfo(c, Store.id(r, "TeacherClassId")));
                }
            }
        }
        return withCategories(q, "TimeTableData", out);
    }

    static JsonObject getTeacherClasses(Req q) throws Req.Fail {
        long user = q.num("Id", -1);
        long coordinator = user == -1 ? -1 : Store.id(q.teacherOfUser(user), "TeacherId");
        JsonArray out = new JsonArray();
        for (JsonObject c : classes(q)) {
            if (coordinator == -1 || Store.id(c, "CoordinatorId") == coordinator) {
                JsonObject o = new JsonObject();
                o.addProperty("ClassId", Store.id(c, "ClassId"));
                o.addProperty("ClassName", q.classLabel(Store.id(c, "ClassId")));
                out.add(o);
            }
        }
        JsonObject o = Req.ok();
        o.add("Classes", out);
        return o;
    }

    /** The periods of the week (Monday first, then by period) with their teacher class. */
    private static List<JsonObject[]> periods(Req q) {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonObject p : q.store.rows("Periods")) {
            list.add(new JsonObject[]{p, q.teacherClass(Store.id(p, "TeacherClassId"))});
        }
        list.sort(Comparator.comparingInt((JsonObject[] p) -> day(p[0]).getValue()).thenComparingLong(p -> Store.id(p[0], "Period")));
        return list;
    }

    private static DayOfWeek day(JsonObject period) {
        return DayOfWeek.valueOf(Store.text(period, "Day").toUpperCase(Locale.ENGLISH));
    }

    private static String hour(JsonObject period, String key) {
        return LocalTime.parse(Store.text(period, key)).format(HOUR);
    }

    /** The keys both timetable rows share. */
    private static JsonObject entry(Req q, JsonObject p, JsonObject tc) {
        JsonObject o = new JsonObject();
        JsonObject t = q.store.find("Teachers", "TeacherId", Store.id(tc, "TeacherId"));
        o.addProperty("Day", Store.text(p, "Day"));
        o.addProperty("Period", Store.id(p, "Period"));
        o.addProperty("TeacherClassId", Store.id(tc, "TeacherClassId"));
        o.addProperty("TeacherId", Store.id(t, "TeacherId"));
        o.addProperty("UserTeacherId", Store.id(t, "UserTeacherId"));
        o.addProperty("TeacherName", Store.text(t, "TeacherName"));
        o.addProperty("ClassId", Store.id(tc, "ClassId"));
        o.addProperty("ClassName", q.classLabel(Store.id(tc, "ClassId")));
        o.addProperty("SubjectId", Store.id(tc, "SubjectId"));
        o.addProperty("SubjectName", q.subjectName(Store.id(tc, "SubjectId")));
        return o;
    }

    /** The week of the class or teacher of the request's idKey ([] when none is given), each row with its own keys. */
    private static JsonObject week(Req q, String table, String idKey, String what, BiConsumer<JsonObject, JsonObject[]> keys)
            throws Req.Fail {
        long id = q.num(idKey, 0);
        if (id != 0) {
            q.row(table, idKey, id, what);
        }
        JsonArray out = new JsonArray();
        for (JsonObject[] p : periods(q)) {
            if (Store.id(p[1], idKey) == id) {
                JsonObject o = entry(q, p[0], p[1]);
                keys.accept(o, p);
                out.add(o);
            }
        }
        JsonObject o = Req.ok();
        o.add("TimeTableData", out);
        return o;
    }

    /** getAdminTimeTable and getTeacherTimeTable: the week of class ClassId. */
    static JsonObject getClassTimeTable(Req q) throws Req.Fail {
        return week(q, "Classes", "ClassId", "Class", (o, p) -> {
            o.addProperty("TimeRange", hour(p[0], "StartTime") + "-" + hour(p[0], "EndTime"));
            o.addProperty("IsActiveClass", Store.flag(p[1], "IsActiveClass"));
        });
    }

    /** getTimeTable: the week of teacher TeacherId; Options 2 to 8, with 1 (attendance) first for the class teacher. */
    static JsonObject getTimeTable(Req q) throws Req.Fail {
        return week(q, "Teachers", "TeacherId", "Teacher", (o, p) -> {
            o.addProperty("StartTime", hour(p[0], "StartTime"));
            boolean classTeacher = Store.flag(p[1], "IsClassTeacher");
            o.addProperty("IsClassTeacher", classTeacher);
            JsonArray options = new JsonArray();
            for (int i = classTeacher ? 1 : 2; i <= 8; i++) {
                options.add(i);
            }
            o.add("Options", options);
        });
    }

    /** Teachers with no period on day Id (1 = Monday … 7 = Sunday; [] for 0), by name. */
    static JsonObject fetchFreeTeachers(Req q) throws Req.Fail {
        long id = q.need("Id");
        if (id < 0 || id > 7) {
            throw new Req.Fail("Wrong day " + id + ".");
        }
        Set<Long> busy = new TreeSet<>();
        for (JsonObject[] p : periods(q)) {
            if (day(p[0]).getValue() == id) {
                busy.add(Store.id(p[1], "TeacherId"));
            }
        }
        List<JsonObject> teachers = q.store.rows("Teachers");
        teachers.sort(Comparator.comparing(t -> Store.text(t, "TeacherName")));
        JsonArray out = new JsonArray();
        for (JsonObject t : teachers) {
            long teacherId = Store.id(t, "TeacherId");
            if (id != 0 && !busy.contains(teacherId)) {
                Set<String> subjects = new TreeSet<>();
                for (JsonObject r : q.store.rows("TeacherClasses")) {
                    if (Store.id(r, "TeacherId") == teacherId) {
                        subjects.add(q.subjectName(Store.id(r, "SubjectId")));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("TeacherId", teacherId);
                o.addProperty("TeacherName", Store.text(t, "TeacherName"));
                o.addProperty("SubjectName", String.join(", ", subjects));
                out.add(o);
            }
        }
        JsonObject o = Req.ok();
        o.add("FreeTeachersInfo", out);
        return o;
    }
}
