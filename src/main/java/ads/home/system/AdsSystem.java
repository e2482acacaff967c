/*
 * Each construction schedules the notification ad alarm with NOTIFICATION_HOURS, so building
 * another AdsSystem sets the alarm again. showInterstitial starts AdActivity from the given
 * activity, and dev_mode only decides whether steps are logged.
 */
package ads.home.system;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * The maker's own promotion: schedules the notification ad and opens the interstitial.
 */
public class AdsSystem {
	private static final int NOTIFICATION_HOURS = 24;
	private Activity activity;
	private boolean dev_mode;

	public AdsSystem(Activity activity, boolean dev_mode) {
		this.activity = activity;
		this.dev_mode = dev_mode;
		new NotificationAd().setAlarm(activity, NOTIFICATION_HOURS);
		log("notification alarm set");
	}

	public void showInterstitial() {
		activity.startActivity(new Intent(activity, AdActivity.class));
		log("interstitial opened");
	}

	private void log(String msg) {
		if (dev_mode) {
			Log.d("ADS_SYSTEM", msg);
		}
	}
}
