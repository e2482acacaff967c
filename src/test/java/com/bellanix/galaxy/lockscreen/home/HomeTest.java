/*
 * Tests the home-key override. A configuration screen, reached from settings, has two steps. Step
 * one clears this app's preferred home entry and opens the system home chooser. Step two lists the
 * installed launchers and stores the pick under "launcher" in the "defaultLauncher" preferences.
 * HomeStartLockScreen, which a HOME intent resolves to, reads that entry to decide where the home
 * key leads. Launchers are simulated by registering activities with a home intent filter on the
 * shadow PackageManager.
 */
package com.bellanix.galaxy.lockscreen.home;

import static com.bellanix.galaxy.lockscreen.Host.app;
import static com.bellanix.galaxy.lockscreen.Host.clickPreference;
import static com.bellanix.galaxy.lockscreen.Host.settings;
import static com.bellanix.galaxy.lockscreen.Host.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.bellanix.galaxy.lockscreen.HomeStartLockScreen;
import com.bellanix.galaxy.lockscreen.MockClass;
import com.bellanix.galaxy.lockscreen.R;
import com.bellanix.galaxy.lockscreen.StartActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final PackageManager pm = app().getPackageManager();

    /**
     * MAIN with the HOME and DEFAULT categories is the filter a launcher declares. The same filter
     * is used both to register simulated launchers and to record a preferred home.
     */
    private IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /**
     * Registers an activity named pkg + ".Home", for example "com.example.alpha.Home", with the
     * given label and the home filter, so it shows up as a launcher.
     */
    private ComponentName launcher(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".Home");
        shadowOf(pm).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        shadowOf(pm).addIntentFilterForActivity(component, homeFilter());
        return component;
    }

    /**
     * Opens the configuration screen the way a user would, from the "pref_override_home" entry,
     * and builds it from the intent that settings started.
     */
    private HomeConfigurationMain configuration() {
        StartActivity settings = settings();
        shadowOf(app()).clearNextStartedActivities();
        clickPreference(settings, "pref_override_home");
        Intent intent = startedActivity(HomeConfigurationMain.class);
        return Robolectric.buildActivity(HomeConfigurationMain.class, intent).setup().get();
    }

    /**
     * Simulates the home key. It first asserts that HOME resolves to HomeStartLockScreen, then
     * creates that activity. It returns where the user was sent: the class name if the intent
     * names a component, otherwise the target package.
     */
    private String homeKey() {
        shadowOf(app()).clearNextStartedActivities();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        assertEquals(HomeStartLockScreen.class.getName(), pm.resolveActivity(home, 0).activityInfo.name);
        Robolectric.buildActivity(HomeStartLockScreen.class, home).create();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        return opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getPackage();
    }

    @Test
    public void stepOneClearsThisAppsHomeChoiceAndOpensTheChooser() {
        // Before step one, this app's HomeStartLockScreen is recorded as the preferred home.
        pm.addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(app(), HomeStartLockScreen.class));
        HomeConfigurationMain screen = configuration();
        screen.findViewById(R.id.home_main_btn_setone).performClick();

        List<ComponentName> preferred = new ArrayList<ComponentName>();
        pm.getPreferredActivities(new ArrayList<IntentFilter>(), preferred, app().getPackageName());
        assertTrue(preferred.isEmpty());
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // Besides opening the chooser, step one must leave MockClass disabled and finish the
        // screen.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app(), MockClass.class)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stepTwoListsLaunchersMarksTheDefaultAndStoresThePick() {
        // Two launchers are registered and only Beta is preferred, so exactly one list entry
        // should be marked as the default.
        launcher("com.example.alpha", "Alpha");
        ComponentName beta = launcher("com.example.beta", "Beta");
        pm.addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, beta);
        HomeConfigurationMain screen = configuration();
        screen.findViewById(R.id.home_main_btn_settwo).performClick();

        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.home_dialog_listview);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            HomeInfo info = (HomeInfo) list.getItemAtPosition(i);
            labels.add(info.getLabel());
            // isDefault must be true only for Beta's entry, and clicking that entry is the pick
            // that gets stored.
            assertEquals(info.getPackageName().equals("com.example.beta"), info.isDefault);
            if (info.isDefault) {
                list.performItemClick(null, i, i);
            }
        }
        // The app's own "Lock Screen" entry comes first, followed by the launchers in the order
        // they were registered.
        assertEquals(Arrays.asList("Lock Screen", "Alpha", "Beta"), labels);
        assertEquals("com.example.beta", app().getSharedPreferences("defaultLauncher", 0).getString("launcher", null));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeKeyOpensTheStoredLauncherElseTheConfiguration() {
        // With nothing stored, home opens the configuration. Storing this app's own package leads
        // there too. Any other package is opened by its package name.
        assertEquals(HomeConfigurationMain.class.getName(), homeKey());
        app().getSharedPreferences("defaultLauncher", 0).edit().putString("launcher", app().getPackageName()).commit();
        assertEquals(HomeConfigurationMain.class.getName(), homeKey());
        app().getSharedPreferences("defaultLauncher", 0).edit().putString("launcher", "com.example.alpha").commit();
        assertEquals("com.example.alpha", homeKey());
    }
}
