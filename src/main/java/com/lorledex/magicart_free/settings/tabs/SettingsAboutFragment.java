/*
 * Builds its single TextView in code, showing the app's name followed by a space and the version
 * name from the package manager.
 */
package com.lorledex.magicart_free.settings.tabs;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorledex.magicart_free.R;

/**
 * The about tab: the app's name and version.
 */
public class SettingsAboutFragment extends Fragment {

	public static SettingsAboutFragment newInstance(ViewPager viewPager) {
		// The pager is not used; the fragment reads everything it needs in onCreateView.
		return new SettingsAboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stays empty if the package lookup fails, which leaves only the name and a trailing
		// space.
		String version = "";
		try {
			version = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView about = new TextView(getActivity());
		about.setGravity(Gravity.CENTER);
		about.setText(getString(R.string.app_name) + " " + version);
		return about;
	}
}
