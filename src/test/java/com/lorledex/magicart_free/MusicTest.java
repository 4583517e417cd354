/*
 * Checks music from an expansion file written by Host.expansionFile, where each track plays for
 * one second. It covers shuffled playback that skips disabled tracks and shows the title, the
 * music settings tab with its track list, the visualizer's microphone permission and the download
 * button, and the two messages of the download activity.
 */
package com.lorledex.magicart_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {
	@Test
	public void theExpansionTracksPlayShuffledWithoutTheDisabledOnesAndShowTheirTitle() throws Exception {
		Host.expansionFile("Dawn.mp3", "Noon.mp3", "Dusk.mp3");
		Settings settings = new Settings();
		settings.DisabledMusic.add("Noon");
		Host host = Host.start(settings);
		TextView title = (TextView) host.activity.findViewById(R.id.music_title);
		List<String> played = new ArrayList<String>();
		boolean shown = false;
		// Each sample follows idleFor(100), which runs seven 16 ms frames. So 80 samples cover
		// about 9 s, room for several tracks, and only changes of title are recorded.
		for (int i = 0; i < 80; i++) {
			Host.idleFor(100);
			String now = title.getText().toString();
			if (played.isEmpty() || !played.get(played.size() - 1).equals(now)) played.add(now);
			shown |= host.activity.findViewById(R.id.layout_music_title).getVisibility() == View.VISIBLE;
		}
		assertTrue(shown);
		// There must be four or more changes, and only Dawn and Dusk are ever shown. So titles
		// appear without .mp3, and the disabled Noon never plays.
		assertTrue(played.size() >= 4);
		assertEquals(new HashSet<String>(Arrays.asList("Dawn", "Dusk")), new HashSet<String>(played));
	}

	@Test
	public void theMusicTabDisablesTracksAsksForTheMicrophoneAndStartsTheDownload() throws Exception {
		Host.expansionFile("Dawn.mp3", "Noon.mp3");
		SettingsTabsActivity tabs = SettingsScreenTest.openSettings(new Settings(), 4).get();
		// The text saying music exists shows because the file is there.
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.text_music_exists).getVisibility());
		tabs.findViewById(R.id.button_music_configure).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choose.getListView().getCount());
		// Ticking the second item, Noon, then OK disables it, as the result's DisabledMusic shows
		// later. Host.idle runs what the clicks posted.
		choose.getListView().performItemClick(null, 1, 1);
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		ToggleButton visualizer = (ToggleButton) tabs.findViewById(R.id.toggle_visualizer);
		// Without RECORD_AUDIO the toggle stays off and a dialog asks for the microphone. Once the
		// permission is granted, a click turns it on and shows its controls.
		visualizer.performClick();
		assertFalse(visualizer.isChecked());
		assertEquals(tabs.getString(R.string.permission_microphone),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		visualizer.performClick();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.control_visualizer).getVisibility());

		shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tabs.findViewById(R.id.button_music_download).performClick();
		assertEquals(ExpansionDownloaderActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		((SeekBar) tabs.findViewById(R.id.seekBar_vis_size)).setProgress(150);
		((SeekBar) tabs.findViewById(R.id.seekBar_freq)).setProgress(12);
		((SeekBar) tabs.findViewById(R.id.seekBar_vis_angle)).setProgress(0);
		assertEquals(tabs.getString(R.string.visualiser), SettingsScreenTest.help(tabs, R.id.button_visualizer_f1));
		Settings result = SettingsScreenTest.clicksTurnFields(tabs, R.id.checkBox_music, "Music", R.id.checkBox_music_tooltip,
				"MusicTooltip", R.id.checkBox_vis_create, "VisCreate", R.id.checkBox_equalizer, "ShowEq");
		assertEquals(new HashSet<String>(Arrays.asList("Noon")), result.DisabledMusic);
		assertTrue(result.Visualizer);
		assertEquals(150, result.VisSize);
		assertEquals(12, result.Frequence);
		// The angle bar at progress 0 yields VisAngle -90, while size and frequency keep their
		// progress unchanged.
		assertEquals(-90, result.VisAngle);
	}

	@Test
	public void theDownloadStandInRefusesAndOnlyReportsAFilePresent() throws Exception {
		ActivityController<ExpansionDownloaderActivity> none = Robolectric.buildActivity(ExpansionDownloaderActivity.class).setup();
		// With no expansion file the activity shows the refusal. Once the file exists, a new
		// activity shows the present message.
		assertEquals(none.get().getString(R.string.expansion_refused), text(none.get()));
		Host.expansionFile("Dawn.mp3");
		ExpansionDownloaderActivity present = Robolectric.buildActivity(ExpansionDownloaderActivity.class).setup().get();
		assertEquals(present.getString(R.string.expansion_present), text(present));
	}

	private static String text(Activity activity) {
		// The message is read as the first child of the activity's content view.
		return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}
}
