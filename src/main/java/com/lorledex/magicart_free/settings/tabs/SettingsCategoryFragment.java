/*
 * Sets three check boxes and two seek bars from fields of a Settings object, then attaches
 * listeners that write each new value straight back to the same field. Nothing is saved here. The
 * object is the one passed to newInstance, so whoever passed it sees the changes.
 */
package com.lorledex.magicart_free.settings.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;

import com.lorledex.magicart_free.R;
import com.lorledex.magicart_free.Settings;

/**
 * The general tab: tails, motion blur, relax time, Eternity and which tab opens first. Every
 * control writes straight into the given Settings.
 */
public class SettingsCategoryFragment extends Fragment {
	/**
	 * Set by newInstance; it is null when the system recreates the fragment through its default
	 * constructor.
	 */
	private Settings settings;

	public static SettingsCategoryFragment newInstance(ViewPager viewPager, Settings settings) {
		SettingsCategoryFragment f = new SettingsCategoryFragment();
		f.settings = settings;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment recreated without newInstance loads its own copy.
		if (settings == null) {
			settings = new Settings();
			// This copy is built from the stored values and is not the caller's object, so edits
			// made here reach only this copy.
			settings.load(getActivity().getApplicationContext());
		}

		View v = inflater.inflate(R.layout.settings_tab_category, null);

		CheckBox checkBoxTail = (CheckBox) v.findViewById(R.id.checkBox_tail);
		// Each control gets its value before its listener is attached, so setting the value here
		// does not run the listener.
		checkBoxTail.setChecked(settings.Tail);
		checkBoxTail.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.Tail = isChecked;
			}
		});

		SeekBar seekBarMBlur = (SeekBar) v.findViewById(R.id.seekBar_mblur);
		// The bar's position is the stored value itself, with no scaling: progress 5 means MBlur
		// 5.
		seekBarMBlur.setProgress(settings.MBlur);
		seekBarMBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs on every step of a drag as well as on a tap, so the field follows the thumb
				// while it moves.
				settings.MBlur = progress;
			}
		});

		SeekBar seekBarRelax = (SeekBar) v.findViewById(R.id.seekBar_relaxtime);
		seekBarRelax.setProgress(settings.RelaxTime);
		seekBarRelax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// As with MBlur, the bar's position is stored unscaled.
				settings.RelaxTime = progress;
			}
		});

		CheckBox checkBoxEternity = (CheckBox) v.findViewById(R.id.checkBox_eternity);
		checkBoxEternity.setChecked(settings.Eternity);
		checkBoxEternity.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.Eternity = isChecked;
			}
		});

		CheckBox checkBoxLastClosed = (CheckBox) v.findViewById(R.id.checkBox_last_closed);
		checkBoxLastClosed.setChecked(settings.SettingsLastClosed);
		checkBoxLastClosed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.SettingsLastClosed = isChecked;
			}
		});

		return v;
	}
}
