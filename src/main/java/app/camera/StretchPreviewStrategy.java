/*
 * Scores preview sizes by how little they must be stretched to fill the container exactly, and
 * frames the preview over the whole container.
 */
package app.camera;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

public class StretchPreviewStrategy extends PreviewSizeStrategy {
    /**
     * Turns a ratio r below 1 into 1/r, so 0.5 and 2 both become 2. This measures distance from 1
     * in either direction.
     */
    private static float invertIfBelowOne(float ratio) {
        return (float)((double)ratio < 1.0d?1.0F / ratio:ratio);
    }

    public StretchPreviewStrategy() {
    }

    @Override
    protected float computeScore(Size preview, Size container) {
        if(preview.width > 0 && preview.height > 0) {
            float scaleX = (float)preview.width * 1.0F / (float)container.width;
            float scaleY = (float)preview.height * 1.0F / (float)container.height;
            scaleX = invertIfBelowOne(scaleX);
            // The size mismatch on both axes is combined first, then the aspect-ratio mismatch is
            // penalised by its cube, because stretching distorts the image.
            scaleX = 1.0F / scaleX / invertIfBelowOne(scaleY);
            scaleY = invertIfBelowOne((float)preview.width * 1.0F / (float)preview.height / ((float)container.width * 1.0F / (float)container.height));
            return scaleX * (1.0F / scaleY / scaleY / scaleY);
        } else {
            return 0.0F;
        }
    }

    @Override
    public Rect computeFramingRect(Size previewSize, Size containerSize) {
        return new Rect(0, 0, containerSize.width, containerSize.height);
    }
}
