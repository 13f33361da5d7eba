package com.misato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/** One JSON request: the store, the body, the caller's token and the base URL; lenient readers of the body. */
class Req {
    final Store store;
    final JsonObject body;
    final String token;
    final String base;

    Req(Store store, JsonObject body, String token, String base) {
        this.store = store;
        this.body = body;
        this.token = token;
        this.base = base;
    }

    /** A handled non-success outcome: Status "Error" with this Message (an upload: HTTP 400 with this text). */
    static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    interface Handler {
        JsonObject handle(Req q) throws Exception;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Status", "Success");
        o.addProperty("Message", "");
        return o;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", "Error");
        o.addProperty("Message", message);
        return o;
    }

    /** A number or numeric text; def when missing, null or empty. */
    long num(String key, long def) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? def : Store.id(body, key);
    }

    /** A required id: missing, null, empty or -1 fails. */
    long need(String key) throws Fail {
        long v = num(key, -1);
        if (v == -1) {
            throw new Fail(key + " is required.");
        }
        return v;
    }

    String str(String key) {
        return Store.text(body, key);
    }

    String needStr(String key) throws Fail {
        String v = str(key);
        if (v.trim().isEmpty()) {
            throw new Fail(key + " is required.");
        }
        return v;
    }

    boolean bool(String key, boolean def) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) {
            return def;
        }
        String v = e.getAsString();
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    JsonObject row(String table, String key, long id, String what) throws Fail {
        JsonObject row = store.find(table, key, id);
        if (row == null) {
            throw new Fail(what + " not found.");
        }
        return row;
    }

    /** Paging: id descending, ids below ChunkStart (all when -1 or absent), at most ChunkSize (all when absent). */
    JsonArray page(List<JsonObject> rows, String idKey, Function<JsonObject, JsonObject> view) {
        long start = num("ChunkStart", -1);
        long size = num("ChunkSize", Long.MAX_VALUE);
        rows.sort(Comparator.comparingLong((JsonObject r) -> Store.id(r, idKey)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            if ((start < 0 || Store.id(r, idKey) < start) && out.size() < size) {
                out.add(view.apply(r));
            }
        }
        return out;
    }

    /** Copies of the rows, in their order. */
    static JsonArray array(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            out.add(r.deepCopy());
        }
        return out;
    }

    /** The WorkImages of the body ({FilePath, TypeOfFile}) as stored files {FileName, FileType}. */
    JsonArray files() {
        JsonArray files = new JsonArray();
        if (body.has("WorkImages") && body.get("WorkImages").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("WorkImages")) {
                JsonObject f = new JsonObject();
                f.addProperty("FileName", Store.text(e.getAsJsonObject(), "FilePath"));
                f.addProperty("FileType", Store.text(e.getAsJsonObject(), "TypeOfFile"));
                files.add(f);
            }
        }
        return files;
    }

    // ---- names shared by several areas ----

    JsonObject teacherClass(long id) {
        return store.find("TeacherClasses", "TeacherClassId", id);
    }

    /** "Class 6-A", or the class name alone when the section is empty. */
    String classLabel(long classId) {
        JsonObject c = store.find("Classes", "ClassId", classId);
        if (c == null) {
            return "";
        }
        String section = Store.text(c, "Section");
        return Store.text(c, "ClassName") + (section.isEmpty() ? "" : "-" + section);
    }

    String subjectName(long subjectId) {
        JsonObject sub = store.find("Subjects", "SubjectId", subjectId);
        return sub == null ? "" : Store.text(sub, "SubjectName");
    }

    String teacherName(long teacherId) {
        JsonObject t = store.find("Teachers", "TeacherId", teacherId);
        return t == null ? "" : Store.text(t, "TeacherName");
    }

    /** The teacher row of a user id (UserTeacherId). */
    JsonObject teacherOfUser(long userId) throws Fail {
        return row("Teachers", "UserTeacherId", userId, "Teacher");
    }
}
