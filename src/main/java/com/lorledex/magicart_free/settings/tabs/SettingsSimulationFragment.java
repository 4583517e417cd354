/*
 * Builds the simulation tab of the settings screen, where each widget mirrors one field of a
 * Settings object. onCreateView copies each field into its widget and then attaches a listener
 * that writes every change straight back into that same object. Nothing here saves to storage, so
 * edits stay in the Settings instance that newInstance was handed. A shared click handler opens a
 * help dialog for three options, but only when a boolean resource turns the help buttons on.
 */
package com.lorledex.magicart_free.settings.tabs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorledex.magicart_free.R;
import com.lorledex.magicart_free.Settings;

public class SettingsSimulationFragment  extends Fragment {
	
	/**
	 * Object that every listener writes into. newInstance sets it, and onCreateView replaces it
	 * when it is null, as happens when the system recreates the fragment through its no-argument
	 * constructor.
	 */
	private Settings settings;
	
	/**
	 * Keeps only a reference to settings and puts nothing in the arguments Bundle, so after the
	 * fragment is recreated the field starts out null.
	 */
	public static SettingsSimulationFragment newInstance(ViewPager viewPager, Settings settings) {
		SettingsSimulationFragment f = new SettingsSimulationFragment();
		f.settings = settings;
        return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fallback for a recreated fragment. Values are loaded from the application context, so
		// later edits go to this new copy and not to an instance held elsewhere.
		if (settings == null) {
			settings = new Settings();
			settings.load(getActivity().getApplicationContext());
		}
		
		View v = inflater.inflate(R.layout.settings_tab_simulation, null);
		
		// Read once. In the code below it only picks the label of the anti-aliasing checkbox.
		boolean science = settings.Science;
    	
    	final TextView small = (TextView)v.findViewById(R.id.textView_count_small);
		final SeekBar seekBarCount = (SeekBar)v.findViewById(R.id.seekBar_count);
		// The maximum must be set before the progress, because setProgress clamps to the current
		// maximum. If the default of 100 were still in place, a stored count of 300 would show as
		// 100.
		seekBarCount.setMax(Settings.MAX_COUNT);
		seekBarCount.setProgress(settings.MaxCount);
		small.setText(String.valueOf(settings.MaxCount));
		// Attached after the initial setProgress, so loading the stored value does not write it
		// back into settings.
		seekBarCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				small.setText(String.valueOf(progress));
				// Called for programmatic changes as well as drags (fromUser is ignored), so the
				// field always follows the bar.
				settings.MaxCount = progress;
			}
		});
		
		final CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkBox_aa);
	    checkBox.setChecked(settings.AA);
	    // As with every checkbox here, setChecked runs before the listener is attached, so showing
	    // the stored value does not fire the listener.
	    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.AA = isChecked;
			}
		});
	    // With science off the checkbox gets a different string resource; the setting it controls
	    // stays the same.
	    if (!science) {
	    	checkBox.setText(R.string.anti_aliasing_s);
    	}
	    
	    final CheckBox checkBoxOneTouch = (CheckBox)v.findViewById(R.id.checkBox_onetouch);
	    checkBoxOneTouch.setChecked(settings.OneTouch);
	    checkBoxOneTouch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.OneTouch = isChecked;
			}
		});
		
		final CheckBox checkBoxShake = (CheckBox)v.findViewById(R.id.checkBox_shake);
	    checkBoxShake.setChecked(settings.Shake);
	    
	    final Spinner spin_shake = (Spinner)v.findViewById(R.id.spinner_shakeaction);
	    
	    final TextView textView_shake = (TextView)v.findViewById(R.id.textView_shakeaction);
	    // The label and spinner start enabled or disabled to match the checkbox, and the listener
	    // below keeps them in step after that.
	    textView_shake.setEnabled(checkBoxShake.isChecked());
	    spin_shake.setEnabled(checkBoxShake.isChecked());
	    
	    checkBoxShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.Shake = isChecked;
				textView_shake.setEnabled(isChecked);
				spin_shake.setEnabled(isChecked);
			}
		});
	    
	    // ShakeAction is stored as a position in the spinner's adapter, which the layout supplies,
	    // so the order of those entries decides what each stored number means.
	    spin_shake.setSelection(settings.ShakeAction);
	    spin_shake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				settings.ShakeAction = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	    
		final CheckBox checkBoxWakelock = (CheckBox)v.findViewById(R.id.checkBox_wakelock);
	    checkBoxWakelock.setChecked(settings.WakeLock);
	    checkBoxWakelock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.WakeLock = isChecked;
			}
		});
	    
	    final CheckBox checkBoxFullscreen = (CheckBox)v.findViewById(R.id.checkBox_fullscreen);
	    checkBoxFullscreen.setChecked(settings.Fullscreen);
	    checkBoxFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.Fullscreen = isChecked;
			}
		});
	    
	    final CheckBox checkBoxWhiteStartLogo = (CheckBox)v.findViewById(R.id.checkBox_whitestartlogo);
	    checkBoxWhiteStartLogo.setChecked(settings.WhiteStartLogo);
	    checkBoxWhiteStartLogo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.WhiteStartLogo = isChecked;
			}
		});
	    
	    final CheckBox checkBoxCustomSize = (CheckBox)v.findViewById(R.id.checkBox_custom_size);
	    checkBoxCustomSize.setChecked(settings.ParticlesCustomSize);
	    final LinearLayout ll_customsize = (LinearLayout)v.findViewById(R.id.ll_custom_size);
	    
	    // Enabled is the view default, so only the unchecked case needs setting here. The checkbox
	    // listener handles later toggles.
	    if (!checkBoxCustomSize.isChecked())
	    	ll_customsize.setEnabled(false);
		  
	    checkBoxCustomSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				settings.ParticlesCustomSize = isChecked;
				ll_customsize.setEnabled(isChecked);
			}
		});
	    
	    
	    final TextView small_size = (TextView)v.findViewById(R.id.textView_size_small);
		final SeekBar seekBarSize = (SeekBar)v.findViewById(R.id.seekBar_size);
		// No setMax is called, so the range comes from the layout. The label reads getProgress, so
		// it shows the value after clamping rather than the raw stored one.
		seekBarSize.setProgress(settings.ParticleSize);
		// The label shows the size one-based, the stored value is zero-based
		small_size.setText(String.valueOf(seekBarSize.getProgress() + 1));
		seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// A stored ParticleSize of 0 is shown as 1, and dragging to progress 4 shows 5 and
				// stores 4.
				small_size.setText(String.valueOf(progress + 1));
				settings.ParticleSize = progress;
			}
		});
		
		
		final CheckBox checkBoxRandomSize = (CheckBox)v.findViewById(R.id.checkBox_random_size);
	    checkBoxRandomSize.setChecked(settings.ParticlesRandomSize);
	    checkBoxRandomSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.ParticlesRandomSize = isChecked;
			}
		});
	    
	    
	    // Manual save state is the inverse of automatic undo state saving
	    final CheckBox checkBoxManualSaveState = (CheckBox)v.findViewById(R.id.checkBox_manual_savestate);
	    // For example, SaveStateUndo true leaves the box unchecked, and checking it stores false.
	    checkBoxManualSaveState.setChecked(!settings.SaveStateUndo);
	    checkBoxManualSaveState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.SaveStateUndo = !isChecked;
			}
		});
	    
	    final CheckBox checkBoxParallax = (CheckBox)v.findViewById(R.id.checkBox_parallax);
	    checkBoxParallax.setChecked(settings.Parallax);
	    checkBoxParallax.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.Parallax = isChecked;
			}
		});
	    

	    final CheckBox checkBoxMicrobe = (CheckBox)v.findViewById(R.id.checkBox_microbe);
	    checkBoxMicrobe.setChecked(settings.Microbes);
	    checkBoxMicrobe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.Microbes = isChecked;
			}
		});
	    

	    final CheckBox checkBoxSolidBorder = (CheckBox)v.findViewById(R.id.checkBox_solid_border);
	    checkBoxSolidBorder.setChecked(settings.SolidBorder);
	    checkBoxSolidBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				settings.SolidBorder = isChecked;
			}
		});
	    
		
		// Background alpha on the 0 to 255 scale, so 125 makes the help buttons about half
		// transparent.
		int alpha = 125;
		boolean show_help = getResources().getBoolean(R.bool.show_help);
		// These three ids must match the cases in click_help. An id listed here with no case there
		// gives a button whose clicks show nothing.
		int[] ids = new int[] { R.id.button_aa_f1, R.id.button_onetouch_f1, R.id.button_parallax_f1};
		for (int i=0; i<ids.length; i++) {
			Button button = (Button)v.findViewById(ids[i]);
			// INVISIBLE hides the buttons but still reserves their space, so rows keep the same
			// layout whether help is on or off.
			if (show_help) {
				button.setOnClickListener(click_help);
				button.getBackground().setAlpha(alpha);
				button.setVisibility(View.VISIBLE);
			}
			else {
				button.setVisibility(View.INVISIBLE);
			}
    	}
		
		return v;
	}
	
	
	/**
	 * Created along with the fragment, so it is ready before onCreateView attaches it. It chooses
	 * the title and message from the id of the clicked view.
	 */
	private View.OnClickListener click_help = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	String name = null;
        	String description = null;
        	Resources res = SettingsSimulationFragment.this.getResources();
        	
    		switch (v.getId()) {
    		
    		case R.id.button_aa_f1:
    			name = res.getString(R.string.anti_aliasing);
    			description = res.getString(R.string.aa_f1);
    			break;
    		case R.id.button_onetouch_f1:
    			name = res.getString(R.string.one_hand_mode);
    			description = res.getString(R.string.one_hand_f1);
    			break;
    		case R.id.button_parallax_f1:
    			name = res.getString(R.string.parallax);
    			description = res.getString(R.string.parallax_f1);
    			break;
    		}
    		
    		// An id with no matching case leaves both strings null, so no dialog is shown.
    		if (name != null && description != null) {
    			// Takes the clicked view's context to build the dialog, which then lives with the
    			// hosting screen.
    			AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
    			builder.setTitle(name);
    			builder.setMessage(description);
    			// Back or an outside tap can close it as well as the OK button.
    			builder.setCancelable(true);
    			builder.setPositiveButton(R.string.ok, 
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							dialog.dismiss();
    						}
    					});
    			
    			AlertDialog dialog = builder.create();
    			dialog.show();
    		}
        	
        }
    };
}
