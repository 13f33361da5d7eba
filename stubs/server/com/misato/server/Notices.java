package com.misato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** Notices, their seen marks and the video / notice / online-schedule seen lists. */
class Notices {
    static void register(Map<String, Req.Handler> m) {
        m.put("getNotices", Notices::getNotices);
        m.put("getNoticeDetails", Notices::getNoticeDetails);
        m.put("deleteNotice", Notices::deleteNotice);
        m.put("updateNoticeSeen", Notices::updateNoticeSeen);
        m.put("getNoticesForUser", Notices::getNoticesForUser);
        m.put("getNoticesForTeacher", Notices::getNoticesForTeacher);
        m.put("getNoticesByClass", Notices::getNoticesByClass);
        m.put("getVideoSeens", Notices::getVideoSeens);
        m.put("getNoticeSeens", Notices::getNoticeSeens);
        m.put("getScheduleAttends", Notices::getScheduleAttends);
    }

    private static boolean has(JsonObject n, String key, long id) {
        for (JsonElement e : n.getAsJsonArray(key)) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean school(JsonObject n) {
        return Store.text(n, "NoticeFor").equalsIgnoreCase("School");
    }

    /** A notice as the app's NoticeItem reads it; Recipients = the addressed classes, students and staff. */
    static JsonObject view(Req q, JsonObject n) {
        JsonObject o = n.deepCopy();
        JsonArray recipients = new JsonArray();
        for (JsonElement e : n.getAsJsonArray("ClassIds")) {
            recipients.add(recipient(q.classLabel(e.getAsLong()), ""));
        }
        for (JsonElement e : n.getAsJsonArray("StudentIds")) {
            JsonObject st = q.store.find("Students", "StudentId", e.getAsLong());
            recipients.add(recipient(Store.text(st, "Name"), Store.text(st, "PhotoPath")));
        }
        for (JsonElement e : n.getAsJsonArray("TeacherIds")) {
            JsonObject t = q.store.find("Teachers", "TeacherId", e.getAsLong());
            recipients.add(recipient(Store.text(t, "TeacherName"), Store.text(t, "Photo")));
        }
        o.remove("ClassIds");
        o.remove("StudentIds");
        o.remove("TeacherIds");
        o.add("Recipients", recipients);
        return o;
    }

    private static JsonObject recipient(String name, String photo) {
        JsonObject r = new JsonObject();
        r.addProperty("Name", name);
        r.addProperty("Photo", photo);
        return r;
    }

    static JsonObject getNotices(Req q) throws Req.Fail {
        JsonObject student = q.row("Students", "StudentId", q.need("StudentId"), "Student");
        LocalDate effective = Works.effectiveDate(q);
        boolean all = q.str("EffectiveText").equalsIgnoreCase("ALL");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : q.store.rows("Notices")) {
            LocalDate date = Store.day(Store.text(n, "NoticeDate"));
            if ((school(n) || has(n, "ClassIds", Store.id(student, "ClassId")) || has(n, "StudentIds", Store.id(student, "StudentId")))
                    && !date.isAfter(effective) && (all || date.equals(LocalDate.now()) || date.equals(effective))) {
                list.add(n);
            }
        }
        return reply(q, "Notices", list);
    }

    private static JsonObject reply(Req q, String key, List<JsonObject> notices) {
        JsonObject o = Req.ok();
        o.add(key, q.page(notices, "NoticeId", n -> view(q, n)));
        return o;
    }

    static JsonObject getNoticeDetails(Req q) throws Req.Fail {
        JsonObject o = Req.ok();
        o.add("Notice", view(q, q.row("Notices", "NoticeId", q.need("NoticeId"), "Notice")));
        return o;
    }

    static JsonObject deleteNotice(Req q) throws Req.Fail {
        long id = q.need("NoticeId");
        q.row("Notices", "NoticeId", id, "Notice");
        q.store.remove("Notices", n -> Store.id(n, "NoticeId") == id);
        q.store.remove("NoticeSeens", r -> Store.id(r, "NoticeId") == id);
        Comments.removeAll(q, "notice", id);
        return Req.ok();
    }

    static JsonObject updateNoticeSeen(Req q) throws Req.Fail {
        long notice = q.need("NoticeId");
        String id = String.valueOf(q.need("Id"));
        String entity = q.str("Entity");
        q.row("Notices", "NoticeId", notice, "Notice");
        for (JsonObject r : q.store.rows("NoticeSeens")) {
            if (Store.id(r, "NoticeId") == notice && Store.text(r, "Entity").equalsIgnoreCase(entity)
                    && Store.text(r, "Id").equals(id)) {
                return Req.ok();
            }
        }
        JsonObject seen = new JsonObject();
        seen.addProperty("NoticeId", notice);
        seen.addProperty("Entity", entity);
        seen.addProperty("Id", id);
        seen.addProperty("SeenDate", Store.now());
        q.store.add("NoticeSeens", seen);
        return Req.ok();
    }

