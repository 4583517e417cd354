/*
 * Drives the settings screen through Robolectric, one test per tab plus the menu and the round
 * trip from the main screen. openSettings starts SettingsTabsActivity with a Settings parcel under
 * "key_settings", points Host.window at its decor view and moves the pager to a tab. Back then
 * hands a Settings parcel under "result", which back reads and each test compares with what its
 * clicks, seek bars and spinners set. clicksTurnFields checks check boxes generically by
 * reflecting on the public Settings fields, and help reads the title of the latest dialog.
 */
package com.lorledex.magicart_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.lorledex.magicart_free.settings.tabs.SettingsAboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {
	/** Opens the settings screen as MainActivity does, at the given tab. */
	static ActivityController<SettingsTabsActivity> openSettings(Settings settings, int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsTabsActivity.class)
				.putExtra("key_settings", settings);
		ActivityController<SettingsTabsActivity> controller = Robolectric.buildActivity(SettingsTabsActivity.class, intent).setup();
		// Host.window is shared static state, so it is pointed at this screen before Host.idle
		// runs; a test that starts another activity must reset it, as the last test does.
		Host.window = controller.get().getWindow().getDecorView();
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(tab);
		Host.idle();
		return controller;
	}

	/** The settings the screen hands back on Back. */
	static Settings back(SettingsTabsActivity tabs) {
		tabs.onBackPressed();
		// Only the result intent that onBackPressed leaves on the activity is read; a Back that
		// sets no result would make this throw on the null intent.
		return shadowOf(tabs).getResultIntent().getParcelableExtra("result");
	}

	@Test
	public void sixIconTabsOpenAtTheDefaultTabAndBackReturnsTheLastOne() {
		Settings settings = new Settings();
		// The default category and the opening tab are both 3, so the later check of 5 can only
		// come from the page turned to, not from the value passed in.
		settings.SettingsDefaultCategory = 3;
		SettingsTabsActivity tabs = openSettings(settings, 3).get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		Spanned title = (Spanned) pager.getAdapter().getPageTitle(4);
		// Two leading spaces precede the title text; the next check finds exactly one ImageSpan
		// over the first character, where the icon is drawn.
		assertEquals("  MUSIC", title.toString());
		assertEquals(1, title.getSpans(0, 1, ImageSpan.class).length);
		assertTrue((tabs.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Turning to the last tab before Back must make SettingsDefaultCategory 5, so the screen
		// reopens where it was left.
		pager.setCurrentItem(5);
		assertEquals(5, back(tabs).SettingsDefaultCategory);
	}

	/**
	 * Clicks each check box (id, then the Settings field it sets) on the open tab, goes back and
	 * checks that every field was turned from its default.
	 */
	static Settings clicksTurnFields(SettingsTabsActivity tabs, Object... idsAndFields) throws Exception {
		// Even indexes hold view ids and odd ones field names, so for (checkBox_tail, "Tail") the
		// loop clicks checkBox_tail and the next loop checks Tail; an odd-length list leaves its
		// last id clicked but unchecked.
		for (int i = 0; i < idsAndFields.length; i += 2)
			tabs.findViewById((Integer) idsAndFields[i]).performClick();
		Settings result = back(tabs);
		for (int i = 1; i < idsAndFields.length; i += 2) {
			// getField finds only public fields, and the comparison of boxed values is against a
			// fresh Settings, so each named field must differ from its default after one click;
			// the field name is the failure message.
			Field field = Settings.class.getField((String) idsAndFields[i]);
			assertNotEquals(idsAndFields[i].toString(), field.get(new Settings()), field.get(result));
		}
		return result;
	}

	/** Clicks the help button and returns the title of the dialog it opens. */
	static String help(SettingsTabsActivity tabs, int button) {
		tabs.findViewById(button).performClick();
		// Only the most recent dialog is read, so each help button must be clicked just before its
		// title is checked.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void theMenuResetsToDefaultsOnceConfirmedAndTogglesTheScienceTitles() {
		Settings settings = new Settings();
		// 3000 is away from the 1000 the reset must store, so the assertions after the reset catch
		// a reset that left the value alone.
		settings.MaxCount = 3000;
		SettingsTabsActivity tabs = openSettings(settings, 0).get();
		shadowOf(tabs).clickMenuItem(R.id.abitem_science);
		// The science item swaps the tab titles, here from "  GENERAL" to "  PHYSICS" on tab 0;
		// the reset below is expected to restore them too.
		assertEquals("  PHYSICS", ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getPageTitle(0).toString());
		shadowOf(tabs).clickMenuItem(R.id.abitem_default);
		// The reset takes effect only after its dialog's positive button, and the idle lets queued
		// work finish before storage is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Settings stored = new Settings();
		stored.load(tabs);
		assertEquals(1000, stored.MaxCount);
		assertEquals("  GENERAL", ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getPageTitle(0).toString());
		// The home item must finish the screen and still leave a result that carries the reset
		// values.
		shadowOf(tabs).clickMenuItem(android.R.id.home);
		assertTrue(tabs.isFinishing());
		assertEquals(1000, ((Settings) shadowOf(tabs).getResultIntent().getParcelableExtra("result")).MaxCount);
	}

	@Test
	public void theGeneralTabSetsTailsBlurRelaxTimeEternityAndTheLastTab() throws Exception {
		SettingsTabsActivity tabs = openSettings(new Settings(), 0).get();
		((SeekBar) tabs.findViewById(R.id.seekBar_mblur)).setProgress(120);
		((SeekBar) tabs.findViewById(R.id.seekBar_relaxtime)).setProgress(30);
		// The seek bars map straight to their fields here: progress 120 gives MBlur 120 and 30
		// gives RelaxTime 30.
		Settings result = clicksTurnFields(tabs, R.id.checkBox_tail, "Tail", R.id.checkBox_eternity, "Eternity",
				R.id.checkBox_last_closed, "SettingsLastClosed");
		assertEquals(120, result.MBlur);
		assertEquals(30, result.RelaxTime);
	}

	@Test
	public void theSpectrumTabPicksColoursAndACroppedBackgroundImage() throws Exception {
		SettingsTabsActivity tabs = openSettings(new Settings(), 1).get();
		tabs.findViewById(R.id.button_color).performClick();
		// The colour button opens a dialog with a ColorPicker; pickColour sets red on it and
		// confirms.
		pickColour(Color.RED);
		Button background = (Button) tabs.findViewById(R.id.button_background);
		background.performClick();
		// The positive button of the background dialog leads to a colour picker whose opacity bar
		// is hidden, checked next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(View.INVISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.opacitybar).getVisibility());
		pickColour(Color.BLUE);
		// The chosen colour is also shown on the button itself as a ColorDrawable.
		assertEquals(Color.BLUE, ((ColorDrawable) background.getBackground()).getColor());

		background.performClick();
		// The negative button takes the image path instead: an image pick started for a result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		ShadowActivity.IntentForResult pick = shadowOf(tabs).getNextStartedActivityForResult();
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(tabs).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked image goes on to a crop whose aspect is the display's width by height and
		// whose output Uri is what Background stores, as checked at the end.
		Intent crop = shadowOf(tabs).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		assertEquals(tabs.getWindowManager().getDefaultDisplay().getWidth(), crop.getIntExtra("aspect_x", 0));
		assertEquals(tabs.getWindowManager().getDefaultDisplay().getHeight(), crop.getIntExtra("aspect_y", 0));
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(tabs).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		tabs.findViewById(R.id.checkBox_paint).performClick();
		// Unticking paint disables the ll_paint group, and Paint ends false.
		assertFalse(tabs.findViewById(R.id.ll_paint).isEnabled());
		((SeekBar) tabs.findViewById(R.id.seekBar_paint_number)).setProgress(9);
		((SeekBar) tabs.findViewById(R.id.seekBar_paint_dispersion)).setProgress(2);
		// Help is checked before clicksTurnFields, because that call presses Back.
		assertEquals(tabs.getString(R.string.random_hue), help(tabs, R.id.button_random_hue_f1));
		Settings result = clicksTurnFields(tabs, R.id.checkBox_rainbow, "ColorTransfusion", R.id.checkBox_discolor,
				"ColorAnimation", R.id.checkBox_random_hue, "RandomHue", R.id.checkBox_annihilation, "Annihilation");
		assertEquals(Color.RED, result.Color);
		assertEquals(Color.BLUE, result.BackgroundColor);
		assertEquals(cropped.toString(), result.Background);
		assertFalse(result.Paint);
		// These two seek bars are one below their values: progress 9 gives PaintNumber 10 and
		// progress 2 gives PaintDispersion 3.
		assertEquals(10, result.PaintNumber);
		assertEquals(3, result.PaintDispersion);
	}

	@Test
	public void longPressingTheBackgroundButtonResetsItToBlack() {
		Settings settings = new Settings();
		// Both a background image and a colour are set, so the long press must clear the image to
		// "" and set the colour to black.
		settings.Background = "file:///sdcard/picture.png";
		settings.BackgroundColor = Color.GREEN;
		SettingsTabsActivity tabs = openSettings(settings, 1).get();
		tabs.findViewById(R.id.button_background).performLongClick();
		Settings result = back(tabs);
		assertEquals("", result.Background);
		assertEquals(Color.BLACK, result.BackgroundColor);
	}

	/**
	 * Always works on the latest dialog, so it must follow the click that opened the picker.
	 */
	private static void pickColour(int colour) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ColorPicker) dialog.findViewById(R.id.picker)).setColor(colour);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void theExplosionTabSetsTheMotionTheAnnihilatingExplosionAndAutoMode() throws Exception {
		SettingsTabsActivity tabs = openSettings(new Settings(), 2).get();
		((Spinner) tabs.findViewById(R.id.spinner_explosion_type)).setSelection(4);
		// The idle lets the spinner's selection reach its listener before the values are read
		// back.
		Host.idle();
		Settings result = clicksTurnFields(tabs, R.id.checkBox_annihilation_explosion, "AnnihilationExplosion",
				R.id.checkBox_automode, "AutoMode");
		assertEquals(4, result.ExplosionType);
	}

	@Test
	public void everySimulationControlSetsItsSettingAndHelpExplains() throws Exception {
		SettingsTabsActivity tabs = openSettings(new Settings(), 3).get();
		((SeekBar) tabs.findViewById(R.id.seekBar_count)).setProgress(2500);
		// The count seek bar maps one to one, and its text shows the same number.
		assertEquals("2500", ((TextView) tabs.findViewById(R.id.textView_count_small)).getText().toString());
		((Spinner) tabs.findViewById(R.id.spinner_shakeaction)).setSelection(4);
		Host.idle();
		tabs.findViewById(R.id.checkBox_custom_size).performClick();
		// Ticking custom size enables the size controls.
		assertTrue(tabs.findViewById(R.id.ll_custom_size).isEnabled());
		((SeekBar) tabs.findViewById(R.id.seekBar_size)).setProgress(4);
		// The size label shows progress plus one, here 5 for progress 4, while ParticleSize stores
		// the progress itself, 4.
		assertEquals("5", ((TextView) tabs.findViewById(R.id.textView_size_small)).getText().toString());
		assertEquals(tabs.getString(R.string.anti_aliasing), help(tabs, R.id.button_aa_f1));
		assertEquals(tabs.getString(R.string.one_hand_mode), help(tabs, R.id.button_onetouch_f1));
		assertEquals(tabs.getString(R.string.parallax), help(tabs, R.id.button_parallax_f1));
		tabs.findViewById(R.id.checkBox_shake).performClick();
		// Unticking shake disables its action spinner, while the chosen action 4 is still kept.
		assertFalse(tabs.findViewById(R.id.spinner_shakeaction).isEnabled());
		Settings result = clicksTurnFields(tabs, R.id.checkBox_aa, "AA", R.id.checkBox_onetouch, "OneTouch",
				R.id.checkBox_wakelock, "WakeLock", R.id.checkBox_fullscreen, "Fullscreen", R.id.checkBox_whitestartlogo,
				"WhiteStartLogo", R.id.checkBox_random_size, "ParticlesRandomSize", R.id.checkBox_manual_savestate,
				"SaveStateUndo", R.id.checkBox_parallax, "Parallax", R.id.checkBox_microbe, "Microbes",
				R.id.checkBox_solid_border, "SolidBorder");
		assertEquals(2500, result.MaxCount);
		assertEquals(4, result.ShakeAction);
		assertFalse(result.Shake);
		assertTrue(result.ParticlesCustomSize);
		assertEquals(4, result.ParticleSize);
	}

	@Test
	public void theAboutTabShowsTheNameAndVersionAndTheAdButtonOpensTheBanner() {
		SettingsTabsActivity tabs = openSettings(new Settings(), 5).get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		// instantiateItem hands back the fragment the pager already holds for position 5, whose
		// view is a single TextView.
		SettingsAboutFragment about = (SettingsAboutFragment) pager.getAdapter().instantiateItem(pager, 5);
		assertEquals("Magic Art 1.6.4.2", ((TextView) about.getView()).getText().toString());
		tabs.findViewById(R.id.button_ad).performClick();
		assertEquals(BannerActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsGoToTheSettingsScreenAndComeBackAppliedAndSaved() {
		Host host = Host.start();
		// The drawer icon starts the settings screen for a result; that same intent is fed back
		// below.
		host.activity.findViewById(R.id.image_drawer_settings).performClick();
		Intent open = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		SettingsTabsActivity tabs = Robolectric.buildActivity(SettingsTabsActivity.class, open).setup().get();
		// Host.window moves to the settings screen for its idle, as openSettings does.
		Host.window = tabs.getWindow().getDecorView();
		Host.idle();
		tabs.findViewById(R.id.checkBox_eternity).performClick();
		Settings result = back(tabs);
		// The result goes back to the main activity as if the settings screen had returned it with
		// RESULT_OK.
		shadowOf(host.activity).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("result", result));
		host.canvas.drawColor(Color.WHITE);
		host.frame(0);
		// Per this test, white drawn on the canvas still being there after frame(0) is what shows
		// the returned settings are applied.
		assertEquals(Color.WHITE, host.buffer.getPixel(5, 5));
		host.controller.pause();
		Settings stored = new Settings();
		// Reading storage after the pause shows the changed Eternity reached saved settings.
		stored.load(host.activity);
		assertTrue(stored.Eternity);
	}
}
