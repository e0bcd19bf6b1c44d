/*
 * Scores preview sizes by how closely they cover the container once scaled to fill it, and frames
 * the preview centred with the overflow outside the view.
 */
package app.camera;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public class CropFillPreviewStrategy extends PreviewSizeStrategy {
    private static final String TAG = "i";

    public CropFillPreviewStrategy() {
    }

    @Override
    protected float computeScore(Size preview, Size container) {
        if(preview.width > 0 && preview.height > 0) {
            Size scaledPreview = preview.scaleCrop(container);
            // Scaling up is penalised as (1/s)^1.1. The second ratio sum is at least 2 when the
            // scaled size covers the container, and dividing by its square favours less overflow.
            float scaleX = 1.0F * (float)scaledPreview.width / (float)preview.width;
            if(scaleX > 1.0F) {
                scaleX = (float)Math.pow((double)(1.0F / scaleX), 1.1d);
            }

            float scaleY = 1.0F * (float)scaledPreview.width / (float)container.width + 1.0F * (float)scaledPreview.height / (float)container.height;
            return scaleX * (1.0F / scaleY / scaleY);
        } else {
            return 0.0F;
        }
    }

    @Override
    public Rect computeFramingRect(Size previewSize, Size containerSize) {
        Size scaledPreview = previewSize.scaleCrop(containerSize);
        Log.i(TAG, "Preview: " + previewSize + "; Scaled: " + scaledPreview + "; Want: " + containerSize);
        // For example, a preview scaled to 1200x800 for a 1000x800 container gives dx = 100 and
        // the rectangle (-100, 0, 1100, 800).
        int dx = (scaledPreview.width - containerSize.width) / 2;
        int dy = (scaledPreview.height - containerSize.height) / 2;
        return new Rect(-dx, -dy, scaledPreview.width - dx, scaledPreview.height - dy);
    }
}
