/*
 * Base class for choosing a camera preview size. Subclasses supply a score and a framing
 * rectangle; the base sorts candidate sizes by descending score and picks the first.
 */
package app.camera;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PreviewSizeStrategy {

    private static final String TAG = "n";

    protected abstract float computeScore(Size previewSize, Size want);

    public abstract Rect computeFramingRect(Size previewSize, Size want);

    public List<Size> sortByScore(List<Size> sizes,final Size want) {
        // Without a target size there is nothing to score against, so the list keeps its original
        // order.
        if(want == null) {
            return sizes;
        } else {
            Collections.sort(sizes, new Comparator<Size>() {
                public int compare(Size a, Size b) {
                    float aScore = PreviewSizeStrategy.this.computeScore(a, want);
                    float bScore = PreviewSizeStrategy.this.computeScore(b, want);
                    // b is compared before a so that higher scores sort first.
                    return Float.compare(bScore, aScore);
                }
            });
            return sizes;
        }
    }

    public Size getBestPreviewSize(List<Size> sizes, Size containerSize) {
        // Sorts the caller's list in place, so it must be mutable. An empty list makes get(0)
        // throw.
        sizes = this.sortByScore(sizes, containerSize);
        Log.i(TAG, "Viewfinder size: " + containerSize);
        Log.i(TAG, "Preview in order of preference: " + sizes);
        return (Size)sizes.get(0);
    }
}
