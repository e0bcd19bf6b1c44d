/*
 * Loads the placeholder drawable, choosing I0.b_2.c for right-to-left layouts and I0.b_2.b
 * otherwise.
 */
package app.picker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public abstract class DrawableUtils {

    public static Drawable loadPlaceholder(Context context) {
        int placeholderResId = I0.b_2.b;

        // Direction comes from the passed context's configuration, while the drawable is loaded
        // through the application context.
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            placeholderResId = I0.b_2.c;
        }

        return ContextCompat.getDrawable(context.getApplicationContext(), placeholderResId);
    }

}
