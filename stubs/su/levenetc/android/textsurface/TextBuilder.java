/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface;

import android.graphics.Color;
import android.graphics.Paint;

import su.levenetc.android.textsurface.contants.Align;

public class TextBuilder {
	private final String value;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float size = 16;
	private int alpha = 255;
	private int color = Color.BLACK;
	private int align = Align.SURFACE_CENTER;
	private Text anchor;

	private TextBuilder(String value) {
		this.value = value;
	}

	public static TextBuilder create(String value) {
		return new TextBuilder(value);
	}

	/** The paint is copied, so Texts built from one paint keep their own size and colour. */
	public TextBuilder setPaint(Paint paint) {
		this.paint = paint;
		return this;
	}

	/** In scaled pixels. */
	public TextBuilder setSize(float size) {
		this.size = size;
		return this;
	}

	public TextBuilder setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	public TextBuilder setColor(int color) {
		this.color = color;
		return this;
	}

	public TextBuilder setPosition(int align) {
		return setPosition(align, null);
	}

	public TextBuilder setPosition(int align, Text anchor) {
		this.align = align;
		this.anchor = anchor;
		return this;
	}

	public Text build() {
		Paint textPaint = new Paint(paint);
		textPaint.setTextSize(size);
		return new Text(value, textPaint, color, alpha, align, anchor);
	}
}
