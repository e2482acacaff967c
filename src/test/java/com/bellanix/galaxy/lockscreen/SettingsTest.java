/*
 * Drives the settings screen under Robolectric, through Host helpers that open StartActivity and
 * click its preferences. It checks what each action leaves behind: stored preferences, started or
 * stopped services, and launched activities. Each test runs on fresh application state, so
 * first-run behaviour can be observed.
 */
package com.bellanix.galaxy.lockscreen;

import static com.bellanix.galaxy.lockscreen.Host.app;
import static com.bellanix.galaxy.lockscreen.Host.clickPreference;
import static com.bellanix.galaxy.lockscreen.Host.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.bellanix.galaxy.lockscreen.helper.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void firstRunStoresDefaultWallpaperAndShowsInstructionOnce() {
        // The first open must store image2 as the wallpaper; the 0 default given to getInt makes
        // an unset key fail the comparison.
        settings();
        assertEquals(R.drawable.image2, PreferenceManager.getDefaultSharedPreferences(app()).getInt("wallpaper", 0));
        assertNotNull(Host.startedActivity(Instruction.class));

        // A second open in the same test finds the first-run work already done, so no Instruction
        // launch is expected this time.
        settings();
        assertNull(Host.startedActivity(Instruction.class));
    }

    @Test
    public void lockScreenSwitchStopsAndStartsTheService() {
        StartActivity activity = settings();
        // Opening settings with the switch on starts the service. Taking that start off the queue
        // here keeps the later empty-queue check meaningful.
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        clickPreference(activity, "pref_lockscreen_use");
        CheckBoxPreference use = (CheckBoxPreference) activity.getPreferenceScreen().findPreference("pref_lockscreen_use");
        assertFalse(use.isChecked());
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Reopening settings while the switch is off must not start the service again.
        settings();
        assertNull(shadowOf(app()).getNextStartedService());

        clickPreference(activity, "pref_lockscreen_use");
        assertTrue(use.isChecked());
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void instructionEntryOpensInstructionAndOkClosesIt() {
        StartActivity activity = settings();
        // Clears the launches made by opening settings, including any first-run Instruction, so
        // only the launch caused by the click remains queued.
        shadowOf(app()).clearNextStartedActivities();
        clickPreference(activity, "pref_instruction");
        Intent intent = Host.startedActivity(Instruction.class);

        Instruction instruction = Robolectric.buildActivity(Instruction.class, intent).setup().get();
        instruction.findViewById(R.id.bOK).performClick();
        assertTrue(instruction.isFinishing());
    }
}
