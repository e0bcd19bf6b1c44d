/*
 * Scores preview sizes by how fully they fill the container when scaled to fit inside it. It
 * frames the preview centred, leaving empty bands where the aspect ratios differ.
 */
package app.camera;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public class FitInsidePreviewStrategy extends PreviewSizeStrategy {
    private static final String TAG = "k";

    public FitInsidePreviewStrategy() {
    }

    @Override
    protected float computeScore(Size preview, Size container) {
        if(preview.width > 0 && preview.height > 0) {
            Size scaledPreview = preview.scaleFit(container);
            float scaleX = 1.0F * (float)scaledPreview.width / (float)preview.width;
            if(scaleX > 1.0F) {
                scaleX = (float)Math.pow((double)(1.0F / scaleX), 1.1d);
            }

            // The product of container-to-scaled ratios is the area ratio, which is 1 when the fit
            // is exact. Dividing the score by its cube strongly favours less empty space.
            float scaleY = (float)container.width * 1.0F / (float)scaledPreview.width * ((float)container.height * 1.0F / (float)scaledPreview.height);
            return scaleX * (1.0F / scaleY / scaleY / scaleY);
        } else {
            return 0.0F;
        }
    }

    @Override
    public Rect computeFramingRect(Size previewSize, Size containerSize) {
        Size scaledPreview = previewSize.scaleFit(containerSize);
        Log.i(TAG, "Preview: " + previewSize + "; Scaled: " + scaledPreview + "; Want: " + containerSize);
        // For example, scaled 1000x600 inside 1000x800 gives dy = -100 and the rectangle (0, 100,
        // 1000, 700).
        int dx = (scaledPreview.width - containerSize.width) / 2;
        int dy = (scaledPreview.height - containerSize.height) / 2;
        return new Rect(-dx, -dy, scaledPreview.width - dx, scaledPreview.height - dy);
    }
}
