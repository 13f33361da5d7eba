package com.misato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Work submissions, remarks, uploads and audio URLs. */
class Submissions {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    static void register(Map<String, Req.Handler> m) {
        m.put("getWorkSubmits", Submissions::getWorkSubmits);
        m.put("submitRemarks", Submissions::submitRemarks);
        m.put("submitWork", Submissions::submitWork);
        m.put("deleteWorkSubmit", Submissions::deleteWorkSubmit);
        m.put("getAudioUploadUrl", q -> url(q, "uploadAudio/"));
        m.put("getAudioUrl", q -> url(q, "WorkSubmitImages/"));
        m.put("getAudioFileUrl", q -> url(q, "WorkSubmitImages/"));
    }

    /** The submission of the work by the student, or null. */
    static JsonObject find(Req q, long work, long student) {
        for (JsonObject r : q.store.rows("Submissions")) {
            if (Store.id(r, "WorkId") == work && Store.id(r, "StudentId") == student) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject findOrAdd(Req q) throws Req.Fail {
        long work = q.need("WorkId");
        long student = q.need("StudentId");
        q.row("Works", "WorkId", work, "Work");
        q.row("Students", "StudentId", student, "Student");
        JsonObject sub = find(q, work, student);
        if (sub == null) {
            sub = new JsonObject();
            sub.addProperty("WorkId", work);
            sub.addProperty("StudentId", student);
            sub.addProperty("SubmittedDate", "");
            sub.addProperty("Remarks", "");
            sub.add("Files", new JsonArray());
            q.store.add("Submissions", sub);
        }
        return sub;
    }

    static JsonObject getWorkSubmits(Req q) throws Req.Fail {
        long work = q.need("WorkId");
        q.row("Works", "WorkId", work, "Work");
        JsonObject sub = find(q, work, q.need("StudentId"));
        JsonObject o = Req.ok();
        o.add("WorksSubmits", sub == null ? new JsonArray() : sub.getAsJsonArray("Files").deepCopy());
        o.addProperty("Remarks", sub == null ? "" : Store.text(sub, "Remarks"));
        return o;
    }

    static JsonObject submitRemarks(Req q) throws Req.Fail {
        findOrAdd(q).addProperty("Remarks", q.str("Remarks"));
        return Req.ok();
    }

    static JsonObject submitWork(Req q) throws Req.Fail {
        JsonObject sub = findOrAdd(q);
        sub.getAsJsonArray("Files").addAll(q.files());
        sub.addProperty("SubmittedDate", Store.now());
        return Req.ok();
    }

    static JsonObject deleteWorkSubmit(Req q) throws Req.Fail {
        JsonObject sub = find(q, q.need("WorkId"), q.need("StudentId"));
        if (sub == null) {
            throw new Req.Fail("Submission not found.");
        }
        for (JsonElement f : sub.getAsJsonArray("Files")) {
            q.store.deleteFile(Store.text(f.getAsJsonObject(), "FileName"));
        }
        q.store.remove("Submissions", r -> r == sub);
        return Req.ok();
    }

    /** getAudioUploadUrl / getAudioUrl / getAudioFileUrl: Message = base + folder + SchoolCode/FileName. */
    static JsonObject url(Req q, String folder) throws Req.Fail {
        String name = q.needStr("FileName");
        JsonObject o = Req.ok();
        o.addProperty("Message", q.base + folder + Store.text(q.store.school(), "SchoolCode") + "/" + name);
        return o;
    }

    /** uploadFiles / uploadFile (multipart): stores every file part and answers the stored names ("a.jpg,b.pdf"). */
    static String upload(Store s, byte[] body, String contentType) throws IOException, Req.Fail {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new Req.Fail("Not a multipart request.");
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(at + 9).replace("\"", "").trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        String schoolCode = null;
        List<String> names = new ArrayList<>();
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
            Matcher file = FILENAME.matcher(head);
            Matcher name = NAME.matcher(head);
            if (file.find()) {
                names.add(s.saveUpload(file.group(1), content));
            } else if (name.find() && name.group(1).equals("SchoolCode")) {
                schoolCode = new String(content, StandardCharsets.UTF_8).trim();
            }
            pos = next;
        }
        if (!Store.text(s.school(), "SchoolCode").equals(schoolCode)) {
            for (String n : names) {
                s.deleteFile(n);
            }
            throw new Req.Fail("Unknown school: SchoolCode " + schoolCode + ".");
        }
        if (names.isEmpty()) {
            throw new Req.Fail("No file sent.");
        }
        return String.join(",", names);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }
}
