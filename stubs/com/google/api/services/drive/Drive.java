/*
 * Stand-in for the Google Drive v3 client (com.google.api.services.drive.Drive of
 * google-api-services-drive). Google Drive can't be reached here, so this client keeps the "Drive"
 * of the signed-in account in a local folder: <app files>/google-drive/<account name>/. Each Drive
 * file or folder is a <id>.properties file with its metadata (name, mimeType, parents, createdTime,
 * size) and, for files, a <id>.bin file with its content. Only the requests the program makes are
 * here: files().list() with a query, files().create() of a folder or of a file with content, and
 * files().get() with its media download. The query understands the terms joined by "and" that the
 * program writes: name = '...', mimeType = '...', '<id>' in parents and trashed = false.
 */
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Drive {
    private static final Pattern FIELD_TERM =
            Pattern.compile("^(name|mimeType)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'$");
    private static final Pattern PARENT_TERM =
            Pattern.compile("^'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents$");
    private static final Pattern TRASHED_TERM = Pattern.compile("^trashed\\s*=\\s*(true|false)$");

    private final java.io.File folder;
    private final String applicationName;

    Drive(java.io.File folder, String applicationName) {
        this.folder = folder;
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public Files files() {
        return new Files();
    }

    public class Files {
        public List list() {
            return new List();
        }

        public Create create(File content) {
            return new Create(content, null);
        }

        public Create create(File content, FileContent mediaContent) {
            return new Create(content, mediaContent);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public class List {
            private String q;
            private String spaces;
            private String fields;
            private String orderBy;

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            public List setSpaces(String spaces) {
                this.spaces = spaces;
                return this;
            }

            public List setFields(String fields) {
                this.fields = fields;
                return this;
            }

            public List setOrderBy(String orderBy) {
                this.orderBy = orderBy;
                return this;
            }

            // Every match comes back on one page, so no page token is ever handed out.
            public List setPageToken(String pageToken) {
                return this;
            }

            public FileList execute() throws IOException {
                java.util.List<Term> terms = parseQuery(q);
                java.util.List<File> found = new ArrayList<>();
                for (File file : readAll()) {
                    boolean matches = true;
                    for (Term term : terms) {
                        matches &= term.matches(file);
                    }
                    if (matches) found.add(file);
                }
                if ("createdTime desc".equals(orderBy))
                    found.sort(Comparator.comparingLong((File f) -> f.getCreatedTime().getValue()).reversed());
                return new FileList().setFiles(found);
            }
        }

        public class Create {
            private final File content;
            private final FileContent mediaContent;

            Create(File content, FileContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            public Create setFields(String fields) {
                return this;
            }

            public File execute() throws IOException {
                if (!folder.isDirectory() && !folder.mkdirs())
                    throw new IOException("Drive folder can't be created: " + folder);
                String id = UUID.randomUUID().toString().replace("-", "");
                File created = new File()
                        .setId(id)
                        .setName(content.getName())
                        .setMimeType(content.getMimeType())
                        .setParents(content.getParents() == null
                                ? Arrays.asList("root") : content.getParents())
                        .setCreatedTime(new DateTime(System.currentTimeMillis()))
                        .setSize(0L);
                if (mediaContent != null) {
                    copy(new FileInputStream(mediaContent.getFile()),
                            new FileOutputStream(new java.io.File(folder, id + ".bin")));
                    created.setSize(new java.io.File(folder, id + ".bin").length());
                    if (created.getMimeType() == null) created.setMimeType(mediaContent.getType());
                }
                write(created);
                return created;
            }
        }

        public class Get {
            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public File execute() throws IOException {
                return read(fileId);
            }

            public void executeMediaAndDownloadTo(OutputStream outputStream) throws IOException {
                read(fileId);
                java.io.File media = new java.io.File(folder, fileId + ".bin");
                if (!media.isFile()) throw new IOException("File has no content: " + fileId);
                try (InputStream in = new FileInputStream(media)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) outputStream.write(buffer, 0, n);
                }
            }
        }
    }

    private interface Term {
        boolean matches(File file);
    }

    private static java.util.List<Term> parseQuery(String q) throws IOException {
        java.util.List<Term> terms = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) return terms;
        for (String part : q.trim().split("(?i)\\s+and\\s+")) {
            String term = part.trim();
            Matcher field = FIELD_TERM.matcher(term);
            Matcher parent = PARENT_TERM.matcher(term);
            Matcher trashed = TRASHED_TERM.matcher(term);
            if (field.matches()) {
                String name = field.group(1);
                boolean equal = field.group(2).equals("=");
                String value = unescape(field.group(3));
                terms.add(file -> value.equals(name.equals("name") ? file.getName() : file.getMimeType()) == equal);
            } else if (parent.matches()) {
                String parentId = unescape(parent.group(1));
                terms.add(file -> file.getParents() != null && file.getParents().contains(parentId));
            } else if (trashed.matches()) {
                // Nothing is ever trashed in this folder.
                boolean wanted = Boolean.parseBoolean(trashed.group(1));
                terms.add(file -> !wanted);
            } else {
                throw new IOException("Invalid Value: query term " + term);
            }
        }
        return terms;
    }

    private static String unescape(String value) {
        return value.replaceAll("\\\\(.)", "$1");
    }

    private java.util.List<File> readAll() throws IOException {
        java.util.List<File> files = new ArrayList<>();
        java.io.File[] entries = folder.listFiles((dir, name) -> name.endsWith(".properties"));
        if (entries == null) return files;
        for (java.io.File entry : entries) {
            files.add(read(entry.getName().substring(0, entry.getName().length() - ".properties".length())));
        }
        return files;
    }

    private File read(String id) throws IOException {
        java.io.File metadata = new java.io.File(folder, id + ".properties");
        if (!metadata.isFile()) throw new IOException("File not found: " + id);
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(metadata)) {
            p.load(in);
        }
        String parents = p.getProperty("parents", "");
        return new File()
                .setId(id)
                .setName(p.getProperty("name"))
                .setMimeType(p.getProperty("mimeType"))
                .setParents(parents.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(parents.split(","))))
                .setCreatedTime(new DateTime(Long.parseLong(p.getProperty("createdTime", "0"))))
                .setSize(Long.parseLong(p.getProperty("size", "0")));
    }

    private void write(File file) throws IOException {
        Properties p = new Properties();
        if (file.getName() != null) p.setProperty("name", file.getName());
        if (file.getMimeType() != null) p.setProperty("mimeType", file.getMimeType());
        p.setProperty("parents", String.join(",", file.getParents()));
        p.setProperty("createdTime", String.valueOf(file.getCreatedTime().getValue()));
        p.setProperty("size", String.valueOf(file.getSize()));
        try (OutputStream out = new FileOutputStream(new java.io.File(folder, file.getId() + ".properties"))) {
            p.store(out, null);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream i = in; OutputStream o = out) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = i.read(buffer)) > 0) o.write(buffer, 0, n);
        }
    }

    public static class Builder {
        private final HttpRequestInitializer httpRequestInitializer;
        private String applicationName;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            this.httpRequestInitializer = httpRequestInitializer;
        }

        public Builder setApplicationName(String applicationName) {
            this.applicationName = applicationName;
            return this;
        }

        public Drive build() {
            GoogleAccountCredential credential = (GoogleAccountCredential) httpRequestInitializer;
            String account = credential.getSelectedAccountName();
            java.io.File root = new java.io.File(credential.getContext().getFilesDir(), "google-drive");
            return new Drive(new java.io.File(root, account == null ? "default" : account), applicationName);
        }
    }
}
