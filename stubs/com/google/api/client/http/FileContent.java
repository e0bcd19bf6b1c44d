/*
 * Stand-in for com.google.api.client.http.FileContent (Google API client): the media of an upload,
 * a local file and its MIME type. The Drive stand-in (com.google.api.services.drive.Drive) copies
 * the file into its local folder.
 */
package com.google.api.client.http;

import java.io.File;

public class FileContent {
    private final String type;
    private final File file;

    public FileContent(String type, File file) {
        this.type = type;
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    public long getLength() {
        return file.length();
    }
}
