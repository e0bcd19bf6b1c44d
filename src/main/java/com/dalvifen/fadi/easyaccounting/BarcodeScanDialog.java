/*
 * Shows a camera scanner inside a width-ratio dialog, decodes one barcode in one of five formats,
 * beeps and vibrates, hands the decoded text to the listener given to newInstance, then closes.
 * onCreateView builds the scanner first and asks for camera access second, so barcodeView already
 * exists when a permission callback resumes it. Until access is granted the scanner view is
 * hidden. A denial shows a warning and dismisses without calling the listener.
 */
package com.dalvifen.fadi.easyaccounting;


import es.dmoral.toasty.Toasty;
import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.dalvifen.fadi.easyaccounting.utilities.WidthRatioDialog;
import com.google.zxing.client.android.BeepManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


public class BarcodeScanDialog extends WidthRatioDialog implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback, PermissionHelper.PermissionCallback {

    private DecoratedBarcodeView barcodeView;
    View rootView;
    private IFDataChange dataChangeListener;
    private BeepManager beepManager;
    private PermissionHelper permissionHelper;
    private final ArrayList permissions = new ArrayList();

    /**
     * The scanner is given this callback through decodeSingle, so it receives at most one decoded
     * result per registration.
     */
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {

        private final long timestamp = 0L;

        @Override
        public void barcodeResult(BarcodeResult result) {
            String value = result.getText();
            // The text is read into value before this check but only used after it, so a result
            // without text is ignored and the dialog stays open.
            if (result.getText() == null) {
                return;
            }
            // Scanning is paused before the beep and the listener call, so the camera stops before
            // dismiss tears the dialog down.
            barcodeView.pause();
            beepManager.playBeepSoundAndVibrate();
            // dataChangeListener is only assigned in newInstance, and the second argument passed
            // to it is always an empty string.
            dataChangeListener.GetValueObject(value, "");
            dismiss();
        }

        @Override
        public void possibleResultPoints(List resultPoints) {
        }
    };

    /**
     * The listener goes into a field, not into the empty argument bundle, so it is not rebuilt
     * from the arguments; the retained instance set up in onCreate is what keeps it.
     */
    public static BarcodeScanDialog newInstance(IFDataChange dataChangeListener) {
        BarcodeScanDialog dialog = new BarcodeScanDialog();
        Bundle args = new Bundle();
        dialog.dataChangeListener = dataChangeListener;
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the field-only listener and scanner state across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PV.applyLocale(getContext());
        rootView = inflater.inflate(R.layout.dialog_barcode_scanner, container, false);

        // initScanner must run first: requestCameraPermission and the permission callbacks call
        // setVisibility and resume on barcodeView.
        initScanner();
        requestCameraPermission();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
        PV.dismissDialogFragments(requireActivity().getSupportFragmentManager());
    }

    /**
     * If the camera is already granted, the scanner is shown and resumed at once. Otherwise it is
     * hidden and PermissionHelper asks with a rationale and request code 1, and the answer comes
     * back through the PermissionCallback methods below.
     */
    private void requestCameraPermission() {
        permissionHelper = new PermissionHelper(getActivity(), this);
        permissions.add(Manifest.permission.CAMERA);
        if (!permissionHelper.hasMissingPermissions(permissions)) {
            resumeScanning();
        } else {
            barcodeView.setVisibility(View.GONE);
            permissionHelper.requestPermissions(permissions, getString(R.string.permission_camera_rationale), 1);
        }
    }

    private void initScanner() {
        barcodeView = (DecoratedBarcodeView) rootView.findViewById(R.id.barcode_scanner);
        // Only these five formats are passed to the decoder factory, so other barcode types are
        // not decoded.
        com.google.zxing.BarcodeFormat[] formats = {
                com.google.zxing.BarcodeFormat.QR_CODE,
                com.google.zxing.BarcodeFormat.CODE_39,
                com.google.zxing.BarcodeFormat.EAN_8,
                com.google.zxing.BarcodeFormat.CODE_93,
                com.google.zxing.BarcodeFormat.CODE_128
        };
        List formatList = Arrays.asList(formats);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formatList));
        barcodeView.setStatusText(getString(R.string.barcode_scan_status));
        // Scanner settings are also read from the hosting activity's intent, in addition to the
        // formats and status text set here.
        barcodeView.initializeFromIntent(getActivity().getIntent());
        // Registering the callback does not start the camera; decoding begins once resumeScanning
        // calls resume.
        barcodeView.decodeSingle(barcodeCallback);

        beepManager = new BeepManager(getActivity());
        beepManager.setBeepEnabled(true);
        beepManager.setVibrateEnabled(true);
    }

    private void resumeScanning() {
        barcodeView.setVisibility(View.VISIBLE);
        barcodeView.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets PermissionHelper turn the raw grant arrays into one of the four
        // callbacks below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // PermissionCallback implementation
    @Override
    public void PermissionGranted(int request_code) {
        resumeScanning();
    }

    /**
     * A partial grant is handled like a full grant, and the scanner is shown and resumed.
     */
    @Override
    public void PartialPermissionGranted(int request_code, ArrayList granted_permissions) {
        resumeScanning();
    }

    @Override
    public void PermissionDenied(int request_code) {
        // Without the camera the dialog has nothing to do, so it warns and closes.
        Toasty.warning(getActivity(), R.string.camera_permission_required, Toast.LENGTH_LONG).show();
        dismiss();
    }

    @Override
    public void NeverAskAgain(int request_code) {
    }
}
