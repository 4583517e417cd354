/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface.interfaces;

import su.levenetc.android.textsurface.TextSurface;

/**
 * An animation of Texts on a TextSurface.
 */
public interface ISurfaceAnimation {
	/**
	 * Starts the animation on the UI thread; the listener, when not null, is called once when it
	 * ends.
	 */
	void start(TextSurface surface, IEndListener listener);
}
