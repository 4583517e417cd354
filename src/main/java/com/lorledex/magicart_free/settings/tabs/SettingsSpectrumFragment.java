/*
 * Builds the spectrum tab of a settings screen by inflating a layout, filling each control from a
 * Settings object, and attaching listeners that write every user change straight back into that
 * object's public fields. The Settings reference normally comes from newInstance; when it is
 * absent, onCreateView loads a fresh one from the application context. The foreground colour and
 * the background are chosen through AlertDialogs holding a holocolorpicker ColorPicker, and the
 * image background is handed off to Crop.pickImage. Nothing here saves the settings: only load is
 * called, so persisting the edited object is left to whoever holds it. A boolean resource decides
 * whether small help buttons appear, and the Science flag swaps several labels for their "_s"
 * variants.
 */
package com.lorledex.magicart_free.settings.tabs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lorledex.magicart_free.R;
import com.lorledex.magicart_free.Settings;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.soundcloud.android.crop.Crop;

public class SettingsSpectrumFragment extends Fragment {
	/**
	 * Holds the same reference the caller passed to newInstance, so every listener below edits the
	 * caller's object in place. It is null when the system recreates the fragment through the
	 * no-arg constructor.
	 */
	private Settings settings;

	/**
	 * Shared by the five help buttons wired at the end of onCreateView. It maps the clicked view's
	 * id to a title and description string pair and shows them in a dismissable dialog.
	 */
	private OnClickListener click_help = new OnClickListener() {
		public void onClick(final View v) {
			String name = null;
			String description = null;
			Resources res = getResources();

			switch (v.getId()) {
			case R.id.button_discolor_f1:
				name = res.getString(R.string.set_coloranim);
				description = res.getString(R.string.discoloration_f1);
				break;
			case R.id.button_annihilation_f1:
				name = res.getString(R.string.field_of_annihilation);
				description = res.getString(R.string.annihilation_f1);
				break;
			case R.id.button_dispersion_f1:
				name = res.getString(R.string.dispersion_of_particles_when_drawing);
				description = res.getString(R.string.dispersion_f1);
				break;
			case R.id.button_random_hue_f1:
				name = res.getString(R.string.random_hue);
				description = res.getString(R.string.random_hue_f1);
				break;
			case R.id.button_dynamicspectrum_f1:
				name = res.getString(R.string.dynamic_spectrum);
				description = res.getString(R.string.dynamic_spectrum_f1);
				break;
			default:
				break;
			}

			// Any id not listed above leaves both strings null, so the click shows no dialog at
			// all.
			if (name != null && description != null) {
				Builder builder = new AlertDialog.Builder(v.getContext());

				builder.setTitle(name);
				builder.setMessage(description);

				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}

		}
	};

