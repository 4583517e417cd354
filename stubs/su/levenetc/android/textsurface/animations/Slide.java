/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import android.graphics.Path;

import su.levenetc.android.textsurface.Text;

/** Shows a Text sliding into its box from one side (SIDE_*). */
public class Slide extends SurfaceAnimation {
	private final int side;

	private Slide(int side, Text text, long duration) {
		super(text, duration);
		this.side = side;
	}

	public static Slide showFrom(int side, Text text, int duration) {
		return new Slide(side, text, duration);
	}

	@Override
	protected void onStart() {
		text.alpha = 255;
		text.clip = new Path();
		text.clip.addRect(text.bounds, Path.Direction.CW);
	}

	@Override
	protected void onProgress(float progress) {
		float rest = 1 - progress;
		text.offsetX = side == SIDE_LEFT ? -text.bounds.width() * rest : side == SIDE_RIGHT ? text.bounds.width() * rest : 0;
		text.offsetY = side == SIDE_TOP ? -text.bounds.height() * rest : side == SIDE_BOTTOM ? text.bounds.height() * rest : 0;
	}

	@Override
	protected void onEnd() {
		text.clip = null;
	}
}
