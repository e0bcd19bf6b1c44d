package com.dalvifen.fadi.easyaccounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of one screen: tells whether some are still missing, asks for the missing
 * ones (showing the reason first when the system says so), and sorts the user's answer into
 * granted, partly granted, denied, or denied for good.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void PermissionGranted(int requestCode);

        void PartialPermissionGranted(int requestCode, ArrayList granted);

        void PermissionDenied(int requestCode);

        void NeverAskAgain(int requestCode);
    }

    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * True while at least one of the permissions is not granted.
     */
    public boolean needsPermissions(List<String> permissions) {
        return !missing(permissions).isEmpty();
    }

    /**
     * Asks for the permissions not granted yet. With none missing the callback hears at once that
     * all are granted.
     */
    public void requestPermissions(List<String> permissions, String rationale, int requestCode) {
        List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            callback.PermissionGranted(requestCode);
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        boolean explain = false;
        for (String permission : asked)
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (explain && rationale != null && !rationale.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            ActivityCompat.requestPermissions(activity, asked, requestCode))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) ->
                            callback.PermissionDenied(requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    /**
     * To be called from the screen's onRequestPermissionsResult.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]);
            else denied.add(permissions[i]);
        }
        if (permissions.length == 0) {
            callback.PermissionDenied(requestCode);
        } else if (denied.isEmpty()) {
            callback.PermissionGranted(requestCode);
        } else if (!granted.isEmpty()) {
            callback.PartialPermissionGranted(requestCode, granted);
        } else {
            boolean forGood = false;
            for (String permission : denied)
                forGood |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (forGood) callback.NeverAskAgain(requestCode);
            else callback.PermissionDenied(requestCode);
        }
    }

    private List<String> missing(List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        return missing;
    }
}
