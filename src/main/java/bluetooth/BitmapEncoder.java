/*
 * Declares a single operation that turns a Bitmap into a byte array.
 */
package bluetooth;

import android.graphics.Bitmap;

public interface BitmapEncoder {
    byte[] encode(Bitmap image);
}
