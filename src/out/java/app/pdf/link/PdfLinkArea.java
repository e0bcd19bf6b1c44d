/*
 * Pairs a pdfium link with the area it covers, stored as four edge coordinates plus a RectF; only
 * the link has a getter.
 */
package app.pdf.link;

import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

public class PdfLinkArea {
    private float left;
    private float top;
    private float right;
    private float bottom;
    private RectF bounds;
    private PdfDocument.Link link;
    public PdfLinkArea(float left, float top, float right, float bottom, RectF bounds, PdfDocument.Link link) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.bounds = bounds;
        this.link = link;
    }

    public PdfDocument.Link getLink() {
        return link;
    }
}
