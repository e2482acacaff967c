/*
 * Robolectric tests of LockScreen. They cover the clock and date, the stored or custom wallpaper
 * and its fallback, the scanner and lock button that unlock it, the keys it swallows and the
 * broadcast that closes it. Before each test, CustomDialog.startWallpaper stores the starting
 * wallpaper, which the tests expect to be image2. pref lets tests change stored values.
 */
package com.bellanix.galaxy.lockscreen;

import static com.bellanix.galaxy.lockscreen.Host.app;
import static com.bellanix.galaxy.lockscreen.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellanix.galaxy.lockscreen.helper.CustomDialog;
import com.bellanix.galaxy.lockscreen.helper.MyPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private MyPreferences pref;

    @Before
    public void firstRun() {
        pref = new MyPreferences(app());
        CustomDialog.startWallpaper(app());
    }

    /** Opened as the receiver opens it. */
    private LockScreen open() {
        // Started with NEW_TASK, which a start from outside an activity needs.
        Intent intent = new Intent(app(), LockScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(LockScreen.class, intent).setup().get();
    }

    private int background(LockScreen screen) {
        // The resource id the background drawable was made from, read through its shadow.
        return shadowOf(screen.findViewById(R.id.main_parent).getBackground()).getCreatedFromResId();
    }

    private void touch(LockScreen screen, int action) {
        // An event at 0,0 with the given action, sent straight to the scanner image.
        screen.findViewById(R.id.main_bottom_img_scanner).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private int scanner(LockScreen screen) {
        Drawable drawable = ((ImageView) screen.findViewById(R.id.main_bottom_img_scanner)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsClockDateAndStoredWallpaper() {
        Date now = new Date();
        LockScreen screen = open();
        // The minute can turn between now and this read, for example 12:59 before and 13:00 on
        // screen, so either time is accepted.
        String clock = ((TextView) screen.findViewById(R.id.main_top_txt_clock)).getText().toString();
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        assertTrue(clock.equals(time.format(now)) || clock.equals(time.format(new Date())));
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(now), ((TextView) screen.findViewById(R.id.main_top_txt_data)).getText().toString());
        assertEquals(R.drawable.image2, background(screen));
    }

    @Test
    public void theDateTurnsOverWhileTheScreenStaysOpen() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Kiritimati is UTC+14 and Etc/GMT+12 is UTC-12, since Etc names invert the sign, so
            // the switch moves the calendar date. After 30 seconds of looper time, the open screen
            // must show the new date.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
            TextView date = (TextView) open().findViewById(R.id.main_top_txt_data);
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
            assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()), date.getText().toString());
        } finally {
            // Restored so that later tests run in the usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void customWallpaperFileIsShownAndALostFileFallsBack() throws Exception {
        File file = File.createTempFile("wallpaper", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // A 40 by 80 image. The screen shows it 20 pixels wide, so it loads the file at half
        // width.
        Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        pref.savePreference(LockScreen.WALLPAPER_CUSTOM, file.getPath());
        assertEquals(20, ((BitmapDrawable) open().findViewById(R.id.main_parent).getBackground()).getBitmap().getWidth());

        file.delete();
        // With the custom file gone, the screen falls back to image2 rather than the stored
        // image7, and it writes image2 back to the preference.
        pref.savePreference(LockScreen.WALLPAPER, R.drawable.image7);
        assertEquals(R.drawable.image2, background(open()));
        assertEquals(R.drawable.image2, (int) pref.loadPreferenceInteger(LockScreen.WALLPAPER));
    }

    @Test
    public void scannerUnlocksOnlyWhenTheLockButtonSwitchedTheLockOff() {
        LockScreen screen = open();
        Button lockButton = (Button) screen.findViewById(R.id.main_middle_btn_locked);
        // While locked, a touch and release keeps the lock and turns the scanner red.
        touch(screen, MotionEvent.ACTION_DOWN);
        touch(screen, MotionEvent.ACTION_UP);
        assertEquals("Locked", lockButton.getText().toString());
        assertEquals(R.drawable.red_03, scanner(screen));
        assertFalse(screen.isFinishing());

        // Two clicks switch the lock off and then on again, so holding the scanner for 3 seconds
        // still leaves it locked.
        lockButton.performClick();
        lockButton.performClick();
        touch(screen, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("Locked", lockButton.getText().toString());

        // A third click switches the lock off; releasing the scanner then unlocks and closes the
        // screen.
        lockButton.performClick();
        touch(screen, MotionEvent.ACTION_UP);
        assertEquals("Unlocked", lockButton.getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void holdingTheScannerWhileUnlockedClosesTheScreen() {
        LockScreen screen = open();
        screen.findViewById(R.id.main_middle_btn_locked).performClick();
        // With the lock off, holding the scanner shows Scanning..., and 3 seconds of looper time
        // close the screen.
        touch(screen, MotionEvent.ACTION_DOWN);
        assertEquals("Scanning...", ((Button) screen.findViewById(R.id.main_middle_btn_locked)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homeAndVolumeKeysAreSwallowedButNotPower() {
        LockScreen screen = open();
        // true means the screen consumed the key; the power key is passed on.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
    }

    @Test
    public void killActivityBroadcastClosesTheScreen() {
        LockScreen screen = open();
        app().sendBroadcast(new Intent(LockScreen.KILL_ACTIVITY));
        // Runs the main looper so the broadcast reaches the screen's receiver.
        idle();
        assertTrue(screen.isFinishing());
    }
}
