/*
 * Builds the music tab of a settings pager by inflating a layout and binding each checkbox, toggle
 * and seek bar to a field of a shared Settings object, which is updated the moment the user
 * changes a control. While the view is built, it opens the APK expansion zip and derives track
 * names from the entry names. It also works out whether every entry has content, and that flag
 * decides whether the configure button and the music-exists text are shown. The configure dialog
 * edits a local array of disabled flags and writes DisabledMusic only on OK. Downloading and
 * enabling the visualizer first go through checkPermission, which shows a rationale and requests
 * the permission when it is not yet granted.
 */
package com.lorledex.magicart_free.settings.tabs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorledex.magicart_free.ExpansionDownloaderActivity;
import com.lorledex.magicart_free.R;
import com.lorledex.magicart_free.Settings;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;

import java.util.HashSet;

public class SettingsMusicFragment extends Fragment {
	/**
	 * Set by newInstance, so edits here change the caller's object directly. It is null when the
	 * fragment is created through its no-argument constructor, as when the framework recreates it,
	 * and onCreateView then loads a fresh Settings instead.
	 */
	private Settings settings;
	
	/**
	 * Only settings is kept; the viewPager argument is not stored.
	 */
	public static SettingsMusicFragment newInstance(ViewPager viewPager, Settings settings) {
		SettingsMusicFragment f = new SettingsMusicFragment();
		f.settings = settings;
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Track names in zip entry order, so index i here matches checked[i] in the configure dialog.
	 * It stays null when the expansion file has no entries or can't be read, and the configure
	 * button is hidden in exactly those cases.
	 */
	private String[] _musicArray;
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		if (this.settings == null) {
			this.settings = new Settings();
			this.settings.load(getActivity().getApplicationContext());
		}
		
		final View v = inflater.inflate(R.layout.settings_tab_music, null);

		final CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkBox_music);
		checkBox.setChecked(this.settings.Music);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				settings.Music = isChecked;
			}
		});

		// Starts true and is ANDed with each entry's length check, so one empty entry makes it
		// false. Having no entries, or any exception, also makes it false.
		boolean isMusicExists = true;
		try {
			// Asks the expansion library for the main file at the given version code, with 0 as
			// the patch version.
			final ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(getActivity()
					.getApplicationContext(), 1060402, 0);
			final ZipEntryRO[] files = expansionFile.getAllEntries();
			if (files.length > 0) {
				_musicArray = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					ZipEntryRO file = files[i];
					String filename = file.mFileName;
					// Drops the last four characters, so "song.mp3" becomes "song". A name shorter
					// than four characters throws here, and the catch below turns that into
					// isMusicExists = false.
					_musicArray[i] = filename.substring(0, filename.length() - 4);
					AssetFileDescriptor fd = file.getAssetFileDescriptor();
					isMusicExists &= (fd.getLength() > 0);
					// Each descriptor is closed inside the loop, so no file handles stay open
					// across entries.
					fd.close();
				}
			} else {
				isMusicExists = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isMusicExists = false;
		}

		final TextView textView = (TextView) v.findViewById(R.id.text_music_exists);
		if (textView != null) {
			if (!isMusicExists) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
			}
		}

		Button button = (Button)v.findViewById(R.id.button_music_download);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// If write-storage permission is missing, this tap only shows the rationale or
				// request. The downloader starts on a later tap, once the permission is granted.
				if (checkPermission(PERMISSION_STORAGE_WRITE)) {
					startActivity(new Intent(getActivity(),
						ExpansionDownloaderActivity.class));
				}
			}
		});

		Button button1 = (Button)v.findViewById(R.id.button_music_configure);
		// The button is visible only when isMusicExists is true, which also guarantees that
		// _musicArray is non-null when the click handler below reads it.
		if (!isMusicExists) {
			button1.setVisibility(View.GONE);
		} else {
			button1.setVisibility(View.VISIBLE);
		}
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The flags are seeded from DisabledMusic, so a ticked item means that track is
				// disabled. The multi-choice listener writes into this same array, so it always
				// holds the dialog's current state.
				final boolean[] checked = new boolean[_musicArray.length];
				for (int i = 0; i < _musicArray.length; i++) {
					checked[i] = settings.DisabledMusic.contains(_musicArray[i]);
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
				alert.setTitle(R.string.configure_music_title);
				alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// The disabled set is rebuilt only from the current track list, so any
						// names in DisabledMusic that are not in the expansion file are dropped on
						// OK.
						HashSet<String> s = new HashSet<String>();
						for (int i2 = 0; i2 < _musicArray.length; i2++) {
							if (checked[i2]) {
								s.add(_musicArray[i2]);
							}
						}
						// clear() empties the old set object itself, which any other holder of
						// that reference will see, and then the field is pointed at the new set.
						settings.DisabledMusic.clear();
						settings.DisabledMusic = s;
					}
				});
				alert.setMultiChoiceItems(_musicArray, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				});
				alert.create().show();
			}
		});
		
		final CheckBox checkBox_MusicTooltip = (CheckBox)v.findViewById(R.id.checkBox_music_tooltip);
		checkBox_MusicTooltip.setChecked(this.settings.MusicTooltip);
		checkBox_MusicTooltip.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				settings.MusicTooltip = isChecked;
			}
		});
		
		// True on API 9 (Gingerbread) and later. Below that, the whole visualizer row is hidden
		// and the control panel stays gone whatever the saved setting.
		boolean isAPI9 = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			//Разрешено
		} else {
			isAPI9 = false;
		}
		if (!isAPI9) {
			final RelativeLayout ll_vis = (RelativeLayout)v.findViewById(R.id.ll_visualizer);
			ll_vis.setVisibility(View.GONE);
		}
		final ToggleButton toggleVisualizer = (ToggleButton)v.findViewById(R.id.toggle_visualizer);
		final LinearLayout control = (LinearLayout)v.findViewById(R.id.control_visualizer);
		toggleVisualizer.setChecked(this.settings.Visualizer);
		if (!this.settings.Visualizer || !isAPI9) {
			control.setVisibility(View.GONE);
		}
        toggleVisualizer.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			    // Turning the visualizer on needs RECORD_AUDIO. When it is missing, flipping the
			    // toggle back calls this listener again with isChecked false. That second call
			    // takes the else branch, saves Visualizer = false and runs the hide animation.
			    if (isChecked && !checkPermission(PERMISSION_MICROPHONE)) {
			        buttonView.setChecked(!isChecked);
                }
				else {
				    settings.Visualizer = isChecked;
                    if (isChecked) {
                        AnimationSet set = new AnimationSet(true);

                        // Slides the panel down from one panel-height above its place while fading
                        // it in over 200 ms.
                        TranslateAnimation anim1 = new TranslateAnimation(0, 0, -control.getHeight(), 0);
                        set.addAnimation(anim1);

                        AlphaAnimation anim2 = new AlphaAnimation(0, 1);
                        set.addAnimation(anim2);

                        set.setDuration(200L);
                        set.setFillAfter(true);
                        set.setInterpolator(new DecelerateInterpolator());
                        // Cancels any running slide so that rapid toggling restarts the animation
                        // instead of stacking a second one on the panel.
                        control.clearAnimation();
                        control.startAnimation(set);
                        control.setVisibility(View.VISIBLE);
                    } else {
                        AnimationSet set = new AnimationSet(true);

                        // Slides the panel up while fading it out. setFillAfter keeps it invisible
                        // until onAnimationEnd sets GONE, which then collapses its space in the
                        // layout.
                        TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, -control.getHeight());
                        set.addAnimation(anim1);

                        AlphaAnimation anim2 = new AlphaAnimation(1, 0);
                        set.addAnimation(anim2);

                        set.setDuration(200L);
                        set.setFillAfter(true);
                        set.setInterpolator(new DecelerateInterpolator());
                        set.setAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                control.setVisibility(View.GONE);
                            }
                        });
                        control.clearAnimation();
                        control.startAnimation(set);
                    }
                }
			}
		});

        SeekBar sb_vissize = (SeekBar)v.findViewById(R.id.seekBar_vis_size);
        // Each listener is attached after setProgress, so restoring the saved value does not write
        // back into settings. Every later change is stored whether or not it came from the user.
        sb_vissize.setProgress(this.settings.VisSize);
        sb_vissize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.VisSize = progress;
            }
        });

        SeekBar sb_freq = (SeekBar)v.findViewById(R.id.seekBar_freq);
        sb_freq.setProgress(this.settings.Frequence);
        sb_freq.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.Frequence = progress;
            }
        });

        SeekBar sb_vis_angle = (SeekBar)v.findViewById(R.id.seekBar_vis_angle);
        // The stored angle is offset by 90 so the bar can start at 0. Progress 0 maps to VisAngle
        // -90, and a VisAngle of 30 shows as progress 120.
        sb_vis_angle.setProgress(this.settings.VisAngle + 90);
        sb_vis_angle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.VisAngle = progress - 90;
            }
        });

		CheckBox check_VisCreate = (CheckBox)v.findViewById(R.id.checkBox_vis_create);
		check_VisCreate.setChecked(this.settings.VisCreate);
		check_VisCreate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.VisCreate = isChecked;
			}
		});

		final CheckBox checkEQ = (CheckBox)v.findViewById(R.id.checkBox_equalizer);
		checkEQ.setChecked(this.settings.ShowEq);
		checkEQ.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.ShowEq = isChecked;
			}
		});

		// The help button appears only when this resource flag is true. Otherwise it is made
		// INVISIBLE, so it still keeps its space in the layout.
		boolean show_help = getResources().getBoolean(R.bool.show_help);
		// Background alpha on the 0–255 scale; 0x7D is 125, about half opaque.
		int alpha = 0x7D;
		
		button1 = (Button)v.findViewById(R.id.button_visualizer_f1);
		if (show_help) {
			button1.setOnClickListener(click_help);
			
			button1.getBackground().setAlpha(alpha);
			button1.setVisibility(View.VISIBLE);
		} else {
			button1.setVisibility(View.INVISIBLE);
		}

		return v;
	}

    /**
     * Chooses the title and message from the clicked view's id. Only button_visualizer_f1 has
     * text, so any other id leaves both null and no dialog is shown.
     */
    private View.OnClickListener click_help = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			String title = null;
			String message = null;
			Resources resources = getResources();
			switch(v.getId()) {
				case R.id.button_visualizer_f1:
					title = resources.getString(R.string.visualiser);
					message = resources.getString(R.string.visualizer_f1);
				break;
			default:
				break;
			}
			if (title != null && message != null) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
	            builder.setTitle(title);
	            builder.setMessage(message);
	            builder.setCancelable(true);
	            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int arg1) {
						d.dismiss();
					}
				});
	            AlertDialog alert = builder.create();
	            alert.show();
			}
		}
    };

	/**
	 * These request codes are passed to requestPermissions, and checkPermission also uses them to
	 * pick the permission and its rationale string.
	 */
	private static final int PERMISSION_STORAGE_WRITE = 1;
	private static final int PERMISSION_MICROPHONE = 2;

	/**
	 * Returns true when the permission is already granted, or when the code is unknown. In the
	 * unknown case rationaleRes stays -1, so checkSelfPermission is never reached with a null
	 * permission. Otherwise it shows the rationale and returns false at once, before the user
	 * answers, so the caller skips its action for this tap.
	 */
	private boolean checkPermission(final int permissionRequest) {
	    String permission = null;
		int rationaleRes = -1;
		switch (permissionRequest) {
			case PERMISSION_STORAGE_WRITE:
				permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				rationaleRes = R.string.permission_storage_write;
				break;
			case PERMISSION_MICROPHONE:
				permission = Manifest.permission.RECORD_AUDIO;
				rationaleRes = R.string.permission_microphone;
				break;
		}
		if (rationaleRes != -1
        && ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage(rationaleRes);
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            final String s = permission;
            alert.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // The request goes through the activity, so the grant result is delivered to
                    // the activity's permission callback.
                    ActivityCompat.requestPermissions(getActivity(),
						new String[]{s},
						permissionRequest);
                }
            });
            alert.create().show();
			return false;
		}
		return true;
	}
}
