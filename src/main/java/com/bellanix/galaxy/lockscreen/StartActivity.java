/*
 * Builds the settings screen from the preference XML, wires each keyed preference to this
 * activity's click or change handler, and starts the lock screen service when the saved "run" flag
 * allows it. On the very first launch it stores the first built-in wallpaper and opens the
 * instruction screen before marking first_run. A gallery pick comes back through onActivityResult,
 * which turns the returned content URI into a file path through MediaStore and stores it under
 * "wallpaper_custom". The back key opens one of two follow-up screens, chosen by a flag in a
 * separate preferences file, then finishes.
 */
package com.bellanix.galaxy.lockscreen;

import ads.home.system.AdsSystem;
import ads.home.system.Exit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellanix.galaxy.lockscreen.helper.CustomDialog;
import com.bellanix.galaxy.lockscreen.helper.LockScreenService;
import com.bellanix.galaxy.lockscreen.helper.MyPreferences;
import com.bellanix.galaxy.lockscreen.home.HomeConfigurationMain;

/**
 * Main activity, extends PreferenceActivity because it contains only preference, nothing more.
 *
 */
public class StartActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Each preference field is filled in onCreate by looking up its key in R.xml.preference; a key
     * missing from that XML makes findPreference return null and the next listener call fails.
     */
    private CheckBoxPreference prefUse;
    private Preference prefGallery;
    private Preference prefWallpaperApp;
    private Preference prefOverrideHome;
    private Preference prefInstruction;
    private Preference otherLockers;
    private Intent intentServis;

    private String key;
    private Intent mIntent;
    private static final int PICK_IMG=1001;
    private PreferenceScreen prefScreen;
    private MyPreferences prefSave;
    private static final String PREF_LOCKSCREEN_USE="pref_lockscreen_use";
    private static final String PREF_GALLERY_CHOSSER="pref_gallery_choser";
    private static final String PREF_GALLERY_APP="pref_gallery_app";
    private static final String OVERRIDE_HOME="pref_override_home";
    private static final String FIRST_RUN="first_run";
    private static final String RUN="run";
    private static final String OTHER_LOCKERS="other_lock_screens";
    private static final String INSCRUCTION="pref_instruction";
    private final boolean dev_mode=true;

    private InterstitialAd interstitial;

    @SuppressWarnings( "deprecation" )
	protected void onCreate(Bundle savedInstanceState) {
        // Must run before addPreferencesFromResource adds content to the window, since Android
        // rejects window features requested after content exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        prefSave = new MyPreferences(getApplicationContext());
        // first_run defaults to false, so this branch runs until it is saved as true; the
        // wallpaper is stored before the instruction screen opens, so a default exists from the
        // first start.
        if(!(prefSave.loadPreferenceBoolean(FIRST_RUN,false))){
            CustomDialog.startWallpaper(getApplicationContext());
            startActivity(new Intent(this,Instruction.class));
            prefSave.savePreference(FIRST_RUN, true);
        }

        // Ads are requested before the preference screen is inflated.
        ads();

        addPreferencesFromResource(R.xml.preference);
        
        prefScreen = getPreferenceScreen();
        prefUse = (CheckBoxPreference)getPreferenceScreen().findPreference(PREF_LOCKSCREEN_USE);
        prefUse.setOnPreferenceChangeListener(this);
        prefGallery = getPreferenceScreen().findPreference(PREF_GALLERY_CHOSSER);
        prefGallery.setOnPreferenceClickListener(this);
        prefWallpaperApp = getPreferenceScreen().findPreference(PREF_GALLERY_APP);
        prefWallpaperApp.setOnPreferenceClickListener(this);
        prefOverrideHome = getPreferenceScreen().findPreference(OVERRIDE_HOME);
        prefOverrideHome.setOnPreferenceClickListener(this);
        prefInstruction = getPreferenceScreen().findPreference(INSCRUCTION);
        prefInstruction.setOnPreferenceClickListener(this);
        otherLockers = getPreferenceScreen().findPreference(OTHER_LOCKERS);
        otherLockers.setOnPreferenceClickListener(this);
        //start the lock screen service if it is enabled
        intentServis=new Intent(this, LockScreenService.class);
        // "run" defaults to true, so a fresh install starts the service until the checkbox turns
        // it off.
        if( prefSave.loadPreferenceBoolean(RUN, true) ) { startService(intentServis); } 

    }

/**
 * Asks AdsSystem for its interstitial, then loads a second one through adMob, which shows itself
 * once loaded.
 */
