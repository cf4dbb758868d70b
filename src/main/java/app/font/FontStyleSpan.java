package app.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that swaps in its own typeface for both drawing and measuring, so measured width matches
 * what gets drawn.
 */
public class FontStyleSpan extends MetricAffectingSpan {
    public final Typeface typeface;

    public FontStyleSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    // Fakes bold and italic where the current style asks for them but the new typeface lacks them
    public final void applyStyle(Paint paint) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface != null ? oldTypeface.getStyle() : Typeface.NORMAL;
        // Style bits the old typeface had but the new one lacks, e.g. old BOLD|ITALIC (3) with new
        // BOLD (1) gives 2, so only italic is faked.
        int fakeStyle = oldStyle & ~this.typeface.getStyle();
        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            // Negative skew slants glyphs rightward to imitate italic.
            paint.setTextSkewX(-0.25f);
        }

        // Set last, because the old style must be read from the typeface being replaced.
        paint.setTypeface(this.typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyStyle(ds);  // mutate style
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Must match updateDrawState, or line measurement and drawing disagree.
        applyStyle(paint);  // mutate style too.
    }
}
