/*
 * Part of the FilePicker stand-in (see FilePicker): opens the system image picker, copies each
 * chosen image into the cache folder and returns them as PickedFile items.
 */
package filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import pickedfile.PickedFile;

public class FilePickerActivity extends Activity {
    private static final int REQUEST_PICK = 5531;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(FilePicker.EXTRA_MULTI, true));
        String title = getIntent().getStringExtra(FilePicker.EXTRA_TITLE);
        startActivityForResult(Intent.createChooser(intent, title), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int limit = getIntent().getIntExtra(FilePicker.EXTRA_LIMIT, Integer.MAX_VALUE);
        ArrayList<PickedFile> files = new ArrayList<>();
        for (Uri uri : uris) {
            if (files.size() >= limit) break;
            try {
                files.add(copy(uri, files.size()));
            } catch (Exception ignored) {
                // A file that cannot be read is left out.
            }
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(FilePicker.EXTRA_FILES, files);
        setResult(RESULT_OK, result);
        finish();
    }

    private PickedFile copy(Uri uri, int index) throws Exception {
        String name = displayName(uri);
        File folder = new File(getCacheDir(), "picked");
        if (!folder.exists()) folder.mkdirs();
        File out = new File(folder, System.currentTimeMillis() + "_" + index + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
        }
        return new PickedFile(index + 1, name, out.getAbsolutePath());
    }

    private String displayName(Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath()).getName();
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) return c.getString(0);
        } catch (Exception ignored) {
        }
        return "image.jpg";
    }
}
