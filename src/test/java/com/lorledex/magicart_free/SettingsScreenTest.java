package com.lorledex.magicart_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {
	/** Opens the settings screen as MainActivity does, at the given tab. */
	static ActivityController<SettingsTabsActivity> openSettings(Settings settings, int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsTabsActivity.class)
				.putExtra("key_settings", settings);
		ActivityController<SettingsTabsActivity> controller = Robolectric.buildActivity(SettingsTabsActivity.class, intent).setup();
		Host.window = controller.get().getWindow().getDecorView();
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(tab);
		Host.idle();
		return controller;
	}

	/** The settings the screen hands back on Back. */
	static Settings back(SettingsTabsActivity tabs) {
		tabs.onBackPressed();
		return shadowOf(tabs).getResultIntent().getParcelableExtra("result");
	}

	@Test
	public void sixIconTabsOpenAtTheDefaultTabAndBackReturnsTheLastOne() {
		Settings settings = new Settings();
		settings.SettingsDefaultCategory = 3;
		SettingsTabsActivity tabs = openSettings(settings, 3).get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		Spanned title = (Spanned) pager.getAdapter().getPageTitle(4);
		assertEquals("  MUSIC", title.toString());
		assertEquals(1, title.getSpans(0, 1, ImageSpan.class).length);
		pager.setCurrentItem(5);
		assertEquals(5, back(tabs).SettingsDefaultCategory);
	}
}
