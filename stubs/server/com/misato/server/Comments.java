package com.misato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Comments with replies on works and notices, and the note-comment threads about a student. */
class Comments {
    private static final DateTimeFormatter COMMENT_DATE = DateTimeFormatter.ofPattern("MMM dd yyyy hh:mma", Locale.ENGLISH);

    static void register(Map<String, Req.Handler> m) {
        m.put("getComments", Comments::getComments);
        m.put("postComment", Comments::postComment);
        m.put("deleteComment", Comments::deleteComment);
        m.put("deleteSubComment", Comments::deleteSubComment);
        m.put("getNoteComments", Comments::getNoteComments);
        m.put("addNoteComment", Comments::addNoteComment);
        m.put("deleteNoteComment", Comments::deleteNoteComment);
    }

    /** Removes the comments (and their replies) of a work or notice. */
    static void removeAll(Req q, String on, long id) {
        for (JsonObject c : q.store.rows("Comments")) {
            if (Store.text(c, "CommentOn").equalsIgnoreCase(on) && Store.id(c, "ItemId") == id) {
                remove(q, Store.id(c, "CommentId"));
            }
        }
    }

    /** Removes one comment with its replies. */
    private static void remove(Req q, long id) {
        q.store.remove("Replies", r -> Store.id(r, "CommentId") == id);
        q.store.remove("Comments", c -> Store.id(c, "CommentId") == id);
    }

    /** CommentOn ("work" or "notice") and the item Id of the request, checked against the stored data. */
    private static long target(Req q) throws Req.Fail {
        long id = q.need("Id");
        boolean work = q.needStr("CommentOn").equalsIgnoreCase("work");
        q.row(work ? "Works" : "Notices", work ? "WorkId" : "NoticeId", id, work ? "Work" : "Notice");
        return id;
    }

    private static JsonObject user(String name, String photo) {
        JsonObject u = new JsonObject();
        u.addProperty("Name", name);
        u.addProperty("PhotoPath", photo);
        return u;
    }

    static JsonObject getComments(Req q) throws Req.Fail {
        long id = target(q);
        String on = q.str("CommentOn");
        boolean staff = q.num("UserTypeId", 2) != 2;
        List<JsonObject> comments = q.store.rows("Comments");
        comments.sort(Comparator.comparingLong(c -> Store.id(c, "CommentId")));
        List<JsonObject> replies = q.store.rows("Replies");
        replies.sort(Comparator.comparingLong(r -> Store.id(r, "SubId")));
        JsonArray out = new JsonArray();
        for (JsonObject c : comments) {
            if (Store.text(c, "CommentOn").equalsIgnoreCase(on) && Store.id(c, "ItemId") == id
                    && (staff || Store.flag(c, "IsPublic") || Store.text(c, "LoggedInId").equals(q.str("LoggedInId")))) {
                JsonObject o = new JsonObject();
                o.addProperty("CommentId", String.valueOf(Store.id(c, "CommentId")));
                o.addProperty("CommentText", Store.text(c, "Text"));
                o.addProperty("CommentDate", Store.time(Store.text(c, "Date")).format(COMMENT_DATE));
                o.addProperty("IsPublic", Store.flag(c, "IsPublic"));
                o.add("UserDetails", user(Store.text(c, "Name"), Store.text(c, "PhotoPath")));
                JsonArray reply = new JsonArray();
                for (JsonObject r : replies) {
                    if (Store.id(r, "CommentId") == Store.id(c, "CommentId")) {
                        JsonObject sub = new JsonObject();
                        sub.addProperty("SubId", String.valueOf(Store.id(r, "SubId")));
                        sub.addProperty("SubCommentText", Store.text(r, "Text"));
                        sub.add("SubUserDetails", user(Store.text(r, "Name"), Store.text(r, "PhotoPath")));
                        reply.add(sub);
                    }
                }
                o.add("Reply", reply);
                out.add(o);
            }
        }
        JsonObject o = Req.ok();
        o.add("Comments", out);
        return o;
    }

    /** The author of a comment: the user of that type with the login id, else the user of the token. */
    private static JsonObject author(Req q, long type, String login) throws Req.Fail {
        for (JsonObject u : q.store.rows("Users")) {
            if (Store.text(u, "LoginId").equals(login) && Store.id(u, "UserTypeId") == type) {
                return u;
            }
        }
        return tokenUser(q);
    }

