package app.camera;

import com.journeyapps.barcodescanner.w_2;

/**
 * Callback with separate paths for a failure and for a result item.
 */
public interface ResultCallback {
    void onError(Exception e);

    void onResult(w_2 item);
}
