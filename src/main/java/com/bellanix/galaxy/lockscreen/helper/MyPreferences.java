/*
 * Wraps the app's default SharedPreferences. Every call fetches the preferences again through the
 * stored context, so separate instances share the same keys and hold no cached values.
 * savePreference picks a typed put from the value's runtime type and commits at once. The loaders
 * return fixed defaults: "" for strings, 0 for long and int, and the caller's default for
 * booleans.
 */
package com.bellanix.galaxy.lockscreen.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Read and save {@link java.lang.String}, {@link java.lang.Long}, {@link java.lang.Integer} and {@link java.lang.Boolean} entries.
 */
public class MyPreferences {
    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;
    private static final String TAG = "MY_PREFERENCES";
    private Context context;

    public MyPreferences(Context ctx) {
        this.context = ctx;
    }
  
    /**
     * Example: an Integer 5 goes through putInt; a Float, any other type or null matches no
     * branch, so nothing is written and the old value stays.
     */
    public void savePreference(String key, Object value){
        //get preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        //determine type of value
        if (value instanceof String) {
            editor.putString(key, (String) value);
            // commit writes synchronously; its success result is not checked.
            editor.commit();
        }
        else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
            editor.commit();
        }
        else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
            editor.commit();
        }
        else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
            editor.commit();
        }
    }

    /**
     * Like each loader here, throws ClassCastException if the key holds a value of another type.
     */
    public String loadPreferenceString(String key){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, "");
    }
    public Long loadPreferenceLong(String key){
    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	return preferences.getLong(key, 0);
    }
    public Integer loadPreferenceInteger(String key){
    	preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	return preferences.getInt(key, 0);
    }
    /**
     * defValue is unboxed for getBoolean, so passing null throws NullPointerException.
     */
    public Boolean loadPreferenceBoolean(String key, Boolean defValue){
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defValue);
    }
}
