/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import su.levenetc.android.textsurface.contants.Align;

/**
 * A line of text placed on the surface relative to its anchor. The public fields hold the state
 * that the animations change.
 */
public class Text {
	public final String value;
	private final Paint paint;
	/** The text's box in surface units, the surface's centre being 0, 0. */
	public final RectF bounds;
	public int alpha;
	public int color;
	public float offsetX, offsetY;
	public float scaleX = 1, scaleY = 1, pivotX, pivotY;
	/** The part that shows; null shows all of it. */
	public Path clip;

	Text(String value, Paint paint, int color, int alpha, int align, Text anchor) {
		this.value = value;
		this.paint = paint;
		this.color = color;
		this.alpha = alpha;
		Paint.FontMetrics fm = paint.getFontMetrics();
		float width = paint.measureText(value);
		float height = fm.descent - fm.ascent;
		float x = -width / 2, y = -height / 2;
		if (anchor != null && (align & Align.SURFACE_CENTER) == 0) {
			RectF a = anchor.bounds;
			x = a.left;
			y = a.top;
			if ((align & Align.RIGHT_OF) != 0) x = a.right;
			else if ((align & Align.LEFT_OF) != 0) x = a.left - width;
			else if ((align & Align.CENTER_OF) != 0) x = a.centerX() - width / 2;
			if ((align & Align.BOTTOM_OF) != 0) y = a.bottom;
		}
		bounds = new RectF(x, y, x + width, y + height);
	}

	void draw(Canvas canvas) {
		if (alpha <= 0)
			return;
		canvas.save();
		if (clip != null)
			canvas.clipPath(clip);
		canvas.scale(scaleX, scaleY, pivotX, pivotY);
		paint.setColor(color);
		paint.setAlpha(alpha);
		canvas.drawText(value, bounds.left + offsetX, bounds.top - paint.getFontMetrics().ascent + offsetY, paint);
		canvas.restore();
	}
}
