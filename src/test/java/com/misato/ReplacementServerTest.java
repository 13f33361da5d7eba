package com.misato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.misato.server.SchoolServer;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The replacement school server over HTTP, without Android. */
public class ReplacementServerTest {
    private SchoolServer server;
    private int port;

    @Before
    public void start() throws Exception {
        server = new SchoolServer();
        port = server.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject post(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Bearer standin-token");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void freeTeachersPerWeekday() throws Exception {
        JsonObject tuesday = post("fetchFreeTeachers", "{\"DbCon\":\"MISATO_DEMO\",\"Id\":2}");
        assertEquals("Success", tuesday.get("Status").getAsString());
        JsonArray free = tuesday.getAsJsonArray("FreeTeachersInfo");
        assertEquals(1, free.size());
        assertEquals("Deepak Singh", free.get(0).getAsJsonObject().get("TeacherName").getAsString());

        JsonObject monday = post("fetchFreeTeachers", "{\"DbCon\":\"MISATO_DEMO\",\"Id\":\"1\"}");
        assertEquals(0, monday.getAsJsonArray("FreeTeachersInfo").size());
        assertEquals(2, server.count("fetchFreeTeachers"));
    }

    @Test
    public void wrongDbConIsRefused() throws Exception {
        JsonObject reply = post("fetchFreeTeachers", "{\"DbCon\":\"OTHER_SCHOOL\",\"Id\":2}");
        assertFalse("Success".equalsIgnoreCase(reply.get("Status").getAsString()));
        assertFalse(reply.get("Message").getAsString().isEmpty());
        assertEquals(0, server.count("getWorks"));
    }
}
