/*
 * Holds one rendered bitmap for a page index and a region of that page, along with a selection
 * flag and a level that can be changed later. Equality and hashing use only the index and the four
 * edges of the bounds, so two entries for the same page area match whatever their bitmap,
 * selection or level.
 */
package app.pdf.link;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class RenderedPage {
    private int level;
    private Bitmap bitmap;
    private RectF bounds;
    private boolean selected;
    private int index;
    public RenderedPage(int index, Bitmap bitmap, RectF bounds, boolean selected, int level) {
        this.index = index;
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.selected = selected;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getIndex() {
        return index;
    }

    public RectF getBounds() {
        return bounds;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RenderedPage)) {
            return false;
        }
        RenderedPage renderedPage = (RenderedPage) obj;
        // Reads the bounds of both objects directly, so both must have non-null bounds whenever
        // entries are compared.
        return renderedPage.getIndex() == index && renderedPage.getBounds().left == bounds.left && renderedPage.getBounds().right == bounds.right
                && renderedPage.getBounds().top == bounds.top && renderedPage.getBounds().bottom == bounds.bottom;
    }

    @Override
    public int hashCode() {
        int result = index;
        if (bounds != null) {
            result = 31 * result + edgeHash(bounds.left);
            result = 31 * result + edgeHash(bounds.right);
            result = 31 * result + edgeHash(bounds.top);
            result = 31 * result + edgeHash(bounds.bottom);
        }
        return result;
    }

    /**
     * Maps both zeros to 0 so that -0f and 0f, which count as equal in equals, also hash alike;
     * other values use their raw bit pattern.
     */
    private static int edgeHash(float edge) {
        return edge == 0f ? 0 : Float.floatToIntBits(edge);
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
