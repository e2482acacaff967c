/*
 * Routes a home press. It reads the launcher package saved under "launcher" and opens
 * HomeConfigurationMain when nothing is saved or the saved value is this app. Otherwise it sends a
 * home intent restricted to the saved package. Either way, it then broadcasts a
 * close-system-dialogs request and finishes.
 */
package com.bellanix.galaxy.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bellanix.galaxy.lockscreen.home.HomeConfigurationMain;

public class HomeStartLockScreen extends Activity {
	private static final String PREFS_NAME = "defaultLauncher";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("HomeStartLockScreen", "a");
		String launcher = getValue(getApplicationContext(),"launcher","defaultValue");
		Log.d("launcher",launcher);
		// "defaultValue" is what getValue returns for an unset key, and both comparisons ignore
		// case.
		if(launcher.equalsIgnoreCase("defaultValue")||launcher.equalsIgnoreCase(getPackageName()))
	    {
			startActivity(new Intent(getApplicationContext(), HomeConfigurationMain.class));
			
	    }
	    else 
	    {
	    	Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// setPackage restricts resolution to the saved launcher, so the home intent cannot
			// resolve back to this app.
			homeIntent.setPackage(launcher);       
			Log.e("launcher", launcher);
			startActivity(homeIntent);
	    }
	    Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);             
	    sendBroadcast(i);
		finish();
	}
	
	String getValue(Context context,String key, String defValue) {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getString(key, defValue);
    }
}
