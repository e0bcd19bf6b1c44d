/*
 * Process-wide logger that writes debug, warning and error messages under the tag ImagePicker, and
 * drops every message while disabled.
 */
package app.picker;

import android.util.Log;

public class PickerLogger {

    private static PickerLogger instance;

    private boolean enabled = true;

    private PickerLogger() {
    }

    /**
     * Creates the single instance lazily on the first call; logging starts enabled.
     */
    public static PickerLogger getInstance() {

        if (instance == null) {
            instance = new PickerLogger();
        }
        return instance;
    }

    public void debug(String message) {
        if (enabled) Log.d("ImagePicker", message);
    }

    public void error(String message) {
        if (enabled) Log.e("ImagePicker", message);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void warn(String message) {
        if (enabled) Log.w("ImagePicker", message);
    }
}
