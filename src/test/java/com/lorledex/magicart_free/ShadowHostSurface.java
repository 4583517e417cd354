package com.lorledex.magicart_free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display for tests and the launcher. Robolectric's SurfaceView holder has no surface
 * and no canvas, so the render loop could not run; this one gives a valid Surface and a Canvas on
 * a bitmap of the display's size, which keeps the last frame posted to it.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurface extends ShadowSurfaceView {
	static final Bitmap screen = Bitmap.createBitmap(Resources.getSystem().getDisplayMetrics().widthPixels,
			Resources.getSystem().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
	static volatile int frames;

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private final Surface surface = new Surface() {
			@Override
			public boolean isValid() {
				return true;
			}
		};

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** Waits until the render loop has posted the given number of frames more. */
	static void awaitFrames(int count) throws InterruptedException {
		int target = frames + count;
		long end = System.currentTimeMillis() + 20000;
		while (frames < target && System.currentTimeMillis() < end)
			Thread.sleep(5);
	}
}
