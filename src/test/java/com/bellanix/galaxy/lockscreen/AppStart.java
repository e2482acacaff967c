/*
 * Launches the activity the manifest names for launching, as the home screen would, with a server
 * over PromoServer.FILES running. It then prints the app name, each top-level preference with its
 * checkbox state and summary, and every activity and service the start opened. It asserts nothing.
 */
package com.bellanix.galaxy.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promo.PromoServer;

/**
 * The README's start: launches the app in Robolectric as the home screen would and prints what
 * the settings screen shows and what the start opened. It asserts nothing; surefire leaves it out
 * of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = PromoServer.start(PromoServer.FILES);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest, so this follows whatever activity it names;
        // that class must be an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast assumes the launcher is a PreferenceActivity.
        PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs posted main-thread work so that the screen and the started intents are complete
        // before printing.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + app.getString(R.string.app_name) + ": " + launcher.getSimpleName());
        PreferenceScreen preferences = screen.getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            // Checkboxes print [x] or [ ]; other preferences print no state.
            String state = preference instanceof CheckBoxPreference ? (((CheckBoxPreference) preference).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + preference.getTitle() + state + (preference.getSummary() == null ? "" : " - " + preference.getSummary()));
        }
        // Each call removes the intent it returns, so the loop drains the queue and ends on null.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("opened activity: " + started.getComponent().getClassName());
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started service: " + started.getComponent().getClassName());
        }
        server.stop(0);
    }
}
