/*
 * Stand-in for com.google.api.services.drive.model.FileList (google-api-services-drive v3): the
 * result of a files list request. See com.google.api.services.drive.Drive.
 */
package com.google.api.services.drive.model;

import java.util.ArrayList;
import java.util.List;

public class FileList {
    private List<File> files = new ArrayList<>();

    public List<File> getFiles() {
        return files;
    }

    // The stand-in hands every match back on one page, so there is never a next one.
    public String getNextPageToken() {
        return null;
    }

    public FileList setFiles(List<File> files) {
        this.files = files;
        return this;
    }
}
