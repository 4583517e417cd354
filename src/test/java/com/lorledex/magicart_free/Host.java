package com.lorledex.magicart_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lorledex.magicart_free.Engine.ParticleSystem;
import com.lorledex.magicart_free.Engine.Screen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Launches MainActivity as its host does and acts as its user. The render loop is stopped once
 * the screen is up and frame() takes its steps (Update, then Draw into a buffer), so a test sees
 * each frame's result.
 */
class Host {
	static final int FRAME_MS = 16;
	/** The window on the display. */
	static View window;
	private static Bitmap display;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	final Bitmap buffer;
	final Canvas canvas;
	private final long downTime = SystemClock.uptimeMillis();

	private Host(ActivityController<MainActivity> controller) {
		this.controller = controller;
		stopRenderLoop();
		buffer = Bitmap.createBitmap(activity.getWidth(), activity.getHeight(), Bitmap.Config.RGB_565);
		canvas = new Canvas(buffer);
	}

	/** Takes the render loop's place, on the activity as it is now. */
	private void stopRenderLoop() {
		activity = controller.get();
		activity.render.pause();
		window = activity.getWindow().getDecorView();
		idle();
	}

	/**
	 * The host turns the device: the activity is taken down, keeping its state and its screen,
	 * and a new one is made from them.
	 */
	void recreate() {
		Bundle state = new Bundle();
		Object screen = activity.onRetainNonConfigurationInstance();
		controller.pause().stop().saveInstanceState(state).destroy();
		controller = Robolectric.buildActivity(MainActivity.class);
		shadowOf(controller.get()).setLastNonConfigurationInstance(screen);
		controller.create(state).start().restoreInstanceState(state).postCreate(state).resume().visible();
		stopRenderLoop();
	}

	/** The user leaves the app and comes back. */
	void pauseAndResume() {
		controller.pause().resume();
		stopRenderLoop();
	}

	/** A private field of the object, as it is now. */
	static Object field(Object object, String name) throws ReflectiveOperationException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Launches the app with these settings stored, as a user who chose them earlier. */
	static Host start(Settings settings) {
		settings.save(RuntimeEnvironment.getApplication());
		// Display frames come every 16 ms of the clock, as on a 60 Hz screen, and only as it
		// advances; otherwise the tutorial hands' endless animation would never let time pass.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MS));
		return new Host(Robolectric.buildActivity(MainActivity.class).setup());
	}

	static Host start() {
		return start(new Settings());
	}

	GameScreen screen() {
		return (GameScreen) activity.getCurrentScreen();
	}

	ArrayList<ParticleSystem.Particle> particles() {
		return screen().getParticleList();
	}

	/** Whether the screen is paused: the render loop then updates it but draws nothing. */
	boolean paused() throws ReflectiveOperationException {
		Field pause = Screen.class.getDeclaredField("Pause");
		pause.setAccessible(true);
		return pause.getBoolean(screen());
	}

	/** Particles whose position lies within the distance of the point. */
	int particlesNear(float x, float y, float distance) {
		int count = 0;
		for (ParticleSystem.Particle p : particles())
			if (Math.hypot(p.pts[0] - x, p.pts[1] - y) <= distance) count++;
		return count;
	}

	/** One step of the render loop. */
	void frame(float deltaTime) {
		screen().Update(deltaTime);
		screen().Draw(canvas, deltaTime);
	}

	/**
	 * Fingers at the given x, y pairs, pointer ids 0, 1, ...; a pointer down or up is the last
	 * finger's. The render loop then takes the event in a frame of no time.
	 */
	void touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i * 2];
			coords[i].y = xy[i * 2 + 1];
			coords[i].pressure = coords[i].size = 1;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP)
			action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
				properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
		frame(0);
	}

	/** A one-finger stroke from the first point to the second, then the finger is lifted. */
	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The settings screen hands these settings back, as its Back does. */
	void returnFromSettings(Settings settings) {
		activity.onActivityResult(MainActivity.REQUEST_SETTINGS, Activity.RESULT_OK,
				new Intent().putExtra("result", settings));
	}

	/**
	 * Writes the main expansion file where the store puts it: a zip of stored tracks, each as long
	 * as its name, and lets every track play for a second.
	 */
	static void expansionFile(String... tracks) throws IOException {
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/com.lorledex.magicart_free/main.1060402.com.lorledex.magicart_free.obb");
		obb.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			for (String track : tracks) {
				byte[] data = track.getBytes();
				CRC32 crc = new CRC32();
				crc.update(data);
				ZipEntry entry = new ZipEntry(track);
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(data);
			}
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Runs what is due and one display frame, which draws the window: Robolectric draws none, and
	 * view animations and sliding drawers move as they are drawn.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		if (window != null && window.getWidth() > 0) {
			if (display == null)
				display = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(display));
		}
	}

	static void idleFor(long millis) {
		for (long passed = 0; passed < millis; passed += FRAME_MS)
			idle();
	}
}
