/*
 * Stand-in for the multi-image picker the program calls under several names (FilePicker in
 * packages filepicker and picker: com.esafirm.imagepicker's ImagePicker, not served here). The
 * builder starts FilePickerActivity, which lets the user pick images through the system picker and
 * copies each into the app's cache; the static readers take the copies from the result.
 */
package filepicker;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.features.ReturnMode;

import java.util.ArrayList;
import java.util.List;

import pickedfile.PickedFile;

public final class FilePicker {
    public static final int REQUEST_CODE = 553;
    static final String EXTRA_FILES = "filepicker.files";
    static final String EXTRA_MULTI = "filepicker.multi";
    static final String EXTRA_LIMIT = "filepicker.limit";
    static final String EXTRA_TITLE = "filepicker.title";

    private FilePicker() {
    }

    public static Builder create(Activity activity) {
        return new Builder(activity);
    }

    /**
     * True for an OK result of the picker's request code that carries picked files.
     */
    public static boolean isPickerResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra(EXTRA_FILES);
    }

    public static List<PickedFile> getPickedFiles(Intent data) {
        if (data == null) return new ArrayList<>();
        ArrayList<PickedFile> files = data.getParcelableArrayListExtra(EXTRA_FILES);
        return files == null ? new ArrayList<>() : files;
    }

    public static PickedFile getFirstOrNull(Intent data) {
        List<PickedFile> files = getPickedFiles(data);
        return files.isEmpty() ? null : files.get(0);
    }

    public static class Builder {
        private final Activity activity;
        private ReturnMode returnMode = ReturnMode.NONE;
        private boolean folderMode;
        private String folderTitle;
        private String imageTitle;
        private boolean includeVideo;
        private int limit = 99;
        private boolean multi = true;
        private boolean showCamera = true;
        private String imageDirectory;
        private boolean log;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder returnMode(ReturnMode mode) {
            returnMode = mode;
            return this;
        }

        public Builder folderMode(boolean folderMode) {
            this.folderMode = folderMode;
            return this;
        }

        public Builder toolbarFolderTitle(String title) {
            folderTitle = title;
            return this;
        }

        public Builder toolbarImageTitle(String title) {
            imageTitle = title;
            return this;
        }

        public Builder includeVideo(boolean include) {
            includeVideo = include;
            return this;
        }

        public Builder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder multi() {
            multi = true;
            return this;
        }

        public Builder single() {
            multi = false;
            return this;
        }

        public Builder showCamera(boolean show) {
            showCamera = show;
            return this;
        }

        public Builder imageDirectory(String directory) {
            imageDirectory = directory;
            return this;
        }

        public Builder enableLog(boolean enable) {
            log = enable;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, FilePickerActivity.class);
            intent.putExtra(EXTRA_MULTI, multi && limit != 1);
            intent.putExtra(EXTRA_LIMIT, limit);
            intent.putExtra(EXTRA_TITLE, imageTitle != null ? imageTitle : folderTitle);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
