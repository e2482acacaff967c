/*
 * Starts LockScreenService under Robolectric and feeds it broadcasts and shadow telephony call
 * states. It then checks which activities the service launches, the state of the keyguard lock it
 * holds, and the receiver it registers. Each helper calls idle() after acting, so assertions run
 * after the event is handled. clearStarted empties the launched-activity queue between steps, so
 * nextActivity reports only the latest event.
 */
package com.bellanix.galaxy.lockscreen.helper;

import static com.bellanix.galaxy.lockscreen.Host.app;
import static com.bellanix.galaxy.lockscreen.Host.idle;
import static com.bellanix.galaxy.lockscreen.Host.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bellanix.galaxy.lockscreen.LockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    /**
     * Sent through the application context, so any receiver registered on it can see the intent;
     * idle() follows so the test asserts only after delivery.
     */
    private void send(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    private void callState(int state) {
        // Sets the call state on the shadow TelephonyManager, which notifies listeners registered
        // through it.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        idle();
    }

    private void clearStarted() {
        shadowOf(app()).clearNextStartedActivities();
    }

    @Test
    public void serviceRegistersTheReceiverAndTurnsTheKeyguardOff() {
        ServiceController<LockScreenService> controller = Robolectric.buildService(LockScreenService.class).create();
        LockScreenService service = controller.get();
        // While the service runs, service.lock must be disabled and exactly one SCREEN_OFF
        // receiver must exist. After destroy, the lock is enabled again and no receiver is left.
        assertFalse(shadowOf(service.lock).isEnabled());
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());

        controller.destroy();
        assertTrue(shadowOf(service.lock).isEnabled());
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }

    @Test
    public void screenOffOpensTheLockScreenButNotDuringACallAndAgainAfterIt() {
        Robolectric.buildService(LockScreenService.class).create();
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockScreen.class.getName(), nextActivity());

        // OFFHOOK marks a call in progress, so screen off must then open nothing.
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        clearStarted();
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(nextActivity());

        // After the call returns to IDLE, screen off opens the lock screen again.
        callState(TelephonyManager.CALL_STATE_IDLE);
        clearStarted();
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(LockScreen.class.getName(), nextActivity());
    }

    @Test
    public void ringingClosesTheLockScreenAndTheEndOfTheCallOpensItAgain() {
        Robolectric.buildService(LockScreenService.class).create();
        // Screen-on broadcasts must launch nothing, even when repeated.
        send(Intent.ACTION_SCREEN_ON);
        send(Intent.ACTION_SCREEN_ON);
        assertNull(nextActivity());
        // A running LockScreen is needed so there is something for the ringing state to finish.
        LockScreen lockScreen = Robolectric.buildActivity(LockScreen.class).setup().get();

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(lockScreen.isFinishing());
        assertNull(nextActivity());
        // Ringing must send exactly one KILL_ACTIVITY broadcast and launch nothing.
        assertEquals(1, shadowOf(app()).getBroadcastIntents().stream().filter(i -> LockScreen.KILL_ACTIVITY.equals(i.getAction())).count());

        // Ending the call reopens the lock screen without any screen event.
        callState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(LockScreen.class.getName(), nextActivity());
    }

    @Test
    public void bootStartsTheServiceAndOpensTheLockScreenUnlessSwitchedOff() {
        // No service was created in this test, so the service start and the lock screen launch
        // must come from handling the boot broadcast itself.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(LockScreenService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(LockScreen.class.getName(), nextActivity());

        // With the "run" preference set to false, boot starts neither the service nor the lock
        // screen.
        new MyPreferences(app()).savePreference("run", false);
        clearStarted();
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(nextActivity());
    }
}