	// Creates a new instance of this fragment
	public static SettingsSpectrumFragment newInstance(final ViewPager pager, Settings set) {
		// The settings are stored in a plain field rather than an arguments Bundle, which is why
		// onCreateView needs its null fallback.
		SettingsSpectrumFragment fragment = new SettingsSpectrumFragment();
		fragment.settings = set;
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Fallback for a fragment built without newInstance, for example after recreation: a new
		// Settings is filled by load from the application context.
		if (settings == null) {
			settings = new Settings();
			settings.load(getActivity().getApplicationContext());
		}

		// Read once, so only the labels set during this inflation follow the flag. When it is
		// false, the checkboxes and the dispersion label use the "_s" strings.
		final boolean science = settings.Science;

		View layout = inflater.inflate(R.layout.settings_tab_spectrum, null);

		final Button button_color = (Button) layout.findViewById(R.id.button_color);
		button_color.setBackgroundColor(settings.Color);

		// Opens a colour picker with saturation/value and opacity bars. The old centre colour
		// shows the current setting for comparison; only OK writes picker.getColor() into
		// settings.Color and repaints the button, while cancel leaves the setting as it was.
		button_color.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Builder builder = new AlertDialog.Builder(v.getContext());

				LayoutInflater li = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = li.inflate(R.layout.color_picker, null);

				builder.setTitle(R.string.pick_a_color);
				builder.setView(view);

				final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
				SVBar svBar = (SVBar) view.findViewById(R.id.svbar);
				OpacityBar opacityBar = (OpacityBar) view.findViewById(R.id.opacitybar);
				picker.addSVBar(svBar);
				picker.addOpacityBar(opacityBar);
				picker.setOldCenterColor(settings.Color);
				picker.setColor(settings.Color);

				builder.setCancelable(true);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						settings.Color = picker.getColor();
						button_color.setBackgroundColor(settings.Color);
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = builder.create();

				// Set after create() but before show(), so the animation style and top gravity
				// apply to the window that is about to appear.
				alertDialog.getWindow().getAttributes().windowAnimations = R.style.MainDialogAnimation;
				alertDialog.getWindow().setGravity(Gravity.TOP);
				// Live colour changes are ignored on purpose; the value is committed only in the
				// OK handler.
				picker.setOnColorChangedListener(new OnColorChangedListener() {
					@Override
					public void onColorChanged(int color) {
					}
				});
				alertDialog.show();
			}
		});

		final Button background = (Button) layout.findViewById(R.id.button_background);
		// A non-empty Background means an image background was chosen. The button then shows the
		// launcher icon as a marker rather than the picture itself; otherwise it shows the plain
		// background colour.
		if (settings.Background.length() > 0) {
			Drawable d = getResources().getDrawable(R.drawable.ic_launcher);
			// setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				background.setBackground(d);
			} else {
				background.setBackgroundDrawable(d);
			}
		} else {
			background.setBackgroundColor(settings.BackgroundColor);
		}

		// Long press resets the background to plain black
		background.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// Background must be cleared as well as the colour set, because a non-empty
				// Background takes precedence over BackgroundColor the next time this view is
				// built. Returning true consumes the long press, so no click follows.
				final int color = Color.BLACK;
				background.setBackgroundColor(color);
				settings.BackgroundColor = color;
				settings.Background = "";
				return true;
			}
		});

		background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Three-way chooser: the neutral button cancels, the positive button opens a
				// colour picker, and the negative button starts an image pick.
				Builder builder = new AlertDialog.Builder(v.getContext());

				builder.setTitle(R.string.select_background_type);

				builder.setMessage(R.string.select_background_message);

				builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				builder.setPositiveButton(R.string.background_type_color, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same picker layout as the foreground colour, but the opacity bar and its
						// label are hidden and no opacity bar is attached, so the background
						// colour is chosen by hue and saturation/value only. INVISIBLE keeps their
						// space in the layout.
						Builder builder = new AlertDialog.Builder(getContext());

						builder.setTitle(R.string.pick_a_color);

						LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = li.inflate(R.layout.color_picker, null);

						builder.setView(view);

						final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
						SVBar svBar = (SVBar) view.findViewById(R.id.svbar);
						OpacityBar opacityBar = (OpacityBar) view.findViewById(R.id.opacitybar);
						opacityBar.setVisibility(View.INVISIBLE);
						TextView tv = (TextView) view.findViewById(R.id.colorpicker_text_opacitybar);
						tv.setVisibility(View.INVISIBLE);
						picker.addSVBar(svBar);
						picker.setOldCenterColor(settings.BackgroundColor);
						picker.setColor(settings.BackgroundColor);

						builder.setCancelable(true);
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								settings.BackgroundColor = picker.getColor();
								// Clearing the image path makes the chosen colour take effect,
								// mirroring the long-press reset.
								settings.Background = "";
								background.setBackgroundColor(settings.BackgroundColor);
								dialog.dismiss();
							}
						});

						picker.setOnColorChangedListener(new OnColorChangedListener() {
							@Override
							public void onColorChanged(int color) {
							}
						});

						AlertDialog dialog_choice = builder.create();
						dialog_choice.show();

					}
				});

				builder.setNegativeButton(R.string.background_type_image, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts an image picker for result on the hosting activity, so the picked
						// image is delivered to that activity's onActivityResult, not to this
						// fragment; no setting changes here.
						Crop.pickImage(getActivity());
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		// Each checkbox is seeded before its listener is attached, so setChecked does not trigger
		// a write-back; afterwards every toggle writes its boolean field directly.
		final CheckBox checkBox_rainbow = (CheckBox) layout.findViewById(R.id.checkBox_rainbow);
		checkBox_rainbow.setChecked(settings.ColorTransfusion);
		checkBox_rainbow.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				settings.ColorTransfusion = isChecked;
			}
		});
		if (!science)
			checkBox_rainbow.setText(R.string.dynamic_spectrum_s);

		final CheckBox checkBox_discolor = (CheckBox) layout.findViewById(R.id.checkBox_discolor);
		checkBox_discolor.setChecked(settings.ColorAnimation);
		checkBox_discolor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				settings.ColorAnimation = isChecked;
			}
		});

		final CheckBox checkBox_random_hue = (CheckBox) layout.findViewById(R.id.checkBox_random_hue);
		checkBox_random_hue.setChecked(settings.RandomHue);
		checkBox_random_hue.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				settings.RandomHue = isChecked;
			}
		});
		if (!science)
			checkBox_random_hue.setText(R.string.random_hue_s);

		final CheckBox checkBox_paint = (CheckBox) layout.findViewById(R.id.checkBox_paint);

		checkBox_paint.setChecked(settings.Paint);

		final LinearLayout ll_paint = (LinearLayout) layout.findViewById(R.id.ll_paint);
		// Disabling a LinearLayout does not disable its children, so both seek bars inside
		// ll_paint are disabled explicitly whenever Paint is off.
		if (!settings.Paint) {
			ll_paint.setEnabled(false);
			ll_paint.findViewById(R.id.seekBar_paint_number).setEnabled(false);
			ll_paint.findViewById(R.id.seekBar_paint_dispersion).setEnabled(false);
		}

		// Keeps the container and both seek bars in step with the checkbox in either direction.
		checkBox_paint.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				settings.Paint = isChecked;
				ll_paint.setEnabled(isChecked);
				ll_paint.findViewById(R.id.seekBar_paint_number).setEnabled(isChecked);
				ll_paint.findViewById(R.id.seekBar_paint_dispersion).setEnabled(isChecked);
			}
		});

		final SeekBar PaintNumberSeekBar = (SeekBar) layout.findViewById(R.id.seekBar_paint_number);
		// Seek bar progress is zero-based while PaintNumber starts at 1: a PaintNumber of 5 sets
		// progress 4, and progress 0 maps back to 1, so the stored value is never below 1 and its
		// maximum is the layout's max plus one.
		PaintNumberSeekBar.setProgress(settings.PaintNumber - 1);

		final TextView tv_paint_number_small = (TextView) layout.findViewById(R.id.textView_paint_number_small);
		// The label is set by hand because the listener is attached only after setProgress, so it
		// does not fire for the initial value.
		tv_paint_number_small.setText(Integer.toString(settings.PaintNumber));
		PaintNumberSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				// fromUser is not checked, so programmatic progress changes are written back as
				// well, using the same +1 offset.
				settings.PaintNumber = progressValue + 1;
				tv_paint_number_small.setText(Integer.toString(progressValue + 1));
			}
		});

		final TextView tv_paint_dispersion = (TextView) layout.findViewById(R.id.textView_paint_dispersion);

		if (!science)
			tv_paint_dispersion.setText(R.string.dispersion_of_particles_when_drawing_s);

		final SeekBar PaintDispersionSeekBar = (SeekBar) layout.findViewById(R.id.seekBar_paint_dispersion);
		// Same one-based offset as PaintNumber: a PaintDispersion of 3 sets progress 2.
		PaintDispersionSeekBar.setProgress(settings.PaintDispersion - 1);

		final TextView tv_paint_dispersion_small = (TextView) layout.findViewById(R.id.textView_paint_dispersion_small);
		tv_paint_dispersion_small.setText(Integer.toString(settings.PaintDispersion));
		PaintDispersionSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				settings.PaintDispersion = progressValue + 1;

				tv_paint_dispersion_small.setText(Integer.toString(progressValue + 1));
			}
		});

		final CheckBox checkBox_annihilation = (CheckBox) layout.findViewById(R.id.checkBox_annihilation);
		checkBox_annihilation.setChecked(settings.Annihilation);
		checkBox_annihilation.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				settings.Annihilation = isChecked;
			}
		});
		if (!science)
			checkBox_annihilation.setText(R.string.field_of_annihilation_s);

		// Alpha is on the 0–255 scale, so 125 draws the help buttons at roughly half opacity.
		final int alpha = 125;
		final boolean show_help = getResources().getBoolean(R.bool.show_help);
		final int[] ids = { R.id.button_dynamicspectrum_f1, R.id.button_discolor_f1, R.id.button_random_hue_f1, R.id.button_dispersion_f1, R.id.button_annihilation_f1, };
		for (int i = 0; i < ids.length; ++i) {
			Button b = (Button) layout.findViewById(ids[i]);
			// When help is disabled, the buttons are made INVISIBLE rather than GONE, so the
			// surrounding layout keeps its positions. The click_help listener is attached only
			// when the buttons are shown.
			if (show_help) {
				b.setOnClickListener(click_help);
				b.getBackground().setAlpha(alpha);
				b.setVisibility(View.VISIBLE);
			} else
				b.setVisibility(View.INVISIBLE);
		}

		return layout;
	}
}
