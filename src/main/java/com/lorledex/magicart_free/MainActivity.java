/*
 * Hosts the particle drawing game on Android: it builds a Render view over a display-sized RGB_565
 * framebuffer, attaches touch and key handlers to it, and drives the current Screen through the
 * Game interface. The side drawer, the options or popup menu, the fan-out tools button and shake
 * gestures all route into the same few actions: sendMessage, screenshot, openSettings, the Clear
 * and restore steps, and Exit. One Settings object is shared by the activity, the renderer and the
 * screen. It is loaded in onCreate, saved in onPause and Exit, replaced by the settings activity's
 * result, and pushed on through updateSettings and settingsUpdated. onResume starts rendering, the
 * audio visualizer, expansion-file music and the shake sensor, and onPause stops them. The screen
 * object survives configuration changes through onRetainNonConfigurationInstance, and the tutorial
 * step, first-creation flag and music position survive through the saved Bundle.
 */
package com.lorledex.magicart_free;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorledex.magicart_free.Engine.AppRater;
import com.lorledex.magicart_free.Engine.Game;
import com.lorledex.magicart_free.Engine.KeyboardHandler;
import com.lorledex.magicart_free.Engine.ParticleSystem;
import com.lorledex.magicart_free.Engine.Render;
import com.lorledex.magicart_free.Engine.Screen;
import com.lorledex.magicart_free.Engine.ShakeEventListener;
import com.lorledex.magicart_free.Engine.TouchHandler;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import me.velronia.circularbutton.lib.CircularButton;

import su.levenetc.android.textsurface.TextSurface;
import su.levenetc.android.textsurface.interfaces.IEndListener;
import su.levenetc.android.textsurface.interfaces.ISurfaceAnimation;

/**
 * Implements Game, so the engine's screen can ask for display size, orientation and input
 * handlers, and can call back through sendMessage, backPressed, showMenu and setScreen.
 */
public class MainActivity extends Activity implements Game {
	/**
	 * Message types for sendMessage. MESSAGE_TUTORIAL carries the tutorial step,
	 * MESSAGE_FASTSETTINGS carries a tool index from 0 to 3, and MESSAGE_SAVE ignores its
	 * argument.
	 */
	public static final int MESSAGE_SAVE = 3;
	public static final int MESSAGE_FASTSETTINGS = 2;
	public static final int MESSAGE_TUTORIAL = 1;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState.
	 */
	public final String KEY_TUTORIAL = "key_tutorial";
	public final String KEY_FIRST_CREATED = "key_firstcreated";
	public final String KEY_MUSIC_POSITION = "key_music_position";
	public final String KEY_MUSIC_FILENAME = "key_music_filename";
	private final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	/**
	 * Request code for the settings activity. onActivityResult matches on it to take the edited
	 * Settings back.
	 */
	public static final int REQUEST_SETTINGS = 10;
	/**
	 * Fallback size only: initScreenSize overwrites both fields before the framebuffer is
	 * allocated. Both values also choose the step 8 hand swing width in startHandAnimation.
	 */
	private int Width = 320;
	private int Height = 480;
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	/**
	 * Current tutorial step, sent to the screen with EVENT_TUTORIAL_NEXT by setTutorial. One-touch
	 * mode forces it back to 0 on every resume.
	 */
	int Tutorial = 0;
	/**
	 * True only on a fresh start, because onSaveInstanceState always stores false. It gates the
	 * changelog and welcome snackbar, the delayed immersive-mode switch and the music-on tooltip.
	 */
	private boolean firstCreated = true;
	private Screen screen;
	public Render render;
	private TextSurface ts;
	TextSurfaceTutorial tst;
	/**
	 * Snapshot taken from screen.getParticleList by the remember actions. Each restore clears the
	 * screen, loads this list and then re-reads it, so the field always holds what the screen
	 * returned after the last restore.
	 */
	ArrayList<ParticleSystem.Particle> saveList;
	private KeyboardHandler key;
	private TouchHandler touch;
	private Toast toast;
	private MediaPlayer mediaPlayer;
	private ArrayList<String> _musicList;
	private SensorManager mSensorManager;
	private ShakeEventListener mSensorListener;
	private Visualizer mVisualizer;
	private PopupMenu popup;
	private Settings settings;
	private String bday21 = "I (Sam) wrote this string in the day of my 21st Birthday. 20.07.2013 20:11 samdev. I wish you a long life";
	private String _currentMusicFileName;
	private int musicPosition = 0;
	private Runnable runnableTutorial;
	/**
	 * Time at which ACTION_DOWN opened the tool fan. ACTION_UP compares against it to tell a quick
	 * tap from a press and hold.
	 */
	private long _clickTime = 0;
	/**
	 * True while the four tool buttons are shown. It starts from the layout's visibility and is
	 * flipped by the open and close animations in the tools touch listener.
	 */
	private boolean _toolsOpened = false;
	private boolean autoContinueTutorial = false;
	/**
	 * Remembers whether the last screenshot call asked to share, so onRequestPermissionsResult can
	 * repeat the same call once storage permission is granted.
	 */
	private boolean share = false;
	/**
	 * Stops the looping hand animation. Text tutorial steps set it to true, and startHandAnimation
	 * resets it to false before each new loop.
	 */
	private boolean animCanceled = false;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Settings must be loaded before the drawer adapter, render and setWindowFlags, because
		// all of them read it below.
		settings = new Settings();
		settings.load(getApplicationContext());
		// Only present after recreation. A missing firstCreated entry defaults to true, so an
		// empty Bundle still counts as a fresh start.
		if(savedInstanceState != null) {
			firstCreated = savedInstanceState.getBoolean(KEY_FIRST_CREATED, true);
			musicPosition = savedInstanceState.getInt(KEY_MUSIC_POSITION, 0);
			_currentMusicFileName = savedInstanceState.getString(KEY_MUSIC_FILENAME, null);
		}		
		// The window feature has to be requested before setContentView, or the platform rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Set the adapter for the list view
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The drawer header holds a settings button that closes the drawer and then opens the
		// settings activity.
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = li.inflate(R.layout.drawer_main_header, null);
		mDrawerList.addHeaderView(header);
		ImageButton drawer_settings = (ImageButton) header.findViewById(R.id.image_drawer_settings);
		drawer_settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
				
