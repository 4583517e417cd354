/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.Text;

/** Fades a Text out from its present alpha. */
public class Alpha extends SurfaceAnimation {
	private int from;

	private Alpha(Text text, long duration) {
		super(text, duration);
	}

	public static Alpha hide(Text text, float duration) {
		return new Alpha(text, (long) duration);
	}

	@Override
	protected void onStart() {
		from = text.alpha;
	}

	@Override
	protected void onProgress(float progress) {
		text.alpha = (int) (from * (1 - progress));
	}
}
