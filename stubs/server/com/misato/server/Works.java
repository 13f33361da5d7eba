package com.misato.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Works: details, delete, approval, description, comments switch, seen marks, new works, feeds. */
class Works {
    private static final DateTimeFormatter SENT_DAY = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter SENT_TIME = DateTimeFormatter.ofPattern("MMM dd yyyy hh:mma", Locale.ENGLISH);
    private static final String[] TYPES = {"", "Homework", "Test", "Assignment"};

    static void register(Map<String, Req.Handler> m) {
        m.put("getWorkDetails", Works::getWorkDetails);
        m.put("deleteWork", Works::deleteWork);
        m.put("approveWork", q -> approval(q, 1));
        m.put("rejectWork", q -> approval(q, 2));
        m.put("updateWorkDescription", Works::updateWorkDescription);
        m.put("enableComment", Works::enableComment);
        m.put("updateWorkSeen", Works::updateWorkSeen);
        m.put("submitHomework", Works::submitWork);
        m.put("submitTest", Works::submitWork);
        m.put("getWorks", Works::getWorks);
        m.put("getStudentDayReport", Works::getStudentDayReport);
        m.put("getPreviousWorks", Works::getPreviousWorks);
    }

    /** A work row as the app's PreviousWork reads it, with IsSubmitted for the student (-1: none). */
    static JsonObject view(Req q, JsonObject w, long studentId) {
        JsonObject o = w.deepCopy();
        JsonObject tc = q.teacherClass(Store.id(w, "TeacherClassId"));
        long teacherId = Store.id(tc, "TeacherId");
        long classId = Store.id(tc, "ClassId");
        o.addProperty("WorkType", TYPES[(int) Store.id(w, "WorkTypeId")]);
        o.addProperty("Subject", q.subjectName(Store.id(tc, "SubjectId")));
        o.addProperty("Teacher", q.teacherName(teacherId));
        o.addProperty("TeacherId", String.valueOf(teacherId));
        o.addProperty("ClassName", q.classLabel(classId));
        o.addProperty("ClassId", String.valueOf(classId));
        o.addProperty("IsSubmitted", submitted(q, Store.id(w, "WorkId"), studentId));
        o.addProperty("IsSolution", !Store.text(w, "SolutionFile").isEmpty());
        return o;
    }

    /** Whether the student has submitted the work (a submission with remarks only does not count). */
    static boolean submitted(Req q, long workId, long studentId) {
        JsonObject sub = Submissions.find(q, workId, studentId);
        return sub != null && !Store.text(sub, "SubmittedDate").isEmpty();
    }

    static JsonObject getWorkDetails(Req q) throws Req.Fail {
        JsonObject w = q.row("Works", "WorkId", q.need("WorkId"), "Work");
        JsonObject o = Req.ok();
        o.add("Work", view(q, w, q.num("StudentId", -1)));
        return o;
    }

    static JsonObject deleteWork(Req q) throws Req.Fail {
        long id = q.need("WorkId");
        q.row("Works", "WorkId", id, "Work");
        q.store.remove("Works", w -> Store.id(w, "WorkId") == id);
        q.store.remove("Submissions", r -> Store.id(r, "WorkId") == id);
        q.store.remove("WorkSeens", r -> Store.id(r, "WorkId") == id);
        Comments.removeAll(q, "work", id);
        return Req.ok();
    }

    static JsonObject approval(Req q, int status) throws Req.Fail {
        q.row("Works", "WorkId", q.need("WorkId"), "Work").addProperty("ApprovalStatus", status);
        return Req.ok();
    }

    static JsonObject updateWorkDescription(Req q) throws Req.Fail {
        q.row("Works", "WorkId", q.need("WorkId"), "Work").addProperty("Description", q.str("Description"));
        return Req.ok();
    }

    static JsonObject enableComment(Req q) throws Req.Fail {
        q.row("Works", "WorkId", q.need("Id"), "Work").addProperty("IsCommentEnabled", true);
        return Req.ok();
    }

    static JsonObject updateWorkSeen(Req q) throws Req.Fail {
        long work = q.need("WorkId");
        long student = q.need("StudentId");
        q.row("Works", "WorkId", work, "Work");
        for (JsonObject r : q.store.rows("WorkSeens")) {
            if (Store.id(r, "WorkId") == work && Store.id(r, "StudentId") == student) {
                return Req.ok();
            }
        }
        JsonObject seen = new JsonObject();
        seen.addProperty("WorkId", work);
        seen.addProperty("StudentId", student);
        seen.addProperty("SeenDate", Store.now());
        q.store.add("WorkSeens", seen);
        return Req.ok();
    }

