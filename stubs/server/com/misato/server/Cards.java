package com.misato.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Warning ("W") and appreciation ("A") cards, newest first. */
class Cards {
    static void register(Map<String, Req.Handler> m) {
        m.put("getTeacherWarningCards", q -> cards(q, "Id", null));
        m.put("getIssuedStudentWarningCards", q -> cards(q, "Id", "StudentId"));
        m.put("getStudentWarningCards", q -> cards(q, null, "Id"));
        m.put("getWarningCards", q -> cards(q, null, "StudentId"));
    }

    /** The cards of CardType issued by the teacher of teacherKey and / or to the student of studentKey. */
    private static JsonObject cards(Req q, String teacherKey, String studentKey) throws Req.Fail {
        long teacher = teacherKey == null ? -1 : q.need(teacherKey);
        long student = studentKey == null ? -1 : q.need(studentKey);
        String type = q.str("CardType").isEmpty() ? "W" : q.str("CardType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : q.store.rows("Cards")) {
            if (Store.text(c, "CardType").equalsIgnoreCase(type) && (teacher == -1 || Store.id(c, "TeacherId") == teacher)
                    && (student == -1 || Store.id(c, "StudentId") == student)) {
                list.add(c);
            }
        }
        JsonObject o = Req.ok();
        o.add("WarningCards", q.page(list, "CardId", c -> {
            JsonObject card = c.deepCopy();
            JsonObject st = q.store.find("Students", "StudentId", Store.id(c, "StudentId"));
            card.addProperty("StudentName", Store.text(st, "Name"));
            card.addProperty("ClassName", q.classLabel(Store.id(st, "ClassId")));
            card.addProperty("TeacherName", q.teacherName(Store.id(c, "TeacherId")));
            return card;
        }));
        return o;
    }
}
