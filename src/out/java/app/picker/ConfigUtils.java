/*
 * Static helpers that check an image-picker configuration and resolve its display texts.
 */
package app.picker;

import android.content.Context;

import com.esafirm.imagepicker.features.ReturnMode;

public abstract class ConfigUtils {

    /**
     * Throws for a null config, and also when config.o() is not 1 while the return mode is
     * GALLERY_ONLY or ALL; otherwise it returns the same object unchanged.
     */
    public static K0.c_2 validateConfig(K0.c_2 config) {
        if (config == null) {
            throw new IllegalStateException("ImagePickerConfig cannot be null");
        }
        // Gallery and "all" return modes only work when a single image is picked
        if (config.o() != 1) {

            ReturnMode returnMode = config.b();
            if (returnMode == ReturnMode.GALLERY_ONLY || returnMode == ReturnMode.ALL) {
                throw new IllegalStateException("ReturnMode.GALLERY_ONLY and ReturnMode.ALL is only applicable in Single Mode!");
            }
        }

        return config;
    }

    /**
     * Returns config.i() unless R0.c_2.g reports true for it, in which case the string resource
     * I0.f_2.a is used instead; the subtitle and footer getters follow the same pattern with k and
     * l.
     */
    public static String getTitle(Context context, K0.c_2 config) {
        String result = config.i();
        if (R0.c_2.g(result)) {
            result = context.getString(I0.f_2.a);
        }

        return result;
    }

    public static String getSubtitle(Context context, K0.c_2 config) {
        String result = config.k();
        if (R0.c_2.g(result)) {
            result = context.getString(I0.f_2.k);
        }

        return result;
    }

    public static String getFooter(Context context, K0.c_2 config) {
        String result = config.l();
        if (R0.c_2.g(result)) {
            result = context.getString(I0.f_2.l);
        }

        return result;
    }

    /**
     * With camera true, ALL or CAMERA_ONLY is allowed; otherwise ALL or GALLERY_ONLY is. For
     * example, CAMERA_ONLY with camera false gives false.
     */
    public static boolean isModeAllowed(N0.a_2 config, boolean camera) {
        ReturnMode returnMode = config.b();
        return camera ? returnMode == ReturnMode.ALL || returnMode == ReturnMode.CAMERA_ONLY
                : returnMode == ReturnMode.ALL || returnMode == ReturnMode.GALLERY_ONLY;
    }
}
