/*
 * Keeps a LockScreenReceiver registered for screen on and screen off broadcasts, which Android
 * only sends to receivers registered at run time. While it is alive it also holds the system
 * keyguard disabled. onDestroy undoes both, and START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package com.bellanix.galaxy.lockscreen.helper;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps the screen on/off receiver registered and disables the system keyguard.
 *
 */
public class LockScreenService extends Service {
    private static final String TAG = "LOCK_SCREEN_SERVICE_TEST";
    private KeyguardManager km2;
    private IntentFilter mFilter;
    private LockScreenReceiver receiver;
    /**
     * Kept in a field so onDestroy can re-enable the same keyguard lock that onCreate disabled.
     */
    KeyguardManager.KeyguardLock lock;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      	mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new LockScreenReceiver();
        //Register for screen on and off
        registerReceiver(receiver, mFilter);

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        lock =  km.newKeyguardLock("abc");
        /**
         * Disable default locker
         */
        lock.disableKeyguard();

    }
    @Override
    public void onDestroy() {
    	// Re-enables the keyguard before dropping the receiver, so the system lock returns once
    	// the service ends.
    	lock.reenableKeyguard();
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
