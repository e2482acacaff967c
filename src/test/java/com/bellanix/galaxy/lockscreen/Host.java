package com.bellanix.galaxy.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import promo.PromoServer;

/** What the tests share: the host's started intents, preference clicks, background waits. */
public class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The settings screen, opened as the launcher opens it. */
    public static StartActivity settings() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The class name of the next activity that was started, or null. */
    public static String nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Gives null when no activity was started, and also for an intent without a component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    public static Intent startedActivity(Class<?> activity) {
        // Consumes the intents up to and including the match, so intents before it are lost to
        // later calls.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Clicks the settings entry as the user does, through the preference list. */
    public static void clickPreference(PreferenceActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Uses the preference's order as its row in the list, so the two must match.
        int position = screen.findPreference(key).getOrder();
        activity.getListView().performItemClick(null, position, position);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while background tasks go on. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 25 ms, about 5 seconds. A timeout does not fail here, so callers
        // assert afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle();
            Thread.sleep(25);
        }
        // Runs work that was posted during the last round.
        idle();
    }

    /** A promotion server whose only answer is json at path (".php" paths are stored as ".json"). */
    public static HttpServer serve(File root, String path, String json) throws Exception {
        File file = new File(root, path);
        // Creates the parent folders of path under root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        return PromoServer.start(root);
    }
}
