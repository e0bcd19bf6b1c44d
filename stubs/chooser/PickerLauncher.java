/*
 * Stand-in for the image picker library's source chooser (com.github.dhaval2404:imagepicker is not
 * served here): asks whether the image comes from the camera or the gallery.
 */
package chooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.github.dhaval2404.imagepicker.constant.ImageProvider;

import listener.ProviderListener;

public final class PickerLauncher {
    private PickerLauncher() {
    }

    /**
     * The listener gets CAMERA or GALLERY, or null when the dialog is cancelled; onDismiss, when
     * given, runs as the dialog closes.
     */
    public static void showProviderDialog(Context context, ProviderListener<ImageProvider> listener,
                                          DialogInterface.OnDismissListener onDismiss) {
        final boolean[] chosen = {false};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{"Camera", "Gallery"}, (d, which) -> {
                    chosen[0] = true;
                    listener.onResult(which == 0 ? ImageProvider.CAMERA : ImageProvider.GALLERY);
                })
                .setOnCancelListener(d -> listener.onResult(null))
                .create();
        dialog.setOnDismissListener(d -> {
            if (onDismiss != null) onDismiss.onDismiss(d);
        });
        dialog.show();
    }
}
