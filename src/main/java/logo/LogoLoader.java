package logo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.dalvifen.fadi.easyaccounting.Database;
import com.dalvifen.fadi.easyaccounting.DatabaseHelper;
import com.dalvifen.fadi.easyaccounting.PV;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The company logo printed on reports and bills. It is kept as Base64 PNG text in the tbl_setting
 * row "logo2"; an empty row means no logo.
 */
public class LogoLoader {
    /** Longest side of the stored image, in pixels. */
    private static final int MAX_SIDE = 512;
    private final Context context;

    public LogoLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored logo, or null when none is stored or it cannot be read.
     */
    public Bitmap load() {
        try {
            Cursor cursor = DatabaseHelper.getInstance(context).getDatabase()
                    .rawQuery("select value from tbl_setting where name = 'logo2'");
            String encoded = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) encoded = cursor.getString(0);
                cursor.close();
            }
            if (encoded == null || encoded.isEmpty()) return null;
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            PV.logError(e.toString());
            return null;
        }
    }

    /**
     * Reads the picked image, scales it down to MAX_SIDE and stores it as the logo.
     */
    public void saveLogo(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return;
            int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (side > MAX_SIDE) {
                float scale = (float) MAX_SIDE / side;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            String encoded = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            Database database = DatabaseHelper.getInstance(context).getDatabase();
            Cursor cursor = database.rawQuery("select ID from tbl_setting where name = 'logo2'");
            if (cursor == null) return;
            String id = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            if (id == null) return;
            ContentValues values = new ContentValues();
            values.put("value", encoded);
            database.updateRow("tbl_setting", values, id);
        } catch (Exception e) {
            PV.logError(e.toString());
        }
    }
}
