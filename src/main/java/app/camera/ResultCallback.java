package app.camera;

import com.journeyapps.barcodescanner.SourceData;

/**
 * Receives either a captured camera frame as SourceData or the exception that stopped the capture.
 */
public interface ResultCallback {
    void onError(Exception e);

    void onResult(SourceData item);
}
