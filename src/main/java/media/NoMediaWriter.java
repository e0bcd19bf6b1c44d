package media;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Puts an empty ".nomedia" file into a folder, so the media scanner leaves the folder's images and
 * PDFs out of the gallery.
 */
public class NoMediaWriter {

    private final Context context;

    public NoMediaWriter(Context context) {
        this.context = context;
    }

    /**
     * Creates the folder when it is missing. Returns true when the file exists afterwards; a null
     * or empty path, or a folder that cannot be written, gives false.
     */
    public boolean write(String folder) {
        if (folder == null || folder.isEmpty()) {
            return false;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        try {
            return noMedia.exists() || noMedia.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
