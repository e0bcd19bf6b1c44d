package logo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The company logo that printed documents show: a PNG file in the app's private files folder,
 * chosen on the print template screen.
 */
public class LogoLoader {
    private static final String FILE_NAME = "company_logo.png";
    /**
     * Longest side of the stored logo in pixels; larger pictures are scaled down when saved.
     */
    private static final int MAX_SIDE = 512;
    private final Context context;

    public LogoLoader(Context context) {
        this.context = context;
    }

    private File getFile() {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * The stored logo, or null when none was chosen or the file can't be read.
     */
    public Bitmap load() {
        File file = getFile();
        if (!file.exists()) return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Reads the picked picture and stores it as the logo. Returns false when it can't be read or
     * written, and the former logo then stays.
     */
    public boolean saveLogo(Uri uri) {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("LogoLoader", "cannot read " + uri, e);
            return false;
        }
        if (bitmap == null) return false;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        try (OutputStream out = new FileOutputStream(getFile())) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("LogoLoader", "cannot write the logo", e);
            return false;
        }
    }
}
