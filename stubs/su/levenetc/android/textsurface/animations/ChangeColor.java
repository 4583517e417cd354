/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.animation.ArgbEvaluator;

import su.levenetc.android.textsurface.Text;

/** Turns a Text's colour into another. */
public class ChangeColor extends SurfaceAnimation {
	private final int to;
	private int from;

	private ChangeColor(Text text, long duration, int to) {
		super(text, duration);
		this.to = to;
	}

	public static ChangeColor to(Text text, int duration, int color) {
		return new ChangeColor(text, duration, color);
	}

	@Override
	protected void onStart() {
		from = text.color;
	}

	@Override
	protected void onProgress(float progress) {
		text.color = (Integer) new ArgbEvaluator().evaluate(progress, from, to);
	}
}
