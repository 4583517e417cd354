/*
 * Replacement for the VU meter library (io.gresse.hugo.vumeterlibrary), which no registry serves:
 * written from this project's callers, with only the members they use.
 */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

/**
 * Bars that jump at random heights while the meter runs and rest at the bottom when it stops.
 */
public class VuMeterView extends View {
	private static final int BARS = 3;
	private static final long FRAME_MS = 60;
	private final float[] levels = new float[BARS];
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running, ease;

	public VuMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFFFFFF);
	}

	/** Starts the bars; with animate they ease to each new height instead of jumping there. */
	public void resume(boolean animate) {
		running = true;
		ease = animate;
		invalidate();
	}

	/** Stops the bars; with animate they ease down to rest instead of dropping at once. */
	public void stop(boolean animate) {
		running = false;
		ease = animate;
		if (!animate)
			Arrays.fill(levels, 0f);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean moving = false;
		for (int i = 0; i < BARS; i++) {
			float target = running ? random.nextFloat() : 0f;
			levels[i] = ease ? levels[i] + (target - levels[i]) / 2 : target;
			moving |= levels[i] > 0.01f;
		}
		float barWidth = getWidth() / (BARS * 2f - 1);
		for (int i = 0; i < BARS; i++) {
			float left = i * 2 * barWidth;
			canvas.drawRect(left, getHeight() * (1 - levels[i]), left + barWidth, getHeight(), paint);
		}
		if (running || moving)
			postInvalidateDelayed(FRAME_MS);
	}
}
