/*
 * Binds a spinner and two check boxes to fields of a Settings object. Each control first shows the
 * field's current value, then its listener writes every change back at once; nothing is saved
 * here.
 */
package com.lorledex.magicart_free.settings.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;

import com.lorledex.magicart_free.R;
import com.lorledex.magicart_free.Settings;

/**
 * The explosion tab: the explosion's motion, the annihilating explosion and AutoMode. Every
 * control writes straight into the given Settings.
 */
public class SettingsExplosionFragment extends Fragment {
	/**
	 * Given by newInstance and shared with its caller, which sees every change the controls make.
	 */
	private Settings settings;

	public static SettingsExplosionFragment newInstance(ViewPager viewPager, Settings settings) {
		SettingsExplosionFragment f = new SettingsExplosionFragment();
		f.settings = settings;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment recreated without newInstance loads its own copy.
		if (settings == null) {
			settings = new Settings();
			settings.load(getActivity().getApplicationContext());
		}

		// Inflated without a parent, because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.settings_tab_explosion, null);

		Spinner spinnerType = (Spinner) v.findViewById(R.id.spinner_explosion_type);
		// The spinner position and the explosion type number are the same value: type 3 selects
		// the fourth entry, and picking the fourth entry stores 3.
		spinnerType.setSelection(settings.ExplosionType);
		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				settings.ExplosionType = pos;
			}

			// Leaves the last chosen type in place.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		CheckBox checkBoxAnnihilation = (CheckBox) v.findViewById(R.id.checkBox_annihilation_explosion);
		// Set before its listener is attached, so the starting value is not written back.
		checkBoxAnnihilation.setChecked(settings.AnnihilationExplosion);
		checkBoxAnnihilation.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.AnnihilationExplosion = isChecked;
			}
		});

		CheckBox checkBoxAutoMode = (CheckBox) v.findViewById(R.id.checkBox_automode);
		checkBoxAutoMode.setChecked(settings.AutoMode);
		checkBoxAutoMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.AutoMode = isChecked;
			}
		});

		return v;
	}
}