				openSettings();
			}
		});

		// Builds one tinted icon per drawer label. The icon array is indexed up to the label
		// count, so it needs at least as many entries as the label array.
		String[] array = getResources().getStringArray(R.array.array_drawer_settings);
		TypedArray images = getResources().obtainTypedArray(R.array.array_drawer_settings_icons);
		Drawable[] dd = new Drawable[array.length];
		for(int i = 0; i < dd.length; i++) {
			dd[i] = getResources().getDrawable(images.getResourceId(i, -1));
			dd[i].setColorFilter(0xFF80CBC4, android.graphics.PorterDuff.Mode.MULTIPLY);
		}
		images.recycle();
		MenuDrawerAdapter adapter = new MenuDrawerAdapter(this, array, dd);		
		// With undo-style saving, the remember entry is hidden and the restore label changes. The
		// new label is written into the same array that was just handed to the adapter.
		if(settings.SaveStateUndo) {			
			adapter.hide(DrawerItemClickListener.MENU_REMEMBER);
			array[DrawerItemClickListener.MENU_RESTORE] = getString(R.string.restore_state_undo); 
		}
		else {		
			array[DrawerItemClickListener.MENU_RESTORE] = getString(R.string.restore_state);
		}
		
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		// The drawer listener ties the game's pause state and render speed to how far the drawer
		// is open.
		mDrawerLayout.setDrawerListener(
		new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {}
			@Override
			public void onDrawerSlide(View drawerView, float pos) {		
				// Keeps the drawer drawn above the render view, which sits at child index 0 of its
				// layout.
				mDrawerLayout.bringChildToFront(drawerView);
				mDrawerLayout.requestLayout();				
				// Past a quarter of the way open, the game is paused and pending touches are
				// dropped, so a swipe that opens the drawer does not also draw.
				if(pos > 0) {					
					if(pos >= 0.25f) {
						screen.Pause(true);
						getTouch().clear();
						screen.sendEvent(GameScreen.EVENT_CLEAR_TOUCH);
					}
					else {
						screen.Pause(false);
					}
					// Render speed falls with the square of the remaining fraction of the first
					// quarter. For example, pos 0.1 gives antipos 0.6 and speed 0.36, and pos 0.25
					// gives 0. Beyond 0.25 the square rises again, for example pos 0.5 gives
					// antipos -1 and speed 1, but the screen is paused by then.
					float antipos = (0.25f - pos) / 0.25f;
					render.setSpeed(antipos * antipos);		
				}
				else {
					screen.Pause(false);
				}								
			}		
			
			@Override
			public void onDrawerOpened(View drawerView) {
				screen.Pause(true);
				getTouch().clear();
				screen.sendEvent(GameScreen.EVENT_CLEAR_TOUCH);
			}	
			
			@Override
			public void onDrawerClosed(View drawerView) {
				// Closing restores normal speed, because the slide callbacks may have left it
				// reduced.
				screen.Pause(false);
				render.setSpeed(1.0f);
			}
		}
		);
		
		// Must run before the framebuffer is created, because the bitmap takes Width and Height.
		initScreenSize();
		
		Bitmap framebuffer = Bitmap.createBitmap(Width, Height, Bitmap.Config.RGB_565);
		render = new Render(this, framebuffer, settings);
		// Runs after render exists, because the fullscreen path posts a delayed task on render.
		setWindowFlags();
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		// Inserted at index 0, so every overlay already in the layout stays on top of the drawing.
		rl.addView(render, 0);

		ImageView image_drawer = (ImageView)findViewById(R.id.image_drawer);
		image_drawer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				mDrawerLayout.openDrawer(Gravity.LEFT);
				
			}
		});
		// The drawer handle slides in from one own width to the left, lasting 500 ms and starting
		// after one second.
		TranslateAnimation tr = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1, 
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
		tr.setInterpolator(new DecelerateInterpolator());
		tr.setDuration(500);
		tr.setStartOffset(1000);
		image_drawer.startAnimation(tr);

		CircularButton tools = (CircularButton)findViewById(R.id.button_tools_main); //initializing toolmenu
		// The tools button grows from its centre, lasting 500 ms and starting after 750 ms.
		AnimationSet animset = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);		
		animset.addAnimation(sa);
		animset.setInterpolator(new FastOutSlowInInterpolator());
		animset.setDuration(500);
		animset.setStartOffset(750);
		tools.startAnimation(animset);
		// The array order matters twice. Each index equals the MESSAGE_FASTSETTINGS argument its
		// click sends, and the drag selection formula counts upward from index 3, the button
		// nearest the tools button.
		final CircularButton[] ibs = new CircularButton[4];		
		ibs[0] = (CircularButton)findViewById(R.id.button_tools_1);
		ibs[1] = (CircularButton)findViewById(R.id.button_tools_1_2);
		ibs[2] = (CircularButton)findViewById(R.id.button_tools_2);
		ibs[3] = (CircularButton)findViewById(R.id.button_tools_3);
		_toolsOpened = ibs[0].getVisibility() == View.VISIBLE;

		initToolsTouchListener(tools, ibs);
	

		// Touches and keys reach the engine through these handlers on the render view. Focus is
		// requested so key events arrive without a prior touch.
		touch = new TouchHandler();
		render.setOnTouchListener(touch);
		
		key = new KeyboardHandler();
		render.setOnKeyListener(key);
		render.setFocusableInTouchMode(true);
		render.requestFocus();

		// One toast is reused by backPressed as the exit warning, and Exit cancels it.
		toast = Toast.makeText(this, R.string.exit_warning, Toast.LENGTH_LONG);

		AppRater.app_launched(this);
		//initializing screen
		screen = (Screen) getLastNonConfigurationInstance();
		if(screen == null) {
			screen = getStartScreen();
			if(screen instanceof GameScreen) {
				((GameScreen) screen).setFrameBitmap(framebuffer);
			}
		} else {
			screen.setGame(this);
			screen.sendEvent(GameScreen.EVENT_RECREATED);
			if(screen instanceof GameScreen) {
				render.setFrameBitmap(((GameScreen) screen).getFrameBitmap());
				((GameScreen) screen).setFrameBitmap(framebuffer);
			}
		}
	
		
		// The listener is only registered in onResume when shaking is enabled. ShakeAction 3 takes
		// a screenshot, and 4 replaces the screen with a fresh start screen.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if(mSensorManager != null) {
			mSensorListener = new ShakeEventListener();
			mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
		
				@Override
				public void onShake() {
					if(settings.Shake) {
						if(settings.ShakeAction > 2) {
							if(settings.ShakeAction == 3) {							
								screenshot(false);							
							}
							else if(settings.ShakeAction == 4) {							
								screen.sendEvent(GameScreen.EVENT_CLEAR);
								setScreen(getStartScreen());
								// A fresh screen is told the tutorial is off unless a tutorial
								// step is in progress.
								if(Tutorial == 0) {
									screen.sendEvent(GameScreen.EVENT_TUTORIAL_OFF);
								}
							}
						}
						else {						
							// ShakeAction 1 sends EVENT_CLEAR, the same event the Clear entry sends.
							// ShakeAction 0 and 2 both send EVENT_SHAKE.
							if(settings.ShakeAction == 1)
								screen.sendEvent(GameScreen.EVENT_CLEAR);
							else
								screen.sendEvent(GameScreen.EVENT_SHAKE);						
						}
					}
				}
			});
		}
		
		// Text surface used by the tutorial's text steps. Below API 18 it is switched to a
		// software layer.
		ts = (TextSurface)findViewById(R.id.textSurface);	
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    ts.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// On a fresh start, either the changelog dialog is shown, and its dismiss schedules the
		// welcome snackbar, or the snackbar is scheduled here after 4 s. Either way, the first
		// launch and later launches get different messages.
		if(firstCreated) {
			if(!showChangelog()) {	
					View v = findViewById(R.id.include_tutorial2);
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {			
							if(AppRater.getLaunchCount(MainActivity.this) == 1) {
								makeSnackbar(R.string.tutorial_snack_first_time);
							}
							else {
								makeSnackbar(R.string.tutorial_snack_welcome_back);

							}
						}
					}, 4000);
				}
			}
	
		// One-touch tools are shown only in one-touch mode. onResume repeats this check after
		// settings change.
		View onetouch_tools = findViewById(R.id.include_onetouch_tools);
		if(settings.OneTouch) {
			onetouch_tools.setVisibility(View.VISIBLE);
			
		}
		else {
			onetouch_tools.setVisibility(View.GONE);
		}
		
		// The three one-touch buttons set OneTouchMode to 0, 1 and 2 and push the settings to the
		// screen at once.
		CircularButton ibutton = (CircularButton)findViewById(R.id.button_onetouch_1);
		ibutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settings.OneTouchMode = 0;
				screen.settingsUpdated(settings);
			}
		});
		
		CircularButton ibutton1 = (CircularButton)findViewById(R.id.button_onetouch_2);
		ibutton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settings.OneTouchMode = 1;
				screen.settingsUpdated(settings);		
			}
		});
		CircularButton ibutton2 = (CircularButton)findViewById(R.id.button_onetouch_3);
		ibutton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settings.OneTouchMode = 2;
				screen.settingsUpdated(settings);
			}
		});
		// Runs last because it casts and writes to the screen, which is only assigned above.
		updateBackground();
	}
	/**
	 * Applies system bar and fullscreen flags from settings. It is called from onCreate, from
	 * onResume and after tool dialogs close, so immersive mode is put back after them. In
	 * fullscreen on a first start, the immersive switch is delayed by 1 s. When not in fullscreen
	 * on API 19 and up, overlays get 25 px of top padding and the tools get 96 px of bottom
	 * padding to clear the translucent bars.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setWindowFlags() {
		if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		if(settings.Fullscreen) {				
			if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
				findViewById(R.id.include_onetouch_tools).setPadding(0, 0, 0, 0);
				findViewById(R.id.include_tools2).setPadding(0, 0, 0, 0);
				if(firstCreated) {
					render.postDelayed(new Runnable() {
						
						@Override
						public void run() {					
							render.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
							        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						}
					}, 1000);
				}
				else {
					render.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				
			}				
			else {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}		
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(sdkVersion >= Build.VERSION_CODES.KITKAT) {
				findViewById(R.id.include_onetouch_tools).setPadding(0, 25, 0, 0);
				findViewById(R.id.image_drawer).setPadding(0, 25, 0, 0);
				findViewById(R.id.include_tools2).setPadding(0, 0, 0, 96);
			}
		}
	}
	/**
	 * Each fan button maps its id to a quick-tool message on click. The tools button itself
	 * handles a press, drag and release gesture over the fan.
	 */
	private void initToolsTouchListener(final CircularButton tools, final CircularButton[] ibs) {
	for(final CircularButton cb : ibs) {
		
			cb.setOnClickListener(new OnClickListener() {
		
				@Override
				public void onClick(View v) {
					switch(v.getId()) {
					
					case R.id.button_tools_1:				
						sendMessage(MESSAGE_FASTSETTINGS, 0);
						break;
					case R.id.button_tools_1_2:				
						sendMessage(MESSAGE_FASTSETTINGS, 1);
						break;
					case R.id.button_tools_2:		
						sendMessage(MESSAGE_FASTSETTINGS, 2);
						break;
					case R.id.button_tools_3:			
						sendMessage(MESSAGE_FASTSETTINGS, 3);
						break;
					}
				}
			});
		}
		tools.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int selected;
				float y = event.getY();
				float y2;
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(!_toolsOpened) {
						OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.5f);
						// The open animation raises each button from one own height below while
						// fading it in with overshoot. Start offsets are (2 - i) * 40 ms: 80 for
						// index 0, 40 for index 1, 0 for index 2 and -40 for index 3.
						for(int i=0; i < ibs.length; i++) {
							y2 = ibs[i].getHeight();
							ibs[i].setVisibility(View.VISIBLE);
							_toolsOpened = true;
							AnimationSet animset = new AnimationSet(true);
							AlphaAnimation aa = new AlphaAnimation(0, 1);						
							animset.addAnimation(aa);
							TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
									TranslateAnimation.ABSOLUTE, 0,
									TranslateAnimation.ABSOLUTE, y2, TranslateAnimation.ABSOLUTE, 0);							
							animset.addAnimation(ta);
							animset.setInterpolator(overshootInterpolator);
							animset.setDuration(200);
							animset.setStartOffset((2 - i) * 40);						
							ibs[i].startAnimation(animset);
						}
						// Only set when opening. A second press on an open fan keeps the old time,
						// so its release normally closes the fan.
						_clickTime = System.currentTimeMillis();
					}
					tools.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					selected = -1;
					// Releasing above the button selects a fan slot, in steps of 1.25 button
					// heights. With height h, y = -0.5h gives (int)-0.4 = 0, so slot 3. y = -1.5h
					// gives slot 2, and y = -4h gives slot 0. y = -6h gives -1, which matches no
					// case in sendMessage.
					if(y < 0) {
						selected = ((int) (y / (1.25f * ibs[0].getHeight()))) + 3;
						sendMessage(MESSAGE_FASTSETTINGS, selected);
					}
					// A quick tap released on the button, within 300 ms, leaves the fan open for
					// tapping single buttons. A longer hold, or a release above the button, closes
					// it.
					if(System.currentTimeMillis() - _clickTime > 300 || y < 0) {									
						for(int i=0; i < ibs.length; i++) {						
							y2 = ibs[i].getHeight();
							final CircularButton temp = ibs[i];
							AnimationSet animset = new AnimationSet(true);	
							// Unselected buttons drop one height and fade. The selected one
							// doubles in size around its centre and fades. Each becomes GONE when
							// its animation ends, staggered by 40 ms per index.
							if(i != selected) {
								AlphaAnimation aa = new AlphaAnimation(1, 0);						
								animset.addAnimation(aa);
								TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
										TranslateAnimation.ABSOLUTE, 0,
										TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, y2);					
								animset.addAnimation(ta);
							}
							else {					
								AlphaAnimation aa = new AlphaAnimation(1, 0);						
								animset.addAnimation(aa);
								ScaleAnimation sa = new ScaleAnimation(1, 2, 1, 2, y2 / 2, y2 / 2);						
								animset.addAnimation(sa);
							}
							animset.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation arg0) {									
								}
								
								@Override
								public void onAnimationRepeat(Animation arg0) {									
								}
								
								@Override
								public void onAnimationEnd(Animation arg0) {					
									temp.setVisibility(View.GONE);						
								}
							});
							animset.setDuration(150);
							animset.setStartOffset(i * 40);
							temp.startAnimation(animset);
							_toolsOpened = false;						
						}			
					}
					tools.setPressed(false);
					break;
				case MotionEvent.ACTION_MOVE:
					int[] coords = {0, 0};
					tools.getLocationOnScreen(coords);
					selected = -1;
					// During a drag, only the button under the finger is shown pressed, using the
					// same slot formula as ACTION_UP.
					if(y < 0) {
						selected = ((int) (y / (1.25f * ibs[0].getHeight()))) + 3;
					}			
					for(int i=0; i < ibs.length; i++) {			
						ibs[i].setPressed(i == selected);
					}
					break;
				}
				// Consuming every event keeps the MOVE and UP events coming to this button for the
				// whole gesture.
				return true;
			}
		});
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void initScreenSize() {
		// API 13 and up report the size through getSize. Older versions use the deprecated
		// getters.
		Display display = getWindowManager().getDefaultDisplay();
		if(sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			Width = size.x;
			Height = size.y;
		}
		else {
			Width = display.getWidth();
			Height = display.getHeight();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		// The game is paused while the options menu is open and resumed here when it closes.
		screen.Pause(false);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);
		screen.Pause(true);
		return true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Also called by the popup menu's item listener. Clear resets the background before
		// clearing the particles. Gallery, save and restore fall through to return false.
		switch (item.getItemId()) {
		case R.id.clear:
			updateBackground();		
			screen.sendEvent(GameScreen.EVENT_CLEAR);		
			return true;
		case R.id.settings:
			openSettings();
			return true;
		case R.id.screenshot:
			screenshot(false);		
			return true;
		case R.id.share:
			screenshot(true);
			return true;
		case R.id.exit:
			Exit();
			return true;
		case R.id.gallery:
			startGallery();
			break;
		case R.id.save_state:
			saveList = screen.getParticleList();
			break;
		 	
		case R.id.restore_state:
			// Restore does nothing until a state has been remembered.
			if(saveList != null) {
				screen.sendEvent(GameScreen.EVENT_CLEAR);
				screen.setParticleList(saveList);
				saveList = screen.getParticleList();
			}
			break;
		}


		return false;
	}
	/**
	 * Settings are passed under "key_settings", and the edited copy comes back under "result" in
	 * onActivityResult.
	 */
	private void openSettings() {
		Intent i = new Intent(this, SettingsTabsActivity.class);
		i.putExtra("key_settings", settings);
		startActivityForResult(i, REQUEST_SETTINGS);
	}
	@Override
	protected void onResume() {
		// Window flags are reapplied because the system may have shown the bars while the activity
		// was away. One-touch mode switches the tutorial off on every resume.
		super.onResume();
		setWindowFlags();
		View onetouch_tools = findViewById(R.id.include_onetouch_tools);
		// One-touch mode sends EVENT_TUTORIAL_OFF and resets the tutorial to step 0 on every resume.
		if(settings.OneTouch) {
			onetouch_tools.setVisibility(View.VISIBLE);
			screen.sendEvent(GameScreen.EVENT_TUTORIAL_OFF);
			setTutorial(0);
		}
		else {
			onetouch_tools.setVisibility(View.GONE);
		}
		render.resume();	
		initializeVisualizer();
		if(settings.WakeLock) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}		
		
		// A player paused by onPause is continued in place. With no player, a new one is built
		// from the expansion file. Turning music off releases the player entirely.
		if(settings.Music) {			
			if(mediaPlayer != null) {
				if(!mediaPlayer.isPlaying()) {
					mediaPlayer.start();			
				}
				
			} else {
				startMediaPlayer();				
			}		
		} else {			
			releaseMediaPlayer();		
		}
		if(settings.Shake)
			mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Saves settings, stops the renderer and releases the visualizer. The player is only
		// paused, so onResume can continue the same track.
		super.onPause();
		settings.save(getApplicationContext());
		releaseAll();
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();		
		}	
		if(mSensorManager != null)
		mSensorManager.unregisterListener(mSensorListener);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Final release of the player, which onPause only paused.
		releaseMediaPlayer();
	}
	/**
	 * Cancels any showing exit warning and saves settings before finishing.
	 */
	public void Exit() {
		toast.cancel();
		settings.save(getApplicationContext());
		finish();

	}
	private void releaseAll() {
		render.pause();		
		releaseVisualizer();
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With result data, the drawer adapter is rebuilt, because SaveStateUndo changes which
        // entries show and the restore label. The background, renderer and screen are updated even
        // when no data came back, using the settings already held.
        switch(requestCode) {
        case REQUEST_SETTINGS:        
            if (data!=null) {
                settings = data.getParcelableExtra("result");
                String[] array = getResources().getStringArray(R.array.array_drawer_settings);
        		TypedArray images = getResources().obtainTypedArray(R.array.array_drawer_settings_icons);
        		Drawable[] dd = new Drawable[array.length];
        		for(int i = 0; i < dd.length; i++) {
        			dd[i] = getResources().getDrawable(images.getResourceId(i, -1));
        			dd[i].setColorFilter(0xFF80CBC4, android.graphics.PorterDuff.Mode.MULTIPLY);
        		} 
            	images.recycle();
            	MenuDrawerAdapter adapter = new MenuDrawerAdapter(this, array, dd);
        		if(settings != null && settings.SaveStateUndo) {
        			adapter.hide(DrawerItemClickListener.MENU_REMEMBER);
        			array[DrawerItemClickListener.MENU_RESTORE] = getString(R.string.restore_state_undo); 
        		}
        		else {		
        			array[DrawerItemClickListener.MENU_RESTORE] = getString(R.string.restore_state);
        		}
        		mDrawerList.setAdapter(adapter);
            }
            updateBackground();
         	render.updateSettings(settings);
             screen.settingsUpdated(settings);
            break;
        }            
    }
	/**
	 * An empty Background string clears the background. Otherwise the string is parsed as a Uri
	 * and decoded through the content resolver. A missing or unreadable image also clears it, so
	 * the renderer and the GameScreen always end up holding the same bitmap or null.
	 */
	private void updateBackground() {
		if(settings.Background.length() > 0) {

		       	try {
				    Uri filePath = Uri.parse(settings.Background);
				    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), filePath);
				    render.setBackgroundImage(bitmap);  
				    ((GameScreen)screen).background = bitmap;
				} catch (FileNotFoundException e) {
					render.setBackgroundImage(null);  
					((GameScreen)screen).background = null;
				} catch (IOException e) {
					render.setBackgroundImage(null); 
					((GameScreen)screen).background = null;
				} 
		} else {
			render.setBackgroundImage(null);
			((GameScreen)screen).background = null;
		}
	}
	@Override
	public void setScreen(Screen nextScreen) {
		// The old screen is paused and disposed before the new one resumes. Update(0) runs the new
		// screen once with zero elapsed time before it becomes current.
		if (nextScreen == null)
			throw new IllegalArgumentException("Screen must not be null");

		this.screen.pause();
		this.screen.dispose();
		nextScreen.resume();
		nextScreen.Update(0);
		this.screen = nextScreen;
	}

	@Override
	public Screen getCurrentScreen() {
		return screen;
	}

	@Override
	public Screen getStartScreen() {
		return new GameScreen(this, settings);
	}

	@Override
	public TouchHandler getTouch() {
		return touch;
	}
	
	@Override
	public KeyboardHandler getKey() {
		return key;
	}

	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * With the drawer open, the press only closes the drawer, on the UI thread, and clears held
	 * keys, returning false. Otherwise it exits when the caller passes exit, or shows the warning
	 * toast, and returns true.
	 */
	@Override
	public boolean backPressed(boolean exit) {
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			runOnUiThread(new Runnable() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					mDrawerLayout.closeDrawer(Gravity.LEFT);
					getKey().clear();					
				}
			});
			return false;
		} 	
		else {
			if(exit)
				Exit();
			else
				toast.show();
			return true;
		}
	}
	public void screenshot(boolean share) {
		this.share = share;
		// Without storage permission, checkPermission shows an explanation and returns false. The
		// call is then repeated from onRequestPermissionsResult with the remembered share flag.
		if(checkPermission(1)) {
			String path = render.Screenshot();
			if(path != null) {
				// Render.Screenshot returns the saved file's path, or null on failure. The media
				// scan broadcast makes the file visible to gallery apps.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = new File(path);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
				if(share) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					Uri screenshotUri = Uri.parse("file://" + path);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Magic Art");
					String share_text = getResources().getString(R.string.share_text);
					shareIntent.putExtra(Intent.EXTRA_TEXT, share_text + " https://play.google.com/store/apps/details?id=com.lorledex.magicart_free #MagicArtAndroid");
					shareIntent.putExtra(Intent.EXTRA_TITLE, "Magic Art #MagicArtAndroid");
					shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
					shareIntent.setType("image/*");
				    startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));
				}
				else {
					// A plain save confirms with a snackbar whose action builds the same share
					// intent as the share path above.
					Snackbar make = Snackbar.make(findViewById(R.id.coordinator), getString(R.string.img_save_ok), Snackbar.LENGTH_SHORT);
					make.setAction(getString(R.string.share_label), new OnClickListener() {
						
						@Override
						public void onClick(View v) {					
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							Uri screenshotUri = Uri.parse("file://" + path);
							shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Magic Art");
							String share_text = getResources().getString(R.string.share_text);
							shareIntent.putExtra(Intent.EXTRA_TEXT, share_text + " https://play.google.com/store/apps/details?id=com.lorledex.magicart_free #MagicArtAndroid");
							shareIntent.putExtra(Intent.EXTRA_TITLE, "Magic Art #MagicArtAndroid");
							shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
							shareIntent.setType("image/*");
						    startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)));						
						}
					});
					make.show();
				}
			}
			else {
				Toast.makeText(this, getResources().getString(R.string.img_save_error),
						Toast.LENGTH_LONG).show();
			}
		}
		
	}
	@Override
	public int getWidth() {
		return Width;
	}
	@Override
	public int getHeight() {
		return Height;
	}
	@Override
	public void showMenu() {
		// Posted to the UI thread, so the engine can call this from whatever thread it runs on.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				openOptionsMenu();						
			}
		});			
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initializeVisualizer() {
		if(sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
			if(settings.Visualizer && (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
				try {
					mVisualizer = new Visualizer(0);
					mVisualizer.setEnabled(false);
					mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
					mVisualizer.setDataCaptureListener(
						new Visualizer.OnDataCaptureListener() {
							public void onWaveFormDataCapture(Visualizer visualizer,
									byte[] bytes, int samplingRate) {
							}
				 
							public void onFftDataCapture(Visualizer visualizer,
									byte[] bytes, int samplingRate) {
								
								screen.updateVisualizer(bytes);
							}
						}, Visualizer.getMaxCaptureRate() / 2, false, true);
							mVisualizer.setEnabled(true);
				} catch (Exception e) {
					Toast.makeText(getContext(), "Can't initialize Visualizer", Toast.LENGTH_SHORT).show();
					releaseVisualizer();
				}
				
			} else {
				releaseVisualizer();
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void releaseVisualizer() {
		if((sdkVersion >= Build.VERSION_CODES.GINGERBREAD) && mVisualizer != null) {
			
			mVisualizer.release();
			mVisualizer = null;
		}
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)

	public void showPopup(View v) {
		// Above API 14, the popup pauses the game while shown and resumes on dismiss. Between API
		// 12 and 14, it is shown without pausing. Older devices fall back to the options menu. The
		// popup is built once and reused.
		if(sdkVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {		
			if (popup == null) {
				popup = new PopupMenu(this, v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
				popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

					@Override
					public void onDismiss(PopupMenu menu) {
						screen.Pause(false);
					}
				});
			}
			popup.show();
			screen.Pause(true);
		}
		else if(sdkVersion > Build.VERSION_CODES.HONEYCOMB) {		
			if (popup == null) {
				popup = new PopupMenu(this, v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.menu, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
			}
			popup.show();
		} else {		
			openOptionsMenu();
		}
		

	}

	/**
	 * Each step is first reported to the screen. Steps 1, 3, 5 and 7 play tutorial text and move
	 * on by themselves when it ends. They also set animCanceled so the previous step's hand stops
	 * looping. Steps 2, 4, 6 and 8 only animate hands, and 4, 6 and 8 animate both hands in
	 * opposite directions. These have no end listener here, so leaving them takes another
	 * setTutorial call, such as one from MESSAGE_TUTORIAL. Step 9 ends the tutorial, and any other
	 * value just plays text.
	 */
	private void setTutorial(int value) {	
		Tutorial = value;
		screen.sendEvent(GameScreen.EVENT_TUTORIAL_NEXT, Tutorial);
		switch(Tutorial) {
			case 1:
			case 3:
			case 5:
			case 7:
				if(tst == null) {
					tst = new TextSurfaceTutorial(getResources());
				}
				tst.play(ts, getResources(), Tutorial, new IEndListener() {
					
					@Override
					public void onAnimationEnd(ISurfaceAnimation animation) {	
						if(autoContinueTutorial) {						
							autoContinueTutorial = false;
						}
						setTutorial(Tutorial + 1);
					}
				});
				animCanceled = true;
				break;			
			case 4:
			case 6:
			case 8:
				ImageView iv2 = (ImageView)findViewById(R.id.image_tutorial_hand_out);
				startHandAnimation(iv2, -1);
				// the inner hand is animated as well
			case 2:		
				ImageView iv1 = (ImageView)findViewById(R.id.image_tutorial_hand_in);
				startHandAnimation(iv1, 1);
				break;
			case 9:
				if(tst == null) {
					tst = new TextSurfaceTutorial(getResources());
				}
				tst.play(ts, getResources(), Tutorial, new IEndListener() {
					
					@Override
					public void onAnimationEnd(ISurfaceAnimation animation) {
						makeSnackbar(R.string.tutorial_snack_again);
						ts.setVisibility(View.GONE);
					}
				});
				animCanceled = true;
				break;
			default:
				if(tst == null) {
					tst = new TextSurfaceTutorial(getResources());
				}
				tst.play(ts, getResources(), Tutorial, null);
				break;
		}
	}

	
	/**
	 * Slides the view in from one own width to the left, fading in, after startOffset. Five
	 * seconds after arriving it slides back out and becomes GONE. An optional listener gets the
	 * start of the entrance and the end of the exit.
	 */
	private void showMusicOnTooltip(final View v, int startOffset, final AnimationListener mListener) {
		AnimationSet animset = new AnimationSet(true);
		TranslateAnimation tranim = new TranslateAnimation(-1 * v.getWidth(), 0, 0, 0);
		tranim.setDuration(200);	
		animset.addAnimation(tranim);
		AlphaAnimation alanim = new AlphaAnimation(0.0f, 1.0f);
		alanim.setDuration(100);
		animset.addAnimation(alanim);
		animset.setStartOffset(startOffset);
		animset.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
				if(mListener != null) mListener.onAnimationStart(animation);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AnimationSet animseto = new AnimationSet(true);
				TranslateAnimation tranimo = new TranslateAnimation(0, -1 * v.getWidth(), 0, 0);
				tranimo.setDuration(200);	
				animseto.addAnimation(tranimo);
				AlphaAnimation alanimo = new AlphaAnimation(1.0f, 0.0f);
				alanimo.setDuration(100);
				animseto.addAnimation(alanimo);
				animseto.setStartOffset(5000);
				animseto.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {			
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.GONE);	
						if(mListener != null) mListener.onAnimationEnd(animation);
					}
				});
				v.startAnimation(animseto);
			}
		});
		v.startAnimation(animset);
		
	}
	/**
	 * The stored version defaults to the current one, so a fresh install never sees the changelog,
	 * and it is saved before the dialog shows, so each update shows it once. Any exception is
	 * swallowed and returns false, which lets onCreate schedule the welcome snackbar itself. The
	 * local SharedPreferences named settings hides the Settings field here.
	 */
	private boolean showChangelog() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;		
			SharedPreferences settings = getSharedPreferences("MagicArtSettings", Context.MODE_PRIVATE);
			int viewedChangelogVersion = settings.getInt("last_version", versionCode);
			if(viewedChangelogVersion < versionCode) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("last_version", versionCode);
				editor.commit();		
				Resources res = getResources();
					
				AlertDialog.Builder builder = new AlertDialog.Builder(this);					
				builder.setTitle(res.getString(R.string.changelog_title));	
				builder.setMessage(res.getString(R.string.changelog));
				builder.setCancelable(true);					
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {												
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();								
					}
				});		
					
				AlertDialog dialog = builder.create();		
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						View v = findViewById(R.id.include_tutorial2);
					// The changelog's dismiss takes over the welcome snackbar that onCreate skips
					// when this dialog is shown.
					v.postDelayed(new Runnable() {
						
						@Override
						public void run() {			
							if(AppRater.getLaunchCount(MainActivity.this) == 1) {
								makeSnackbar(R.string.tutorial_snack_first_time);
							}
							else {
								makeSnackbar(R.string.tutorial_snack_welcome_back);

							}
						}
					}, 4000);
				
					}
				});
				dialog.show();
				return true;
			}	
		} catch (Exception ex) {
		}
		return false;
	}

	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void sendMessage(int type, int message) {	
		switch(type) {
		case MESSAGE_FASTSETTINGS:				
			// Quick tools: 0 saves a screenshot, 1 toggles Eternity for both renderer and screen,
			// 2 picks an explosion type and 3 picks a colour. Other values, such as -1 from a drag
			// past the fan, do nothing.
			switch(message) {
			case 0:
				screenshot(false);
				break;
			case 1:
				
				settings.Eternity = !settings.Eternity;			
				render.updateSettings(settings);
		         screen.settingsUpdated(settings);
				break;	
			case 2:		
				Resources res = getResources();				
				LinearLayout ll = new LinearLayout(this);
				ll.setGravity(Gravity.CENTER);
				Spinner sp = new Spinner(this);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, res.getStringArray(R.array.explosion_types));
				sp.setAdapter(adapter);
				sp.setSelection(settings.ExplosionType);
				// Each spinner pick applies at once, so OK only closes the dialog.
				sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						settings.ExplosionType = pos;					
						screen.settingsUpdated(settings);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
					
				});
				ll.addView(sp);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);					
				builder.setTitle(getResources().getString(R.string.explosion_type));	
				builder.setView(ll);
				builder.setCancelable(true);					
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {												
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();								
					}
				});
				// The dismiss listener needs API 17, and reapplies the fullscreen flags once the
				// dialog is gone.
				if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							setWindowFlags();
						}
					});		
				}
				AlertDialog dialog = builder.create();
				dialog.getWindow().setGravity(Gravity.TOP);
				dialog.getWindow().getAttributes().windowAnimations = R.style.MainDialogAnimation;	
				dialog.show();
				break;
			case 3:
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = li.inflate(R.layout.color_picker, null);
				
				AlertDialog.Builder d = new AlertDialog.Builder(this);
				d.setTitle(R.string.pick_a_color);
				d.setView(v);
				final ColorPicker picker = (ColorPicker)v.findViewById(R.id.picker);
				SVBar svBar = (SVBar)v.findViewById(R.id.svbar);
				OpacityBar opacityBar = (OpacityBar)v.findViewById(R.id.opacitybar);
				picker.addSVBar(svBar);
				picker.addOpacityBar(opacityBar);
				// The old centre colour shows the current setting for comparison. Cancel leaves
				// settings unchanged, while OK or a tap on the centre commits the picked colour.
				picker.setOldCenterColor(settings.Color);
				picker.setColor(settings.Color);
				// Back-cancelling is allowed only from API 17, where the dismiss listener can
				// restore window flags. Below that, leaving the dialog requires a button.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					d.setCancelable(false);
				}
				else {
					d.setOnDismissListener(new DialogInterface.OnDismissListener() {							
						@Override
						public void onDismiss(DialogInterface dialog) {
							setWindowFlags();
						}
					});		
				}
				d.setCancelable(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
				d.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();					
					}
				});
				d.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						settings.Color = picker.getColor();
						screen.settingsUpdated(settings);							
						dialog.dismiss();
						setWindowFlags();
					}
				});
				final AlertDialog ad = d.create();
				ad.getWindow().getAttributes().windowAnimations = R.style.MainDialogAnimation;	
				ad.getWindow().setGravity(Gravity.TOP);
				picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
		            @Override
		            public void onColorChanged(int color) {}

					public void onCenterClicked(int color) {
						settings.Color = color;						
						screen.settingsUpdated(settings);							
						ad.dismiss();
						setWindowFlags();
					}

		        });
				ad.show();
				break;
			}			
			break;
		case MESSAGE_TUTORIAL:			
			// Posted to the UI thread, because setTutorial starts view animations.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setTutorial(message);		
				}
			});
			break;
		case MESSAGE_SAVE:		
			saveList = screen.getParticleList();
			break;
		}	
	}

	public void startMediaPlayer() {
		try {	
			// Reads every track name from the expansion zip. A name whose text, minus its last
			// four characters, is in DisabledMusic is skipped, so "song.ogg" is skipped when
			// "song" is listed. Any exception is printed and leaves no player.
			ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
			                getApplicationContext(), 1060402, 0);	
			 ZipResourceFile.ZipEntryRO[] allEntries = expansionFile.getAllEntries();				
			if(allEntries.length > 0) {
				_musicList = new ArrayList<String>(allEntries.length);
				for(int i=0; i < allEntries.length; i++) {
					ZipResourceFile.ZipEntryRO file = allEntries[i];
					String fileName = file.mFileName;
					if(!settings.DisabledMusic.contains(fileName.substring(0, fileName.length() - 4)))
					_musicList.add(fileName);
				}
			}
			if(_musicList.size() > 0) {				
				Collections.shuffle(_musicList);	
				// After recreation, the saved track goes to the front of the shuffled queue, and
				// its first later duplicate is removed. For example, [b, a, c] with a saved
				// becomes [a, b, a, c] and then [a, b, c].
				if(_currentMusicFileName != null) {
					_musicList.add(0, _currentMusicFileName);
					for(int i=1; i < _musicList.size(); i++) {
						if(_musicList.get(i).equals(_currentMusicFileName)) {
							_musicList.remove(i);
							break;
						}
					}
				}
				mediaPlayer = new MediaPlayer();   
			   playMusic(expansionFile);
			}
		    
		 }
		catch (Exception e) {
			e.printStackTrace();
			releaseMediaPlayer();
		}
		
	     
	}	
	/**
	 * Shared by every track. A saved position above 0 means playback is resuming after recreation,
	 * so it seeks there and clears the position so later tracks start from 0. Otherwise it shows
	 * the track title, which is the file name minus its last four characters. On a first start,
	 * the music-on hint appears at 2 s and the title at 2.5 s, and otherwise the title appears at
	 * 1 s. The VU meter runs while the title shows.
	 */
	MediaPlayer.OnPreparedListener prepareListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
	        mp.start();	       
			if(musicPosition > 0) {				
				mp.seekTo(musicPosition);
				musicPosition = 0;
			}
			else {		
				int delay = 1000;
				if(firstCreated) {
					showMusicOnTooltip(findViewById(R.id.ll_main_music), 2000, null);
					delay = 2500;
				}
				
				if(settings.MusicTooltip) {
					((TextView)findViewById(R.id.music_title)).setText(_currentMusicFileName.substring(0, _currentMusicFileName.length() - 4));	
					showMusicOnTooltip(findViewById(R.id.layout_music_title), delay, new AnimationListener() {						
						@Override
						public void onAnimationStart(Animation animation) {
							((VuMeterView)findViewById(R.id.vumeter)).resume(true);
						}					
						@Override
						public void onAnimationRepeat(Animation animation) {
						}						
						@Override
						public void onAnimationEnd(Animation animation) {
							((VuMeterView)findViewById(R.id.vumeter)).stop(false);
							
						}
					});
				}
			}
			
		}
	};
	/**
	 * Plays tracks from the front of the queue, and each completion calls this again. An empty
	 * queue clears the current name, then releases and restarts the player, which rebuilds and
	 * reshuffles the list, so playback loops without end. MediaPlayer lets the caller close the
	 * descriptor once setDataSource returns. prepareAsync hands off to prepareListener.
	 */
	private void playMusic(final ZipResourceFile expansionFile) throws IOException {
		if(_musicList.size() <= 0) {
			_currentMusicFileName = null;
			releaseMediaPlayer();
			startMediaPlayer();
		}
		else {
			_currentMusicFileName = _musicList.remove(0);
			AssetFileDescriptor fd = expansionFile.getAssetFileDescriptor(_currentMusicFileName);		
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnPreparedListener(prepareListener);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						playMusic(expansionFile);
					} catch (IOException e) {
						e.printStackTrace();
						releaseMediaPlayer();
					}
					
				}		
			});
			mediaPlayer.prepareAsync();
		}
	}

	private void releaseMediaPlayer() {
    	// The field is cleared after release, so onResume knows to build a new player.
    	if (mediaPlayer != null) {  
    		try {
	    	    mediaPlayer.release();
	    	    mediaPlayer = null;
    		} catch(Exception e) {
    			e.printStackTrace();
    		}            
    	}
	}
	public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	/**
	 * Passes the live screen across a configuration change, and onCreate picks it up through
	 * getLastNonConfigurationInstance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return screen;
	}
	/**
	 * Runs after onCreate and repeats its Bundle reads. The tutorial step is only restored here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Tutorial = savedInstanceState.getInt(KEY_TUTORIAL);
		firstCreated = savedInstanceState.getBoolean(KEY_FIRST_CREATED);
		musicPosition = savedInstanceState.getInt(KEY_MUSIC_POSITION, 0);
		_currentMusicFileName = savedInstanceState.getString(KEY_MUSIC_FILENAME, null);
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {				//Saving instance state	
		outState.putInt(KEY_TUTORIAL, Tutorial);
		// Always false, so any recreation from this Bundle counts as not first-created. The track
		// and position are saved only while a player exists.
		outState.putBoolean(KEY_FIRST_CREATED, false);
		if(mediaPlayer != null) {
			outState.putInt(KEY_MUSIC_POSITION, mediaPlayer.getCurrentPosition());	 
			outState.putString(KEY_MUSIC_FILENAME, _currentMusicFileName);
		}
		super.onSaveInstanceState(outState);
	}
	@SuppressLint("WrongConstant") @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private void startGallery() {
		Intent intent;
    	if(sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
        intent = new Intent(Intent.ACTION_MAIN);
     	intent.addCategory(Intent.CATEGORY_APP_GALLERY);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_HISTORY);
	}
       else if(sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent = new Intent(Intent.ACTION_MAIN);
         	intent.addCategory(Intent.CATEGORY_APP_GALLERY);
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_HISTORY);
    	}
    	else
    	{
    	intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_HISTORY);
    	}
    	try {
    	startActivity(intent);
    	}
    	catch(ActivityNotFoundException e) {
    	Toast.makeText(this, R.string.toast_no_gallery, Toast.LENGTH_SHORT).show();
    	}
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public int getOrientation() {	
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = 0;
		if(sdkVersion < Build.VERSION_CODES.FROYO) {
			switch(display.getOrientation()) {
			case 1:
				orientation = 0;
				break;
			case 2:
				orientation = 2;
				break;			
			case 3:
				orientation = 1;
				break;			
			case 4:
				orientation = 3;
				break;
			}
		}
		else {
			orientation = display.getRotation();
		}
		return orientation;
	}
	/**
	 * Switches on item id rather than position, because the header view shifts every entry's
	 * position by one. The constants are the adapter's item ids.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		public static final int MENU_REMEMBER = 0;
		public static final int MENU_RESTORE = 1;
		public static final int MENU_CLEAR = 2;
		public static final int MENU_SAVE = 3;
		public static final int MENU_SHARE = 4;
		public static final int MENU_GALLERY = 5;
		public static final int MENU_SETTINGS = 6;
		public static final int MENU_EXIT = 7;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			switch((int)itemId) {
			case MENU_REMEMBER:
				sendMessage(MESSAGE_SAVE, 0);
				break;
			case MENU_RESTORE:
				if(saveList != null) {
					screen.sendEvent(GameScreen.EVENT_CLEAR);					
					screen.setParticleList(saveList);
					saveList = screen.getParticleList();
				}
				break;
			case MENU_CLEAR:
				updateBackground();	
				screen.sendEvent(GameScreen.EVENT_CLEAR);		
				break;
			case MENU_SETTINGS:
				Intent i = new Intent(MainActivity.this, SettingsTabsActivity.class);
				i.putExtra("key_settings", settings);
				startActivityForResult(i, REQUEST_SETTINGS);
				break;
			case MENU_SHARE:
				screenshot(true);
				break;
			case MENU_SAVE:
				screenshot(false);		
				break;
			case MENU_GALLERY:
				startGallery();
				break;
			case MENU_EXIT:
				Exit();
				break;
			}
			// Every click, including one on a hidden or unmatched entry, marks the row checked and
			// closes the drawer.
			selectItem(position);
		}

	}

	private void selectItem(int position) {
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}
	/**
	 * Code 1 asks for storage write access and code 2 for the microphone. Other codes return true
	 * at once. If the permission is missing, the game pauses and an explanation is shown. Continue
	 * requests the permission with the same code, while Cancel resumes the game. Returns false
	 * whenever it had to ask.
	 */
	private boolean checkPermission(int permissionRequest) {
		String permission = null;
		boolean result = true;
		int messageId = -1;
		switch(permissionRequest) {
		case 1:
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			messageId = R.string.permission_storage_write;
			break;
			
		case 2:
			permission = Manifest.permission.RECORD_AUDIO;
			messageId = R.string.permission_microphone;
			break;
		}
		if(messageId != -1 && ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
			screen.Pause(true);
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setMessage(messageId);
			alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					screen.Pause(false);
					dialog.dismiss();					
				}
			});
			final String s = permission;
			alert.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(MainActivity.this, new String[]{s}, permissionRequest);
				}
				
			});
			alert.create().show();
			result = false;
		}
		return result;
		
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	        int[] grantResults) {

	    // Only code 1 is retried, by repeating the screenshot with the remembered share flag. The
	    // game is resumed for every code, undoing the pause from checkPermission.
	    switch (requestCode) {
	    case 1:
		    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				screenshot(share);
		    }

	    	break;
	    }
	    screen.Pause(false);
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Hand paths are fractions of the parent: step 2 sweeps from -0.4 to 0.4 across, and direction
	 * -1 mirrors steps 4, 6 and 8. In step 8, CycleInterpolator(0.5) makes the horizontal move go
	 * out to 0.4 in portrait or 0.2 in landscape and back, while the hand moves vertically from
	 * -0.1 to 0.4. Every path fades in over 300 ms and out between 3900 and 4200 ms. It restarts
	 * on end until animCanceled is set.
	 */
	private void startHandAnimation(final ImageView iv1, final int direction) {
		final AnimationSet s = new AnimationSet(false);
		switch(Tutorial) {
			case 2:
				TranslateAnimation trX = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.4f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.4f,
					    TranslateAnimation.RELATIVE_TO_SELF, 1f,
					    TranslateAnimation.RELATIVE_TO_SELF, 1f);
				trX.setDuration(4000);		
				trX.setInterpolator(new AccelerateDecelerateInterpolator());
				s.addAnimation(trX);
				break;
			case 4:
				trX = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.05f * direction,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.4f * direction,
					    TranslateAnimation.RELATIVE_TO_PARENT, -0.05f * direction,
					    TranslateAnimation.RELATIVE_TO_PARENT, -0.2f * direction);
				trX.setDuration(4000);
				trX.setInterpolator(new DecelerateInterpolator());
				s.addAnimation(trX);
				break;
			case 6:
				trX = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.4f * direction,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.05f * direction,
					    TranslateAnimation.RELATIVE_TO_PARENT, -0.2f * direction,
					    TranslateAnimation.RELATIVE_TO_PARENT, -0.05f * direction);
				trX.setDuration(4000);
				trX.setInterpolator(new DecelerateInterpolator());
				s.addAnimation(trX);
				break;
			case 8:
				trX = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
						0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT,
						(Height > Width ? 0.4f : 0.2f) * direction,
						TranslateAnimation.RELATIVE_TO_PARENT,
						0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
				trX.setDuration(4000);
				trX.setStartOffset(100);
				CycleInterpolator ci = new CycleInterpolator(0.5f);
				trX.setInterpolator(ci);
				TranslateAnimation trY = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_PARENT,
						0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT,
						0.0f,
						TranslateAnimation.RELATIVE_TO_PARENT,
						-0.1f * direction,
						TranslateAnimation.RELATIVE_TO_PARENT,
						0.4f * direction);
				trY.setDuration(4000);
				trY.setStartOffset(100);	
				trY.setInterpolator(new AccelerateDecelerateInterpolator());
				s.addAnimation(trX);
				s.addAnimation(trY);
				break;
			default:
				// Steps without a hand path return before animCanceled is reset, so a loop stopped
				// by a text step stays stopped.
				return;
		}		
		AlphaAnimation a1 = new AlphaAnimation (0.0f, 1.0f);
		a1.setDuration(300);
		a1.setInterpolator(new DecelerateInterpolator());
		AlphaAnimation a2 = new AlphaAnimation (1.0f, 0.0f);
		a2.setDuration(300);
		a2.setInterpolator(new AccelerateInterpolator());
		a2.setStartOffset(3900);
		s.addAnimation(a1);
		s.addAnimation(a2);
		s.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				iv1.setAlpha(1.0f);
				iv1.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				iv1.setAlpha(0.0f);
				iv1.setVisibility(View.INVISIBLE);
				if(!animCanceled) {
					iv1.startAnimation(animation);
				}
			}
		});
		animCanceled = false;
		iv1.startAnimation(s);
	}
	/**
	 * The snackbar's action restarts the tutorial from step 1, whichever message it shows.
	 */
	private void makeSnackbar(int messageID) {
		Snackbar make = Snackbar.make(findViewById(R.id.coordinator), getString(messageID), Snackbar.LENGTH_LONG);
		make.setAction(getString(R.string.tutorial_snack_button_text), new OnClickListener() {
			
			@Override
			public void onClick(View v) {					
				setTutorial(1);
			}
		});
		make.show();	
	}
}
