/*
 * Replacement for the TextSurface library (su.levenetc.android.textsurface), which no registry
 * serves: written from this project's callers, with only the members they use.
 */
package su.levenetc.android.textsurface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import su.levenetc.android.textsurface.interfaces.IEndListener;
import su.levenetc.android.textsurface.interfaces.ISurfaceAnimation;

/**
 * A view that draws the Texts its animations play on. Its camera, the point of the surface shown
 * in the view's middle, follows the Text an animation moves it to. Sizes are in scaled pixels.
 */
public class TextSurface extends View {
	private final ArrayList<Text> texts = new ArrayList<Text>();
	private float cameraX, cameraY;

	public TextSurface(Context context) {
		this(context, null);
	}

	public TextSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the surface and starts the animation; the listener, when not null, is called once
	 * when the whole animation has ended.
	 */
	public void play(ISurfaceAnimation animation, IEndListener listener) {
		setVisibility(VISIBLE);
		animation.start(this, listener);
	}

	/** Draws the Text from now on. */
	public void add(Text text) {
		if (text != null && !texts.contains(text))
			texts.add(text);
	}

	public float getCameraX() {
		return cameraX;
	}

	public float getCameraY() {
		return cameraY;
	}

	public void moveCamera(float x, float y) {
		cameraX = x;
		cameraY = y;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float scale = getResources().getDisplayMetrics().scaledDensity;
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.scale(scale, scale);
		canvas.translate(-cameraX, -cameraY);
		for (Text text : texts)
			text.draw(canvas);
		canvas.restore();
	}
}
