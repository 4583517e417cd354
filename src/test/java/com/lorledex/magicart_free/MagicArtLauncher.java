package com.lorledex.magicart_free;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its host would: Robolectric creates, starts and resumes MainActivity on a
 * display of ShadowHostSurface. One finger is dragged across the screen, the render loop runs a
 * moment, and the picture the display received is written to target/magicart.png.
 * Run it with the README's start command; the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicArtLauncher {
	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int w = activity.getWidth(), h = activity.getHeight();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w / 5f, h / 4f, 0));
		for (int i = 1; i <= 30; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE,
					w / 5f + i * w * 0.02f, h / 4f + i * h * 0.015f, 0));
			frame();
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, w * 0.8f, h * 0.7f, 0));
		for (int i = 0; i < 60; i++)
			frame();
		activity.render.pause();

		File png = new File("target/magicart.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			ShadowHostSurface.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Magic Art drew " + activity.getCurrentScreen().getParticleList().size()
				+ " particles alive to " + png.getAbsolutePath());
	}

	/** Lets 16 ms pass and the render loop draw a frame of them. */
	private static void frame() throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		ShadowHostSurface.awaitFrames(1);
	}
}
