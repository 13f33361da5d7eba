package com.misato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Study links of a class subject, and test / term results. */
class StudyLinks {
    static void register(Map<String, Req.Handler> m) {
        m.put("getStudyLinks", StudyLinks::getStudyLinks);
        m.put("saveStudyLink", StudyLinks::saveStudyLink);
        m.put("deleteStudyLink", StudyLinks::deleteStudyLink);
        m.put("getClassResults", q -> classResults(q, false));
        m.put("getTermClassResults", q -> classResults(q, true));
        m.put("getStudentTests", q -> studentTests(q, false));
        m.put("getTermStudentTests", q -> studentTests(q, true));
    }

    static JsonObject getStudyLinks(Req q) throws Req.Fail {
        long classId = q.need("ClassId");
        long subjectId = q.need("SubjectId");
        List<JsonObject> links = new ArrayList<>();
        for (JsonObject l : q.store.rows("StudyLinks")) {
            if (Store.id(l, "ClassId") == classId && Store.id(l, "SubjectId") == subjectId) {
                links.add(l);
            }
        }
        JsonObject subject = new JsonObject();
        subject.addProperty("SubjectId", subjectId);
        subject.add("StudyLinks", q.page(links, "Id", JsonObject::deepCopy));
        JsonArray list = new JsonArray();
        list.add(subject);
        JsonObject o = Req.ok();
        o.add("SubjectStudyLinks", list);
        return o;
    }

    /** Id -1 adds a link; another Id updates that link. */
    static JsonObject saveStudyLink(Req q) throws Req.Fail {
        long id = q.num("Id", -1);
        JsonObject link = id == -1 ? new JsonObject() : q.row("StudyLinks", "Id", id, "Study link");
        long classId = q.need("ClassId");
        long subjectId = q.need("SubjectId");
        q.row("Classes", "ClassId", classId, "Class");
        q.row("Subjects", "SubjectId", subjectId, "Subject");
        link.addProperty("Id", id == -1 ? q.store.nextId("StudyLinks", "Id") : id);
        link.addProperty("ClassId", classId);
        link.addProperty("SubjectId", subjectId);
        link.addProperty("Title", q.needStr("Title"));
        link.addProperty("Url", q.needStr("Url"));
        if (id == -1) {
            q.store.add("StudyLinks", link);
        }
        return Req.ok();
    }

    static JsonObject deleteStudyLink(Req q) throws Req.Fail {
        long id = q.need("Id");
        q.row("StudyLinks", "Id", id, "Study link");
        q.store.remove("StudyLinks", l -> Store.id(l, "Id") == id);
        return Req.ok();
    }

    /** The tests (or term exams) of a subject in a class, newest first. */
    private static List<JsonObject> tests(Req q, long classId, long subjectId, boolean term) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : q.store.rows("Tests")) {
            if (Store.id(t, "ClassId") == classId && Store.id(t, "SubjectId") == subjectId && Store.flag(t, "IsTerm") == term) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparing((JsonObject t) -> Store.day(Store.text(t, "TestDate"))).reversed());
        return list;
    }

    /** The marks rows of a test. */
    private static List<JsonObject> marks(Req q, JsonObject test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : q.store.rows("Marks")) {
            if (Store.id(m, "TestId") == Store.id(test, "TestId")) {
                list.add(m);
            }
        }
        return list;
    }

    private static JsonObject test(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("TestName", Store.text(t, "TestName"));
        o.addProperty("TestDate", Store.text(t, "TestDate"));
        o.add("MaxMarks", t.get("MaxMarks"));
        return o;
    }

    /** Per test: the class's average (two decimals) and highest marks. */
    static JsonObject classResults(Req q, boolean term) throws Req.Fail {
        long classId = q.need("ClassId");
        q.row("Classes", "ClassId", classId, "Class");
        JsonArray out = new JsonArray();
        for (JsonObject t : tests(q, classId, q.need("SubjectId"), term)) {
            List<JsonObject> marks = marks(q, t);
            double sum = 0;
            double high = 0;
            for (JsonObject m : marks) {
                double obtained = m.get("ObtainedMarks").getAsDouble();
                sum += obtained;
                high = Math.max(high, obtained);
            }
            JsonObject o = test(t);
            o.addProperty("AverageMarks", marks.isEmpty() ? 0 : Math.round(sum * 100 / marks.size()) / 100.0);
            o.addProperty("HighestMarks", high);
            out.add(o);
        }
        JsonObject o = Req.ok();
        o.add("ClassResults", out);
        return o;
    }

    static JsonObject studentTests(Req q, boolean term) throws Req.Fail {
        JsonObject st = q.row("Students", "StudentId", q.need("StudentId"), "Student");
        JsonArray out = new JsonArray();
        for (JsonObject t : tests(q, Store.id(st, "ClassId"), q.need("SubjectId"), term)) {
            for (JsonObject m : marks(q, t)) {
                if (Store.id(m, "StudentId") == Store.id(st, "StudentId")) {
                    JsonObject o = test(t);
                    o.add("ObtainedMarks", m.get("ObtainedMarks"));
                    o.addProperty("Grade", Store.text(m, "Grade"));
                    out.add(o);
                }
            }
        }
        JsonObject o = Req.ok();
        o.add("ListOfAllTest", out);
        return o;
    }
}
