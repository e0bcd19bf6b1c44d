package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions for an activity and reports the answer to its PermissionCallback.
 * The host passes its onRequestPermissionsResult on to this helper.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void PermissionGranted(int requestCode);

        void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);

        void PermissionDenied(int requestCode);

        void NeverAskAgain(int requestCode);
    }

    private final Context context;
    private final PermissionCallback callback;

    public PermissionHelper(Context context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * True when at least one of the permissions is not granted yet.
     */
    public boolean hasMissingPermissions(List<String> permissions) {
        return !missing(permissions).isEmpty();
    }

    /**
     * Asks for the missing permissions; when the system says a reason should be shown first, the
     * rationale is shown in a dialog before asking. With nothing missing, PermissionGranted is
     * called at once.
     */
    public void requestPermissions(List<String> permissions, String rationale, int requestCode) {
        final List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            callback.PermissionGranted(requestCode);
            return;
        }
        final Activity activity = (Activity) context;
        boolean explain = false;
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                explain = true;
        }
        final String[] asked = missing.toArray(new String[0]);
        if (explain && rationale != null && !rationale.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> ActivityCompat.requestPermissions(activity, asked, requestCode))
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> callback.PermissionDenied(requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    /**
     * Sorts the answer: all granted, some granted, denied, or denied for good ("don't ask again").
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0)
            return;
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAsk = false;
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (context instanceof Activity
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])) {
                neverAsk = true;
            }
        }
        if (granted.size() == permissions.length)
            callback.PermissionGranted(requestCode);
        else if (!granted.isEmpty())
            callback.PartialPermissionGranted(requestCode, granted);
        else if (neverAsk)
            callback.NeverAskAgain(requestCode);
        else
            callback.PermissionDenied(requestCode);
    }

    private List<String> missing(List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        return missing;
    }
}
