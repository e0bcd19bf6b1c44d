package com.dalvifen.fadi.easyaccounting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.android.controller.ContentProviderController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The host's side of the tests: the device's storage as the system's documents provider serves it
 * to the folder and file pickers (a device part the program reaches through document URIs). Its
 * documents are the files of one local folder; a document id is "root" or "root/" + a file name.
 * It answers the document URIs and calls that DocumentsContract and DocumentFile make.
 */
public class DeviceStorage extends ContentProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE};
    private static File root;

    /** Serves the folder and returns the tree URI the folder picker answers with. */
    static Uri serve(File folder) {
        root = folder;
        folder.mkdirs();
        ContentProviderController.of(new DeviceStorage()).create(AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    /** The document URI of a file in the folder, as the file picker answers with. */
    static Uri document(String name) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, "root/" + name);
    }

    private static File file(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        return id.equals("root") ? root : new File(root, id.substring("root/".length()));
    }

    private static void addRow(MatrixCursor cursor, File file) {
        boolean folder = file.isDirectory();
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, folder ? "root" : "root/" + file.getName())
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, folder ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_FLAGS, folder ? Document.FLAG_DIR_SUPPORTS_CREATE
                        : Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE)
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_SIZE, file.length());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        File file = file(uri);
        if (uri.getPath().endsWith("/children")) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) addRow(cursor, child);
        } else if (file.exists()) {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        Bundle out = new Bundle();
        if (method.equals("android:createDocument")) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            try {
                new File(root, name).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, "root/" + name));
        } else if (method.equals("android:deleteDocument")) {
            file(uri).delete();
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return file(uri).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
