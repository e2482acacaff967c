package com.bellanix.galaxy.lockscreen.home;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Resets the chosen home: a mock home is enabled for a moment, so the system drops the stored
 * choice and asks again which home to use.
 */
public class HomeManager {
	private PackageManager pm;
	private ComponentName mockHome;

	public HomeManager(PackageManager mPM, ActivityManager mAM) {
		pm = mPM;
	}

	/**
	 * Clears this app's stored home choice and enables the mock home, which makes a stored choice
	 * of another home no longer hold.
	 */
	public void removeDefaultHome(Context context, Class<?> mock) {
		// Only the preferred activities of this app's package are cleared.
		pm.clearPackagePreferredActivities(context.getPackageName());
		mockHome = new ComponentName(context, mock);
		pm.setComponentEnabledSetting(mockHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * Opens the home chooser, then disables the mock home again.
	 */
	public void switchHome(Context context) {
		// mockHome is set only by removeDefaultHome, so that has to run first.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK lets the context be something other than an activity.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(homeIntent);
		// The mock home is disabled only after the chooser has been started, so the stored choice
		// is dropped first.
		pm.setComponentEnabledSetting(mockHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
