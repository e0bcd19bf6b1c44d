package com.dalvifen.fadi.easyaccounting.backup;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import drive.DriveFile;

/**
 * Runs the Drive requests of the backups off the main thread; each result arrives as a Task.
 */
public class GoogleDriveHelper {
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public GoogleDriveHelper(Drive drive) {
        this.drive = drive;
    }

    public Drive drive() {
        return drive;
    }

    /**
     * The files in a folder, the newest first.
     */
    public Task<List<DriveFile>> listFiles(String folderId) {
        return Tasks.call(executor, () -> {
            List<DriveFile> files = new ArrayList<>();
            String pageToken = null;
            do {
                FileList result = drive.files().list()
                        .setQ("'" + escape(folderId) + "' in parents and trashed = false")
                        .setSpaces("drive")
                        .setOrderBy("createdTime desc")
                        .setFields("nextPageToken, files(id, name, size, createdTime)")
                        .setPageToken(pageToken)
                        .execute();
                for (File file : result.getFiles()) {
                    files.add(toDriveFile(file));
                }
                pageToken = result.getNextPageToken();
            } while (pageToken != null);
            return files;
        });
    }

    /**
     * The folder of that name under the parent (the Drive root when parentId is null), made when
     * it does not exist yet.
     */
    public Task<DriveFile> getOrCreateFolder(String folderName, String parentId) {
        return Tasks.call(executor, () -> {
            String parent = parentId == null ? "root" : parentId;
            FileList result = drive.files().list()
                    .setQ("mimeType = '" + FOLDER_MIME_TYPE + "' and name = '" + escape(folderName)
                            + "' and '" + escape(parent) + "' in parents and trashed = false")
                    .setSpaces("drive")
                    .execute();
            if (!result.getFiles().isEmpty()) return toDriveFile(result.getFiles().get(0));
            File metadata = new File()
                    .setParents(Collections.singletonList(parent))
                    .setMimeType(FOLDER_MIME_TYPE)
                    .setName(folderName);
            File folder = drive.files().create(metadata).execute();
            if (folder == null) throw new IOException("Null result when requesting folder creation.");
            return toDriveFile(folder);
        });
    }

    public Task<DriveFile> uploadFile(java.io.File localFile, String fileName, String mimeType, String parentId) {
        return Tasks.call(executor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(parentId == null ? "root" : parentId))
                    .setMimeType(mimeType)
                    .setName(fileName);
            File file = drive.files().create(metadata, new FileContent(mimeType, localFile)).execute();
            if (file == null) throw new IOException("Null result when requesting file creation.");
            return toDriveFile(file);
        });
    }

    /**
     * Uploads the file under its own name.
     */
    public Task<Void> uploadToFolder(java.io.File localFile, String folderId) {
        return uploadFile(localFile, localFile.getName(), "application/octet-stream", folderId)
                .continueWith(executor, task -> {
                    task.getResult();
                    return null;
                });
    }

    /**
     * Writes the content of a Drive file into the local file, replacing what it held.
     */
    public Task<Void> downloadFile(String fileId, java.io.File target) {
        return Tasks.call(executor, () -> {
            try (OutputStream out = new FileOutputStream(target)) {
                drive.files().get(fileId).executeMediaAndDownloadTo(out);
            }
            return null;
        });
    }

    private static DriveFile toDriveFile(File file) {
        return new DriveFile(file.getCreatedTime(), file.getId(), file.getName(),
                file.getSize() == null ? 0 : file.getSize());
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
