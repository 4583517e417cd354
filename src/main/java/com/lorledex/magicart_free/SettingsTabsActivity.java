/*
 * Runs a tabbed settings screen. onCreate takes a Settings object from the launching intent, or
 * loads the saved one, and uses it to set the window flags and the opening tab. A ViewPager,
 * filled by the inner adapter, builds one fragment per tab, and the fragments share that Settings
 * instance. Back and Up return the edited Settings to the caller, and onPause saves them. Menu
 * actions, crop results and permission grants change settings and then call loadView, which
 * rebuilds the adapter so each tab is created again from the new values.
 */
package com.lorledex.magicart_free;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.lorledex.magicart_free.settings.tabs.SettingsAboutFragment;
import com.lorledex.magicart_free.settings.tabs.SettingsCategoryFragment;
import com.lorledex.magicart_free.settings.tabs.SettingsExplosionFragment;
import com.lorledex.magicart_free.settings.tabs.SettingsMusicFragment;
import com.lorledex.magicart_free.settings.tabs.SettingsSimulationFragment;
import com.lorledex.magicart_free.settings.tabs.SettingsSpectrumFragment;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.Locale;

import me.velronia.circularbutton.lib.CircularButton;

public class SettingsTabsActivity extends AppCompatActivity {

    /**
     * Request codes matched in onRequestPermissionsResult to pick the action taken after a grant.
     */
    public static final int MY_PERMISSIONS_REQUEST_RECORD_STORAGE = 0x01;
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 0x02;

    private ViewPager pager;
    private SettingsPagerAdapter adapter;
    private Settings settings;
    /**
     * Holds one drawable per entry of array_settings_icons, indexed by tab position in
     * getPageTitle, so it needs at least as many entries as the active titles array.
     */
    private Drawable[] tabIcons;


    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; drawableCallback uses it to run drawable animation frames.
     */
    private final Handler handler = new Handler();
    private Drawable oldBackground = null;
    /**
     * Used only below JELLY_BEAN_MR1: changeActionBar attaches it to the new background instead of
     * setting it directly, and each invalidation sets the drawable on the action bar again so
     * transition frames show.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void invalidateDrawable(Drawable who) {
            getSupportActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_tabs);

        setupActionBar();
        changeActionBar();

        pager = (ViewPager) findViewById(R.id.pager);
        // Converts 4dp to pixels, truncated by the cast; at density 2.0 this gives 8 px between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Settings passed as the "key_settings" extra take priority; stored settings are loaded
        // only when no such extra is present. This must run before setWindowFlags and loadView,
        // which both read settings.
        Intent intent = getIntent();
        if (intent != null)
            settings = intent.getParcelableExtra("key_settings");

        if (settings == null) {
            settings = new Settings();
            settings.load(getApplicationContext());
        }
        setWindowFlags();

        // Opens on the stored default category; onBackPressed and Up update that value when
        // SettingsLastClosed is set.
        loadView(settings.SettingsDefaultCategory);


        TypedArray images = getResources().obtainTypedArray(R.array.array_settings_icons);
        tabIcons = new Drawable[images.length()];

        for (int i = 0; i < tabIcons.length; i++) {
            // getResourceId returns -1 for an entry that is not a resource reference.
            tabIcons[i] = getResources().getDrawable(images.getResourceId(i, -1));
        }
        images.recycle();

        // The round button opens BannerActivity on top of this screen.
        CircularButton adButton = (CircularButton) findViewById(R.id.button_ad);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent adIntent = new Intent(SettingsTabsActivity.this, BannerActivity.class);
                startActivity(adIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Saving before super means the changes persist whenever the screen leaves the foreground,
        // including when the crop or banner activity covers it.
        settings.save(getApplicationContext());
        super.onPause();
    }


    /**
     * Building a fresh adapter drops the old fragments, so each tab is recreated from the current
     * settings and the titles are chosen again from Science. ViewPager clamps a tab index that is
     * beyond the new count.
     */
    private void loadView(int tab) {
        adapter = new SettingsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        pager.setCurrentItem(tab);
    }

