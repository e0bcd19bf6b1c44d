/*
 * Holds the display rotation and the desired preview size. It delegates picking a camera preview
 * size and computing the framing rectangle to a replaceable PreviewSizeStrategy, which is
 * fit-inside by default.
 */
package app.camera;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

import java.util.List;

public class CameraPreviewConfig {
    private int rotation;
    private boolean flipped = false;
    private Size previewSize;
    private PreviewSizeStrategy strategy = new FitInsidePreviewStrategy();

    public CameraPreviewConfig(int displayRotation, Size previewSize) {
        this.rotation = displayRotation;
        this.previewSize = previewSize;
    }

    /**
     * When rotated, the desired size has its width and height swapped before scoring. A null
     * preview size leaves the list unsorted, so the strategy returns the first supported size.
     */
    public Size getBestPreviewSize(List<Size> supportedSizes, boolean isRotated) {
        Size desired = this.getPreviewSize(isRotated);
        return this.strategy.getBestPreviewSize(supportedSizes, desired);
    }

    public Size getPreviewSize(boolean isRotated) {
        if(this.previewSize == null) {
            return null;
        } else {
            return isRotated?this.previewSize.rotate():this.previewSize;
        }
    }

    public int getRotation() {
        return this.rotation;
    }

    /**
     * Always uses the unrotated previewSize as the container, whatever rotation was used for
     * selection.
     */
    public Rect getFramingRect(Size size) {
        return this.strategy.computeFramingRect(size, this.previewSize);
    }

    public void setStrategy(PreviewSizeStrategy strategy) {
        this.strategy = strategy;
    }
}