    /** The user whose access token the request carries. */
    private static JsonObject tokenUser(Req q) throws Req.Fail {
        String token = q.token == null ? "" : q.token.replaceFirst("^Bearer ", "");
        for (JsonObject u : q.store.rows("Users")) {
            if (!token.isEmpty() && Store.text(u, "AccessToken").equals(token)) {
                return u;
            }
        }
        throw new Req.Fail("Unknown user: sign in again.");
    }

    static JsonObject postComment(Req q) throws Req.Fail {
        long id = target(q);
        String text = q.needStr("Comment");
        long type = q.num("UserTypeId", -1);
        String login = q.needStr("LoggedInId");
        JsonObject u = author(q, type, login);
        JsonObject c = new JsonObject();
        c.addProperty("CommentId", q.store.nextId("Comments", "CommentId"));
        c.addProperty("CommentOn", q.str("CommentOn").toLowerCase(Locale.ENGLISH));
        c.addProperty("ItemId", id);
        c.addProperty("Text", text);
        c.addProperty("Date", Store.now());
        c.addProperty("IsPublic", q.bool("IsPublic", true));
        c.addProperty("UserTypeId", type);
        c.addProperty("LoggedInId", login);
        c.addProperty("Name", Store.text(u, "Name"));
        c.addProperty("PhotoPath", Store.text(u, "Photo"));
        q.store.add("Comments", c);
        JsonObject o = Req.ok();
        o.addProperty("Message", "SUCCESS");
        return o;
    }

    static JsonObject deleteComment(Req q) throws Req.Fail {
        long id = q.need("CommentId");
        q.row("Comments", "CommentId", id, "Comment");
        remove(q, id);
        return Req.ok();
    }

    static JsonObject deleteSubComment(Req q) throws Req.Fail {
        long id = q.need("SubCommentId");
        q.row("Replies", "SubId", id, "Comment");
        q.store.remove("Replies", r -> Store.id(r, "SubId") == id);
        return Req.ok();
    }

    static JsonObject getNoteComments(Req q) throws Req.Fail {
        long student = q.need("StudentId");
        long parent = q.num("ParentId", -1);
        List<JsonObject> rows = q.store.rows("NoteComments");
        rows.sort(Comparator.comparingLong(r -> Store.id(r, "ParentNoteCommentId")));
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            if (Store.id(r, "StudentId") == student && (parent == -1 || Store.id(r, "ParentId") == parent)) {
                JsonObject o = r.deepCopy();
                o.addProperty("ParentNoteCommentId", String.valueOf(Store.id(r, "ParentNoteCommentId")));
                o.addProperty("CreatedById", String.valueOf(Store.id(r, "CreatedById")));
                out.add(o);
            }
        }
        JsonObject o = Req.ok();
        o.add("ParentNoteComments", out);
        return o;
    }

    /** A message in the thread about StudentId; its author is the user of the token. */
    static JsonObject addNoteComment(Req q) throws Req.Fail {
        JsonObject student = q.row("Students", "StudentId", q.need("StudentId"), "Student");
        String text = q.needStr("Comment");
        JsonObject author = tokenUser(q);
        long parent = q.num("ParentId", -1);
        JsonObject c = new JsonObject();
        c.addProperty("ParentNoteCommentId", q.store.nextId("NoteComments", "ParentNoteCommentId"));
        c.addProperty("StudentId", Store.id(student, "StudentId"));
        c.addProperty("ParentId", parent == -1 ? Store.id(student, "ParentId") : parent);
        c.addProperty("Comment", text);
        c.addProperty("CreatedById", Store.id(author, "UserId"));
        c.addProperty("CreatedByName", Store.text(author, "Name"));
        c.addProperty("CreatedDate", Store.now());
        q.store.add("NoteComments", c);
        return Req.ok();
    }

    static JsonObject deleteNoteComment(Req q) throws Req.Fail {
        long id = q.need("ParentNoteCommentId");
        q.row("NoteComments", "ParentNoteCommentId", id, "Comment");
        q.store.remove("NoteComments", r -> Store.id(r, "ParentNoteCommentId") == id);
        return Req.ok();
    }
}