    /**
     * Wraps the actionback drawable in a LayerDrawable. With no previous background it is shown at
     * once; otherwise a TransitionDrawable crossfades from oldBackground to it over 200 ms.
     * oldBackground keeps the new layers so the next call fades from them.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void changeActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Drawable background = getResources().getDrawable(R.drawable.actionback);
            LayerDrawable layers = new LayerDrawable(new Drawable[]{background});
            if (oldBackground == null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    layers.setCallback(drawableCallback);
                else
                    getSupportActionBar().setBackgroundDrawable(layers);
            } else {
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{oldBackground, layers});
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    transitionDrawable.setCallback(drawableCallback);
                else
                    getSupportActionBar().setBackgroundDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
            }
            oldBackground = layers;
            // Turning the title off and back on makes the action bar refresh with the new
            // background.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }


    /**
     * Shows the Up arrow, which onOptionsItemSelected handles as android.R.id.home.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar ab = getSupportActionBar();
            if (ab != null)
                ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Remembers the open tab as the default category only when SettingsLastClosed is set, so
        // the next onCreate reopens it.
        if (settings.SettingsLastClosed) {
            settings.SettingsDefaultCategory = pager.getCurrentItem();
        }

        Intent returnIntent = new Intent();
        // The caller gets the edited Settings back as the "result" Parcelable extra; setResult has
        // to come before finish for the result to be delivered.
        returnIntent.putExtra("result", settings);
        setResult(RESULT_OK, returnIntent);
        finish();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled items; the default branch returns false so the framework keeps
        // dispatching the item.
        boolean result = true;
        switch (item.getItemId()) {
            // Up does the same as onBackPressed: it records the tab, returns the settings and
            // finishes.
            case android.R.id.home:
                if (settings.SettingsLastClosed) {
                    settings.SettingsDefaultCategory = pager.getCurrentItem();
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", settings);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.abitem_default:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.reset_to_default_dialog_caption);
                builder.setMessage(R.string.reset_to_default_dialog_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.reset_to_default, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Resets the settings and saves them right away, then rebuilds the tabs on
                        // the same page so the fields show default values.
                        settings.reset();
                        settings.save(getApplicationContext());

                        loadView(pager.getCurrentItem());

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.abitem_science:
                // Flipping Science changes which title array the new adapter loads, so the tab
                // count can change. The flag is saved at the next onPause.
                settings.Science = !settings.Science;
                loadView(pager.getCurrentItem());
                break;
            default:
                result = false;
        }

        return result;
    }

    /**
     * An inner class, so it reads the activity's settings, tabIcons and pager. Titles are chosen
     * once in the constructor, which is why a change to Science needs a new adapter.
     */
    public class SettingsPagerAdapter extends FragmentStatePagerAdapter {
        private String[] titles;

        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);

            if (settings.Science)
                titles = getResources().getStringArray(R.array.settings_tabs_titles);
            else
                titles = getResources().getStringArray(R.array.settings_tabs_titles_s);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The first of the two leading spaces is covered by the icon span at 0..1, and the
            // second stays as a gap; "music" becomes "  MUSIC" with the icon at index 0. Locale.US
            // keeps the upper-casing the same on every device locale.
            SpannableStringBuilder sb = new SpannableStringBuilder("  " + titles[position].toUpperCase(Locale.US)); // space added before text for caption-icon
            // An ImageSpan draws its drawable inside the drawable's bounds, so they are set to its
            // intrinsic size before wrapping.
            tabIcons[position].setBounds(0, 0, tabIcons[position].getIntrinsicWidth(), tabIcons[position].getIntrinsicHeight());
            ImageSpan span = new ImageSpan(tabIcons[position], ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return sb;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 get fragments that share the same Settings instance that back and
            // Up return. Position 5 and any higher position get the About fragment, which receives
            // no settings.
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = SettingsCategoryFragment.newInstance(pager, settings);
                    break;
                case 1:
                    fragment = SettingsSpectrumFragment.newInstance(pager, settings);
                    break;
                case 2:
                    fragment = SettingsExplosionFragment.newInstance(pager, settings);
                    break;
                case 3:
                    fragment = SettingsSimulationFragment.newInstance(pager, settings);
                    break;
                case 4:
                    fragment = SettingsMusicFragment.newInstance(pager, settings);
                    break;
                case 5:
                    fragment = SettingsAboutFragment.newInstance(pager);
                    break;
                default:
                    fragment = SettingsAboutFragment.newInstance(pager);
                    break;
            }

            return fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A successful pick starts cropping. A crop result is passed on whatever its result code,
        // because handleCrop checks that code itself.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }

        super.onActivityResult(requestCode, resultCode, result);
    }

    /**
     * Writes the crop to a single "cropped" file in the cache directory, replacing any earlier
     * crop. The aspect ratio matches the screen, so 1080×1920 gives a portrait crop.
     */
    private void beginCrop(Uri source) {
        int[] screenSize = getScreenSize();
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        new Crop(source).output(outputUri).withAspect(screenSize[0], screenSize[1]).start(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int[] getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return new int[]{size.x, size.y};
        } else {
            return new int[]{display.getWidth(), display.getHeight()};
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri imageUri = Crop.getOutput(result);
            // Stores the cropped image's URI string as the background, then rebuilds the tabs so
            // they show it.
            settings.Background = imageUri.toString();
            loadView(pager.getCurrentItem());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setWindowFlags() {
        int api = Build.VERSION.SDK_INT;

        if (api >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        if (settings.Fullscreen) {
            if (api >= Build.VERSION_CODES.KITKAT)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_STORAGE:
                // grantResults is empty when the request was interrupted, so its length is checked
                // before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // OK, we should update resources
                    Intent downloaderIntent = new Intent(this, ExpansionDownloaderActivity.class);
                    startActivity(downloaderIntent);
                }
                break;
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Turns the visualizer on only after audio permission is granted, then
                    // rebuilds the tabs to show the change.
                    settings.Visualizer = true;
                    loadView(pager.getCurrentItem());
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
