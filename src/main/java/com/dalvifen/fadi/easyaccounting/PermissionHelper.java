package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome to a PermissionCallback. When the callback
 * is a Fragment the request goes through the fragment, so the result arrives in the fragment's
 * onRequestPermissionsResult; otherwise it goes through the activity.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void PermissionGranted(int requestCode);

        void PartialPermissionGranted(int requestCode, ArrayList<String> grantedPermissions);

        void PermissionDenied(int requestCode);

        void NeverAskAgain(int requestCode);
    }

    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionHelper(Context context, PermissionCallback callback) {
        this.activity = (Activity) context;
        this.callback = callback;
    }

    /**
     * True while at least one of the permissions is not granted yet.
     */
    public boolean hasMissingPermissions(List<String> permissions) {
        return !missing(permissions).isEmpty();
    }

    /**
     * Grants already held are reported at once. When the system asks for an explanation of a
     * missing permission, message is shown first and the request follows its OK button.
     */
    public void requestPermissions(List<String> permissions, String message, int requestCode) {
        List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            callback.PermissionGranted(requestCode);
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        boolean explain = false;
        for (String permission : asked) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (explain) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(asked, requestCode))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.PermissionDenied(requestCode))
                    .show();
        } else {
            ask(asked, requestCode);
        }
    }

    /**
     * All granted gives PermissionGranted. A refusal the system will not ask about again gives
     * NeverAskAgain; otherwise some grants give PartialPermissionGranted and none give
     * PermissionDenied.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAgain = false;
        boolean denied = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied = true;
                neverAgain |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (!denied && !granted.isEmpty()) {
            callback.PermissionGranted(requestCode);
        } else if (neverAgain) {
            callback.NeverAskAgain(requestCode);
        } else if (!granted.isEmpty()) {
            callback.PartialPermissionGranted(requestCode, granted);
        } else {
            callback.PermissionDenied(requestCode);
        }
    }

    private List<String> missing(List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void ask(String[] permissions, int requestCode) {
        if (callback instanceof Fragment) {
            ((Fragment) callback).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
