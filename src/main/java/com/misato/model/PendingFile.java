package com.misato.model;

/**
 * A file chosen on the phone and not uploaded yet (or a submitted one shown in the same list).
 */
public class PendingFile {

    private int id;
    private String path;
    private boolean audio;
    private boolean pdf;

    public PendingFile(int id, String path, boolean isAudio, boolean isPdf) {
        this.id = id;
        this.path = path;
        this.audio = isAudio;
        this.pdf = isPdf;
    }

    public PendingFile(int id, String path, boolean isAudio) {
        this(id, path, isAudio, false);
    }

    public PendingFile(int id, String path) {
        this(id, path, false, false);
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isPdf() {
        return pdf;
    }
}
