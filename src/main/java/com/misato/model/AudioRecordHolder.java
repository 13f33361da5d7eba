/*
 * Keeps one process-wide instance holding a recording's path and File, so one screen can set them
 * and another can read them later.
 */
package com.misato.model;

import java.io.File;

/**
 * Holds the last recorded answer, filled by AudioRecorderActivity.
 */
public class AudioRecordHolder {

    private static AudioRecordHolder instance;

    private String path;
    private File file;

    private AudioRecordHolder() {
    }

    /**
     * Creates the single instance on first use. It is synchronized so two threads calling it for
     * the first time together cannot create two.
     */
    public static synchronized AudioRecordHolder getInstance() {
        if (instance == null)
            instance = new AudioRecordHolder();
        return instance;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
