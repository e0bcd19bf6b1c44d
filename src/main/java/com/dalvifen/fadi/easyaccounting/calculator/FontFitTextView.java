package com.dalvifen.fadi.easyaccounting.calculator;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.dalvifen.fadi.easyaccounting.R;

/**
 * Shrinks or grows its text to fill the axis or axes its parent fixes exactly, keeping the size
 * between minTextSize and maxTextSize pixels.
 */
public class FontFitTextView extends AppCompatTextView {

    private enum Mode { Width, Height, Both, None }

    private Mode fitMode = Mode.None;
    /**
     * True while resizeText runs, so the measure calls it makes do not start another refit from
     * onMeasure.
     */
    private boolean resizing;
    private int minTextSize = 1;
    private int maxTextSize = 1000;

    /**
     * Specs from the last outside measure pass, replayed once the new size is set.
     */
    private int lastWidthSpec;
    private int lastHeightSpec;


    public FontFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, R.styleable.FontFitTextView, defStyle, 0);

        // Both sizes are in pixels; unset attributes keep 1000 and 1.
        maxTextSize = styledAttrs.getDimensionPixelSize(R.styleable.FontFitTextView_maxTextSize, maxTextSize);
        minTextSize = styledAttrs.getDimensionPixelSize(R.styleable.FontFitTextView_minTextSize, minTextSize);

        styledAttrs.recycle();

    }



    /* ------------------------------------------------------------------ */
    /* MEASURE                                                            */
    /* ------------------------------------------------------------------ */

    /**
     * Measures normally, then, unless a resize is already running, records the parent's
     * measure specs, derives {@link #fitMode} from them and refits the text.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (!resizing) {
            lastWidthSpec = widthSpec;
            lastHeightSpec = heightSpec;
            fitMode = resolveMode(widthSpec, heightSpec);
            resizeText();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (w != oldW || h != oldH) resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        resizeText();
    }


    /**
     * Binary-searches for the largest pixel size whose natural measurement stays below the view's
     * current size on the fitted axis.
     */
    private void resizeText() {
        // Only fit once the view has a real size.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (fitMode == Mode.None) return; // neither axis is exact - leave the size as is

        final int targetWidth = getWidth();
        final int targetHeight = getHeight();

        resizing = true;
        float high = maxTextSize;
        float low = minTextSize;
        // Keep testing different sizes until we can narrow down
        // what the largest size is that fits within the view.
        // We stop banging away when we're within half a pixel of the biggest size we found.
        float size = getTextSize();
        // With the defaults 1..1000 the gap halves from 999 to under 0.5 in 11 trial measurements.
        // If min is not below max the loop is skipped and min is applied.
        while ((high - low) > 0.5f) {
            size = (high + low) / 2f;
            if (overflowsAtSize(size, targetWidth, targetHeight)) {
                high = size;
            } else {
                low = size;
            }
        }
        // low is the largest size found that stays within the bounds.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
        //measure stage next
        measure(lastWidthSpec, lastHeightSpec);
        resizing = false;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    /**
     * Takes effect at once; the new bound is not checked against the other one.
     */
    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
        resizeText();
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    /**
     * Only EXACTLY counts, so AT_MOST or UNSPECIFIED on both axes gives None and disables fitting.
     */
    private Mode resolveMode(int widthSpec, int heightSpec) {
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            return Mode.Both;
        }

        if (widthMode == MeasureSpec.EXACTLY) {
            return Mode.Width;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            return Mode.Height;
        }
        return Mode.None;
    }

    /**
     * Returns true when the text at the given size reaches or exceeds the target bounds.
     */
    private boolean overflowsAtSize(float px, int targetWidth, int targetHeight) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        // Zero specs are UNSPECIFIED, so this measures the text at its natural size instead of the
        // parent's limits.
        measure(0, 0);
        if (fitMode == Mode.Both) {
            // In Both mode, overflowing either axis makes the size too large.
            return getMeasuredWidth() >= targetWidth || getMeasuredHeight() >= targetHeight;
        }
        else if (fitMode == Mode.Width) {
            return getMeasuredWidth() >= targetWidth;
        } else {
            return getMeasuredHeight() >= targetHeight;
        }
    }
}