    /** submitHomework and submitTest: a new work of the teacher class, pending approval. */
    static JsonObject submitWork(Req q) throws Req.Fail {
        long tc = q.need("TeacherClassId");
        if (q.teacherClass(tc) == null) {
            throw new Req.Fail("Teacher class not found.");
        }
        JsonObject w = new JsonObject();
        w.addProperty("WorkId", q.store.nextId("Works", "WorkId"));
        w.addProperty("TeacherClassId", tc);
        long type = q.need("WorkTypeId");
        if (type < 1 || type > 3) {
            throw new Req.Fail("Wrong WorkTypeId: " + type);
        }
        w.addProperty("WorkTypeId", type);
        w.addProperty("Title", q.str("Title"));
        w.addProperty("Description", q.str("Description"));
        w.addProperty("WorkFromDate", sentDate(q, "WorkFromDate"));
        w.addProperty("WorkDueDate", sentDate(q, "WorkDueDate"));
        w.addProperty("CreatedDate", Store.now());
        w.addProperty("ApprovalStatus", 0);
        w.addProperty("IsCommentEnabled", q.bool("IsComment", false));
        w.add("Attachments", q.files());
        w.addProperty("LinkTitle", q.str("LinkTitle"));
        w.addProperty("VideoLink", q.str("VideoLink"));
        w.addProperty("StudyLink", q.str("StudyLink"));
        w.addProperty("SolutionFile", "");
        q.store.add("Works", w);
        return Req.ok();
    }

    /** "Jan 05, 2025" or "Jan 05 2025 09:30AM" into the stored "MM/dd/yyyy HH:mm:ss". */
    private static String sentDate(Req q, String key) throws Req.Fail {
        String v = q.needStr(key).trim();
        try {
            return (v.contains(",") ? LocalDate.parse(v, SENT_DAY).atStartOfDay() : LocalDateTime.parse(v, SENT_TIME))
                    .format(Store.TIME);
        } catch (DateTimeParseException e) {
            throw new Req.Fail("Wrong date " + key + ": " + v);
        }
    }

    /** The works a student sees: "ALL" or pending ones. */
    static List<JsonObject> studentWorks(Req q, long studentId, boolean all) throws Req.Fail {
        JsonObject student = q.row("Students", "StudentId", studentId, "Student");
        LocalDate effective = effectiveDate(q);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : q.store.rows("Works")) {
            JsonObject tc = q.teacherClass(Store.id(w, "TeacherClassId"));
            if (Store.id(tc, "ClassId") == Store.id(student, "ClassId") && Store.id(w, "ApprovalStatus") != 2
                    && !Store.day(Store.text(w, "WorkFromDate")).isAfter(effective)
                    && (all || !submitted(q, Store.id(w, "WorkId"), studentId)
                    && !Store.day(Store.text(w, "WorkDueDate")).isBefore(LocalDate.now()))) {
                list.add(w);
            }
        }
        return list;
    }

    /** EffectiveDate "MMM dd, yyyy" (today when absent). */
    static LocalDate effectiveDate(Req q) throws Req.Fail {
        return q.str("EffectiveDate").isEmpty() ? LocalDate.now() : Store.day(sentDate(q, "EffectiveDate"));
    }

    static JsonObject getWorks(Req q) throws Req.Fail {
        long student = q.need("StudentId");
        List<JsonObject> works = studentWorks(q, student, q.str("EffectiveText").equalsIgnoreCase("ALL"));
        JsonObject o = Req.ok();
        o.add("Works", q.page(works, "WorkId", w -> view(q, w, student)));
        return o;
    }

    static JsonObject getStudentDayReport(Req q) throws Req.Fail {
        long student = q.need("StudentId");
        JsonObject report = new JsonObject();
        report.add("Works", q.page(studentWorks(q, student, false), "WorkId", w -> view(q, w, student)));
        JsonObject o = Req.ok();
        o.add("DayReport", report);
        return o;
    }

    static JsonObject getPreviousWorks(Req q) throws Req.Fail {
        long tc = q.num("TeacherClassId", 0);
        JsonObject o = Req.ok();
        if (tc == 0) {
            o.add("PrevWorks", JsonNull.INSTANCE);
            return o;
        }
        q.row("TeacherClasses", "TeacherClassId", tc, "Teacher class");
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject w : q.store.rows("Works")) {
            if (Store.id(w, "TeacherClassId") == tc) {
                works.add(w);
            }
        }
        o.add("PrevWorks", q.page(works, "WorkId", w -> view(q, w, -1)));
        return o;
    }
}
