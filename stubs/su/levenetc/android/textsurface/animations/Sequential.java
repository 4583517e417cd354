/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.animations;

import su.levenetc.android.textsurface.TextSurface;
import su.levenetc.android.textsurface.interfaces.IEndListener;
import su.levenetc.android.textsurface.interfaces.ISurfaceAnimation;

/** Runs its animations one after another. */
public class Sequential implements ISurfaceAnimation {
	private final ISurfaceAnimation[] animations;

	public Sequential(ISurfaceAnimation... animations) {
		this.animations = animations;
	}

	@Override
	public void start(TextSurface surface, IEndListener listener) {
		startFrom(0, surface, listener);
	}

	private void startFrom(final int index, final TextSurface surface, final IEndListener listener) {
		if (index == animations.length) {
			if (listener != null)
				listener.onAnimationEnd(this);
			return;
		}
		animations[index].start(surface, new IEndListener() {
			@Override
			public void onAnimationEnd(ISurfaceAnimation animation) {
				startFrom(index + 1, surface, listener);
			}
		});
	}
}
