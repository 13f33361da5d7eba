package com.misato.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The school's data in memory: one JSON object of tables (arrays of row objects), loaded from school.json, and a
 * temp folder holding the uploaded files. Rows are live: handlers change them in place.
 */
public class Store {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH);
    private static final Pattern RELATIVE = Pattern.compile("@([+-]?\\d+)(?: (\\d\\d:\\d\\d))?");
    private static final Pattern FILE = Pattern.compile("[\\w-]+\\.(jpg|jpeg|png|pdf|m4a)");

    private final JsonObject data;
    private final Path folder;
    private int uploads;

    Store(Reader seed) throws IOException {
        data = JsonParser.parseReader(seed).getAsJsonObject();
        folder = Files.createTempDirectory("misato-files");
        resolve(data);
    }

    /** The one school: DbCon, SchoolCode, SchoolId, Name. */
    public JsonObject school() {
        return data.getAsJsonObject("School");
    }

    /** The rows of a table (a new list of the live row objects). */
    public List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The first row whose key holds the id, or null. */
    public JsonObject find(String table, String key, long id) {
        for (JsonObject row : rows(table)) {
            if (id(row, key) == id) {
                return row;
            }
        }
        return null;
    }

    public void add(String table, JsonObject row) {
        data.getAsJsonArray(table).add(row);
    }

    public void remove(String table, Predicate<JsonObject> which) {
        JsonArray array = data.getAsJsonArray(table);
        for (int i = array.size() - 1; i >= 0; i--) {
            if (which.test(array.get(i).getAsJsonObject())) {
                array.remove(i);
            }
        }
    }

    int nextId(String table, String key) {
        long max = 0;
        for (JsonObject row : rows(table)) {
            max = Math.max(max, id(row, key));
        }
        return (int) max + 1;
    }

    /** A number or numeric text, leniently; -1 when missing, null, empty or not a number. */
    static long id(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return -1;
        }
        try {
            return e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : Long.parseLong(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static LocalDate day(String stored) {
        return LocalDate.parse(stored.substring(0, 10), DAY);
    }

    static LocalDateTime time(String stored) {
        return LocalDateTime.parse(stored, TIME);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- uploaded files ----

    /** Keeps the bytes under a new unique name (the extension kept) and answers that bare name. */
    String saveUpload(String originalName, byte[] bytes) throws IOException {
        int dot = originalName == null ? -1 : originalName.lastIndexOf('.');
        String name = (System.currentTimeMillis() / 1000) + "_" + (++uploads) + (dot < 0 ? "" : originalName.substring(dot));
        Files.write(folder.resolve(name), bytes);
        return name;
    }

    void saveFile(String name, byte[] bytes) throws IOException {
        if (!bare(name)) {
            throw new IOException("Bad file name: " + name);
        }
        Files.write(folder.resolve(name), bytes);
    }

    /** The stored file of a bare name, or null. */
    public File file(String name) {
        File f = folder.resolve(name).toFile();
        return bare(name) && f.isFile() ? f : null;
    }

    /** A plain file name of the folder: not empty, no path separator, not hidden. */
    private static boolean bare(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    void deleteFile(String name) {
        File f = file(name);
        if (f != null) {
            f.delete();
        }
    }

    void deleteFolder() {
        File[] files = folder.toFile().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        folder.toFile().delete();
    }

    // ---- seed: relative dates and placeholder files ----

    private void resolve(JsonElement e) throws IOException {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    entry.setValue(new JsonPrimitive(seedValue(v.getAsString())));
                } else {
                    resolve(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                resolve(v);
            }
        }
    }

    private String seedValue(String s) throws IOException {
        Matcher m = RELATIVE.matcher(s);
        if (m.matches()) {
            LocalDate d = LocalDate.now().plusDays(Long.parseLong(m.group(1)));
            return m.group(2) == null ? d.format(DAY) : d.format(DAY) + " " + m.group(2) + ":00";
        }
        m = FILE.matcher(s);
        if (m.matches() && file(s) == null) {
            placeholder(s, m.group(1));
        }
        return s;
    }

    private void placeholder(String name, String ext) throws IOException {
        if (ext.equals("pdf")) {
            saveFile(name, ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[]/Count 0>>"
                    + "endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes("US-ASCII"));
        } else if (ext.equals("m4a")) {
            saveFile(name, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' ', 0, 0, 0, 0, 'M', '4', 'A', ' ', 'm', 'p', '4', '2'});
        } else {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    image.setRGB(x, y, name.hashCode() & 0xffffff);
                }
            }
            ImageIO.write(image, ext.equals("png") ? "png" : "jpg", folder.resolve(name).toFile());
        }
    }
}