    static JsonObject getNoticesForUser(Req q) {
        return reply(q, "ShowNotices", q.store.rows("Notices"));
    }

    static JsonObject getNoticesForTeacher(Req q) throws Req.Fail {
        long user = q.need("UserId");
        long tc = q.num("TeacherClassId", 0);
        long classId = tc == 0 ? -1 : Store.id(q.row("TeacherClasses", "TeacherClassId", tc, "Teacher class"), "ClassId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : q.store.rows("Notices")) {
            if (Store.id(n, "CreatedById") == user && (tc == 0 || has(n, "ClassIds", classId))) {
                list.add(n);
            }
        }
        return reply(q, "ShowNotices", list);
    }

    static JsonObject getNoticesByClass(Req q) throws Req.Fail {
        long parent = q.need("Id");
        Set<Long> classes = new TreeSet<>();
        Set<Long> children = new TreeSet<>();
        for (JsonObject st : q.store.rows("Students")) {
            if (Store.id(st, "ParentId") == parent) {
                children.add(Store.id(st, "StudentId"));
                classes.add(Store.id(st, "ClassId"));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : q.store.rows("Notices")) {
            boolean mine = school(n);
            for (long c : classes) {
                mine |= has(n, "ClassIds", c);
            }
            for (long c : children) {
                mine |= has(n, "StudentIds", c);
            }
            if (mine) {
                list.add(n);
            }
        }
        return reply(q, "ShowNotices", list);
    }

    /**
     * The seen rows of one item in seen order, numbered from 1: the students (StudentId, or Entity "Student" /
     * "Parent" with Id) of class ClassId (all when -1 or absent) and the users (other entities, Id); the rows
     * numbered above ChunkStart, at most ChunkSize (all when absent).
     */
    private static JsonObject seens(Req q, String table, String key, long id, String replyKey) {
        long classId = q.num("ClassId", -1);
        long start = q.num("ChunkStart", -1);
        long size = q.num("ChunkSize", Long.MAX_VALUE);
        List<JsonObject> rows = q.store.rows(table);
        rows.sort(Comparator.comparing((JsonObject r) -> Store.time(Store.text(r, "SeenDate"))));
        JsonArray out = new JsonArray();
        int number = 0;
        for (JsonObject r : rows) {
            String entity = Store.text(r, "Entity");
            boolean user = !entity.isEmpty() && !entity.equalsIgnoreCase("Student") && !entity.equalsIgnoreCase("Parent");
            JsonObject who = user ? q.store.find("Users", "UserId", Store.id(r, "Id"))
                    : q.store.find("Students", "StudentId", Store.id(r, entity.isEmpty() ? "StudentId" : "Id"));
            if (Store.id(r, key) == id && who != null && (user || classId == -1 || Store.id(who, "ClassId") == classId)
                    && ++number > start && out.size() < size) {
                JsonObject o = new JsonObject();
                o.addProperty("RowNumber", number);
                o.addProperty("Name", Store.text(who, "Name"));
                o.addProperty("ClassName", user ? "" : q.classLabel(Store.id(who, "ClassId")));
                o.addProperty("PhotoPath", Store.text(who, user ? "Photo" : "PhotoPath"));
                o.addProperty("SeenDate", Store.text(r, "SeenDate"));
                out.add(o);
            }
        }
        JsonObject o = Req.ok();
        o.add(replyKey, out);
        return o;
    }

    static JsonObject getVideoSeens(Req q) throws Req.Fail {
        long video = q.need("VideoId");
        q.row("Videos", "VideoId", video, "Video");
        return seens(q, "VideoSeens", "VideoId", video, "VideoSeens");
    }

    static JsonObject getScheduleAttends(Req q) throws Req.Fail {
        long schedule = q.need("Id");
        q.row("Schedules", "ScheduleId", schedule, "Online schedule");
        return seens(q, "ScheduleAttends", "ScheduleId", schedule, "ScheduleAttends");
    }

    static JsonObject getNoticeSeens(Req q) throws Req.Fail {
        long notice = q.need("Id");
        q.row("Notices", "NoticeId", notice, "Notice");
        return seens(q, "NoticeSeens", "NoticeId", notice, "NoticeSeens");
    }
}
