/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.Text;

/** Shows or hides a Text through a RevealShape; hideOnEnd hides it once the reveal is done. */
public class ShapeReveal extends SurfaceAnimation {
	private final RevealShape shape;
	private final boolean hideOnEnd;

	private ShapeReveal(Text text, long duration, RevealShape shape, boolean hideOnEnd) {
		super(text, duration);
		this.shape = shape;
		this.hideOnEnd = hideOnEnd;
	}

	public static ShapeReveal create(Text text, int duration, RevealShape shape, boolean hideOnEnd) {
		return new ShapeReveal(text, duration, shape, hideOnEnd);
	}

	@Override
	protected void onStart() {
		text.alpha = 255;
	}

	@Override
	protected void onProgress(float progress) {
		text.clip = shape.clip(text.bounds, progress);
	}

	@Override
	protected void onEnd() {
		text.clip = null;
		text.alpha = hideOnEnd || !shape.show ? 0 : 255;
	}
}
