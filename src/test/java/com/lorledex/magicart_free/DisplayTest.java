/*
 * Runs frames of the main screen through Host under Robolectric with native graphics and checks
 * what reaches the drawing buffer. It covers the visualiser's equaliser and beat explosions, the
 * background colour or image under fading trails, state kept across a rotation, and the window
 * flags for wake lock and fullscreen.
 */
package com.lorledex.magicart_free;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorledex.magicart_free.Engine.ParticleSystem;
import com.lorledex.magicart_free.Engine.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {
	@Test
	@Config(shadows = ShadowVisualizerRange.class)
	public void theVisualizerDrawsTheEqualiserAndBeatsSwellTheExplosionAndMakeParticles() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Settings settings = new Settings();
		settings.Visualizer = true;
		settings.MaxCount = Settings.MAX_COUNT;
		Host host = Host.start(settings);
		ShadowVisualizer visualizer = Shadow.extract(Host.field(host.activity, "mVisualizer"));
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				// Bins 2 to 5 get 100 and all other bins stay 0, so the capture carries a strong
				// low band.
				for (int i = 2; i < 6; i++) fft[i] = 100;
				return Visualizer.SUCCESS;
			}
		});

		// Two fingers land 40 apart around x 160, then spread to 100 and 220, which keeps their
		// midpoint at 160, 115.
		host.touch(ACTION_DOWN, 140, 115);
		host.touch(ACTION_POINTER_DOWN, 140, 115, 180, 115);
		host.touch(ACTION_MOVE, 100, 115, 220, 115);
		float[] before = positions(host);
		int count = host.particles().size();
		visualizer.triggerDataCapture();
		// One capture must add at least 44 particles and leave at least 44 within 3 pixels of that
		// midpoint.
		assertTrue(host.particlesNear(160, 115, 3) >= 44 && host.particles().size() - count >= 44);
		host.frame(0);
		// A zero-length frame followed by a tenth of a second draws the equaliser, so a pixel near
		// the bottom-left corner must no longer be black.
		host.frame(0.1f);
		assertNotEquals(Color.BLACK, host.buffer.getPixel(3, host.activity.getHeight() - 30));
		List<ParticleSystem.Particle> after = host.particles();
		int swept = 0;
		// Only particles that were more than 120 away from the midpoint are counted, so any that
		// moved show the explosion reaching past its centre. The check relies on the first count
		// particles keeping their places in the list.
		for (int i = 0; i < count; i++)
			if (Math.hypot(before[2 * i] - 160, before[2 * i + 1] - 115) > 120 && after.get(i).pts[0] != before[2 * i]) swept++;
		assertTrue(swept > 0);
	}

	private static float[] positions(Host host) {
		List<ParticleSystem.Particle> list = host.particles();
		// Copies the coordinates rather than the particles, so later frames cannot change this
		// snapshot.
		float[] xy = new float[list.size() * 2];
		for (int i = 0; i < list.size(); i++) {
			xy[2 * i] = list.get(i).pts[0];
			xy[2 * i + 1] = list.get(i).pts[1];
		}
		return xy;
	}

	@Test
	@Config(shadows = ShadowMediaImages.class)
	public void theBackgroundColourOrImageLiesUnderTheFadingTrailsAndClearRepaintsIt() throws Exception {
		Settings settings = new Settings();
		settings.BackgroundColor = Color.GREEN;
		Host host = Host.start(settings);
		host.canvas.drawColor(Color.WHITE);
		// One frame over white fades the pixel toward green: green is 0xFF in both colours and
		// stays there, while red must drop below 0xF0 but not as far as 0x80.
		host.frame(0);
		int faded = host.buffer.getPixel(5, 5);
		assertTrue(Color.red(faded) > 0x80 && Color.red(faded) < 0xF0 && Color.green(faded) == 0xFF);
		shadowOf(host.activity).clickMenuItem(R.id.clear);
		host.frame(0);
		assertEquals(Color.GREEN, host.buffer.getPixel(5, 5));

		File image = new File(host.activity.getCacheDir(), "blue.png");
		Bitmap blue = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(image)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 32 by 48 solid blue PNG becomes the background; after a clear, the screen's centre
		// must be blue.
		settings.Background = Uri.fromFile(image).toString();
		host.returnFromSettings(settings);
		shadowOf(host.activity).clickMenuItem(R.id.clear);
		host.frame(0);
		assertEquals(Color.BLUE, host.buffer.getPixel(host.activity.getWidth() / 2, host.activity.getHeight() / 2));
	}

	@Test
	public void onRotationTheScreenItsParticlesTheTutorialStepAndTheMusicSurviveAndTurn() throws Exception {
		Host.expansionFile("Dawn.mp3", "Dusk.mp3");
		Host host = Host.start();
		// Tutorial step 3 is posted, and half a second of idling lets the music play past position
		// 0.
		host.activity.sendMessage(MainActivity.MESSAGE_TUTORIAL, 3);
		Host.idleFor(500);
		MediaPlayer player = (MediaPlayer) Host.field(host.activity, "mediaPlayer");
		String track = (String) Host.field(host.activity, "_currentMusicFileName");
		int position = player.getCurrentPosition();
		assertTrue(position > 0);
		Screen screen = host.screen();
		ParticleSystem.Particle p = host.particles().get(0);

		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		RuntimeEnvironment.setQualifiers("+land");
		// Turning the display by 90 degrees into landscape and recreating the activity must keep
		// the same Screen object.
		host.recreate();
		host.frame(0);
		assertSame(screen, host.screen());
		ParticleSystem.Particle turned = host.particles().get(0);
		// Particles turn with the screen: the new x is the old y and the new y is the new height
		// minus the old x, so a point at 10, 50 moves to 50, height minus 10.
		assertEquals(p.pts[1], turned.pts[0], 0.001f);
		assertEquals(host.activity.getHeight() - p.pts[0], turned.pts[1], 0.001f);
		assertEquals(3, host.activity.Tutorial);
		Host.idle();
		assertEquals(track, Host.field(host.activity, "_currentMusicFileName"));
		// The same track resumes at or after its old position.
		assertTrue(((MediaPlayer) Host.field(host.activity, "mediaPlayer")).getCurrentPosition() >= position);
		// The next track starts from its beginning and shows its title.
		for (int i = 0; i < 100 && track.equals(Host.field(host.activity, "_currentMusicFileName")); i++) Host.idle();
		String next = (String) Host.field(host.activity, "_currentMusicFileName");
		assertTrue(((MediaPlayer) Host.field(host.activity, "mediaPlayer")).getCurrentPosition() < position);
		// The title drops the file name's last four characters, so a file named Dusk.mp3 would
		// show Dusk.
		assertEquals(next.substring(0, next.length() - 4),
				((TextView) host.activity.findViewById(R.id.music_title)).getText().toString());
	}

	@Test
	public void fullscreenAndWakeLockApplyToTheWindow() {
		Settings settings = new Settings();
		settings.WakeLock = true;
		Host host = Host.start(settings);
		int flags = host.activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Keep-screen-on is checked at once, fullscreen only after a second of idling.
		Host.idleFor(1000);
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		settings.WakeLock = false;
		settings.Fullscreen = false;
		host.returnFromSettings(settings);
		// Pausing and resuming applies the changed settings, after which neither flag remains.
		host.pauseAndResume();
		flags = host.activity.getWindow().getAttributes().flags;
		assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN));
	}
}