private void ads() {
        AdsSystem adSystem = new AdsSystem(StartActivity.this, false);
        adSystem.showInterstitial();
        adMob();
    }
    /**
     * Read from its own "MySharedData" file, not the default preferences that MyPreferences uses.
     */
    SharedPreferences sharedData;
    public static String filename = "MySharedData";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:           // back click
            {

                sharedData = this.getSharedPreferences(filename,
                        MODE_PRIVATE);
                // A missing "show" flag counts as true, so the Exit screen opens unless that flag
                // was saved as false.
                boolean show=sharedData.getBoolean("show",true);
                if(show){
                    Intent goRate = new Intent(getBaseContext(), Exit.class);
                    startActivity(goRate);
                }
                if(!show){
                    try{
                        // Loaded by name, so a missing class only prints a stack trace; the
                        // activity still finishes either way.
                        Class c = Class.forName("ads.home.system.OtherApps");
                        Intent i = new Intent(StartActivity.this,c);
                        startActivity(i);
                    }catch(ClassNotFoundException e){
                      e.printStackTrace();
                    }
                }


                    finish();
                consumed = true;    // give consumed value
                break;
            }
        }
        return consumed;
    }


    /**
     * The listener shows the interstitial as soon as it reports loaded; a failed load is only
     * logged.
     */
    private void adMob() {

        interstitial = new InterstitialAd(StartActivity.this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("admob", "ad failed");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.e("admob", "ad loaded");
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
                super.onAdLoaded();
            }
        });
    }



    /**
     * Returning false tells the framework not to apply the new value itself; setChecked applies it
     * instead, and the same state goes under "run", the flag that onCreate and the boot receiver
     * read.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        /**
         * If preference use clicked
         */
        if(preference.getKey().equals(PREF_LOCKSCREEN_USE)){
            prefUse.setChecked((Boolean)newValue);   // set check value if updated
            prefSave.savePreference(RUN,prefUse.isChecked()    );

            // Reads back the value just written, so the service follows the checkbox: unchecked
            // stops it, checked starts it.
            if (!prefSave.loadPreferenceBoolean(RUN, false)) { stopService(); }
            else { startService(intentServis); }

        }
        return false;
    }

    /**
     * Dispatches on the clicked preference's key and returns true, marking the click as handled
     * for every key, including keys with no branch here.
     */
    public boolean onPreferenceClick(Preference preference) {
        key=preference.getKey();
        /**
         * If preference gallery chooser selected
         */
        if(key.equals(PREF_GALLERY_CHOSSER)){


            // KitKat and later get a document URI from ACTION_OPEN_DOCUMENT; older versions get a
            // media URI from ACTION_GET_CONTENT. onActivityResult makes the same version split to
            // decode each kind.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                mIntent= new Intent(Intent.ACTION_OPEN_DOCUMENT);
                mIntent.setType("image/*");
                mIntent.addCategory(Intent.CATEGORY_OPENABLE);

            } else {
                mIntent= new Intent();
                mIntent.setType("image/*");
                mIntent.setAction(Intent.ACTION_GET_CONTENT);

            }
            // The picked image comes back through onActivityResult.
            startActivityForResult(Intent.createChooser(mIntent, "Select Picture"), PICK_IMG);
        }
        /**
         * If preference override home clicked
         */
        if(key.equals(OVERRIDE_HOME)){
            startActivity(new Intent(this, HomeConfigurationMain.class));
            }
        if(key.equals(OTHER_LOCKERS)){
            startActivity(new Intent(this, FullScreenInterstitial.class));
        }
        if(key.equals(INSCRUCTION)){
            startActivity(new Intent(this, Instruction.class));
        }

        return true;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled pick leaves the stored wallpaper unchanged.
        if(resultCode == RESULT_OK){
            Uri selectedImage = imageReturnedIntent.getData();

            String wallpaperPath;

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {

                // A KitKat document URI ends in "type:id"; for "image:42" the part after ':' is
                // "42", used as the media _ID. A segment without ':' is taken whole.
                String segment = selectedImage.getLastPathSegment();
                String id = segment.substring(segment.indexOf(':') + 1);
                final String[] imageColumns = {MediaStore.Images.Media.DATA };
                final String imageOrderBy = null;
                Uri uri = getUri();
                // Stays null when no media row matches the id, and nothing is stored.
                String selectedImagePath = null;
                // The "?" placeholder binds the id as an argument instead of splicing it into the
                // selection text; managedQuery leaves the cursor's lifecycle to the activity.
                Cursor imageCursor = managedQuery(uri, imageColumns,MediaStore.Images.Media._ID + "=?", new String[]{ id }, imageOrderBy);
                if (imageCursor.moveToFirst()) {
                    selectedImagePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }

                wallpaperPath=selectedImagePath;
            } else {
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // Older pickers return a media URI that can be queried directly for its DATA
                // column; a null cursor, no row or no such column leaves the path null.
                Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                String filePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0) filePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                wallpaperPath=filePath;
            }

            // Stored as a file path; CustomDialog clears this key when a built-in wallpaper is
            // chosen. Without a path the wallpaper chosen before stays.
            if (wallpaperPath != null) prefSave.savePreference("wallpaper_custom", wallpaperPath);
        }
    }

    /**
     * Any storage state other than mounted, for example read-only or removed, falls back to the
     * internal images table.
     */
    private Uri getUri() {
        String state = Environment.getExternalStorageState();
        if(!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Stops the same intent that onCreate and onPreferenceChange start.
     */
    private void stopService() { getApplicationContext().stopService(intentServis); }

    private void log(String msg){ Log.d("PREFERENCE", msg); }
}
