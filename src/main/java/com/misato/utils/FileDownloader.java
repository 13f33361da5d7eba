/*
 * Copies an HTTP GET response body into a file on the calling thread and reports the outcome as
 * text instead of throwing. downloadFile opens the connection, checks the status, copies the body
 * in 8 KB chunks and disconnects in its finally block; download only forwards to it.
 */
package com.misato.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP download into a file; call it off the main thread.
 */
public class FileDownloader {

    /**
     * Returns "OK" after a complete HTTP 200 download, any other text on failure.
     */
    public String downloadFile(String url, File dest) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            // getResponseCode sends the request and blocks; a non-200 reply such as 404 returns
            // "HTTP 404" before dest is ever opened.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "HTTP " + code;
            }
            // try-with-resources closes both streams before "OK" is returned, so the bytes are
            // flushed to the file when the caller sees success.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream; writing only read bytes keeps a short last
                // chunk from copying stale buffer contents.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return "OK";
        } catch (IOException e) {
            // A malformed URL, an unknown host or a timeout is an IOException, so the caller gets
            // its toString and never "OK".
            return e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String download(String url, File dest) {
        return downloadFile(url, dest);
    }
}
