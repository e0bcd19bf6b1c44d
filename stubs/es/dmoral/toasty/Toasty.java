/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: the members the
 * program calls, written from its calls. Each builds a plain Android toast that the caller shows;
 * the kind (normal, info, success, warning, error) is kept, the library's coloured frames and icons
 * are not drawn.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {

    private static boolean allowQueue = true;
    private static Toast lastToast;

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, int message) {
        return make(context, context.getString(message), Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast normal(Context context, int message, int duration) {
        return make(context, context.getString(message), duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return make(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast info(Context context, int message, int duration) {
        return make(context, context.getString(message), duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast info(Context context, int message, int duration, boolean withIcon) {
        return make(context, context.getString(message), duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast success(Context context, int message, int duration) {
        return make(context, context.getString(message), duration);
    }

    public static Toast success(Context context, int message, int duration, boolean withIcon) {
        return make(context, context.getString(message), duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast warning(Context context, int message, int duration) {
        return make(context, context.getString(message), duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast warning(Context context, int message, int duration, boolean withIcon) {
        return make(context, context.getString(message), duration);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast error(Context context, int message, int duration) {
        return make(context, context.getString(message), duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast error(Context context, int message, int duration, boolean withIcon) {
        return make(context, context.getString(message), duration);
    }

    private static Toast make(Context context, CharSequence message, int duration) {
        // Without a queue a new toast replaces the one still showing.
        if (!allowQueue && lastToast != null) lastToast.cancel();
        lastToast = Toast.makeText(context, message, duration);
        return lastToast;
    }

    /** Settings for every toast that follows; apply() makes them current. */
    public static final class Config {
        private boolean queue = true;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            queue = allowQueue;
            return this;
        }

        public void apply() {
            Toasty.allowQueue = queue;
        }
    }
}
