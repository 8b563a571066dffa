/*
 * A Drawable that paints a rounded square in the given colour with a white, bold, centred letter
 * on it. Its sizes come from the bounds at each draw. The nested Builder only constructs instances
 * and keeps no state, so the shared instance and new ones behave the same.
 */
package info.quanovan.superdownload.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A tag's icon: its first letter in white on a rounded square of the tag's colour. It has no size
 * of its own, so it fills the view that shows it.
 */
public class LetterIconFactory extends Drawable {

    /**
     * Builder has no fields, so one shared instance serves every caller.
     */
    private static final Builder INSTANCE = new Builder();

    private final String letter;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LetterIconFactory(String letter, int color) {
        this.letter = letter;
        backgroundPaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static Builder getInstance() {
        return INSTANCE;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Uses the shorter side. For 96x64 bounds, size is 64, the corner radius 16 and the text
        // 32, while the filled shape keeps the full 96x64.
        float size = Math.min(bounds.width(), bounds.height());
        canvas.drawRoundRect(new RectF(bounds), size / 4, size / 4, backgroundPaint);
        textPaint.setTextSize(size / 2);
        // ascent is negative and descent positive, so subtracting their average centres the
        // glyphs. With ascent -30 and descent 8, the baseline sits 11 below the centre.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha, so the square and the letter fade together.
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the rounded corners leave pixels uncovered and alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }

    /** Makes the icons; getInstance() shares one, builder() gives a new one. */
    public static class Builder {

        public LetterIconFactory build(String letter, int color) {
            return new LetterIconFactory(letter, color);
        }

        public LetterIconFactory create(String letter, int color) {
            return build(letter, color);
        }
    }
}
