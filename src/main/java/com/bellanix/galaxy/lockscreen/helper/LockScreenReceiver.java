package com.bellanix.galaxy.lockscreen.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bellanix.galaxy.lockscreen.LockScreen;

/**
 * This class allow broadcast lock screen or unlock screen
 *
 */
public class LockScreenReceiver extends BroadcastReceiver{

    private static final String TAG = "LOCK_SCREEN_RECEIVER_TEST";
    private boolean dev_mode = true;
    private MyPhoneStatListener phoneListener;
    private TelephonyManager telephonMgr;
    private Intent mIntent;
    private String PHONE = "phone";
    private boolean phone = false;
    private MyPreferences pref;
    public boolean screenOn;
    private static final String RUN="run";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new receiver object can be made per broadcast, so state is reloaded from preferences
        // each time.
        pref = new MyPreferences(context);
        // PHONE persists across broadcasts whether a call is active; while true, screen off does
        // not show the lock screen.
        phone = pref.loadPreferenceBoolean(PHONE, false);
        //Telephony manager
        // One listener per receiver object: the service's receiver gets every screen broadcast.
        if (phoneListener == null) {
            phoneListener = new MyPhoneStatListener(context);
            telephonMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        /**
         * When phone start, run LockscreeService and this screen at once
         */      
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
        	
        	Intent mIntent = new Intent(context, LockScreenService.class);
        	
            // Both the service and the lock screen activity below honour the RUN switch.
            if (pref.loadPreferenceBoolean(RUN, true)) {
                context.startService(mIntent);

                Intent mIntent1 = new Intent(context, LockScreen.class); //Create new intent to this activity
                mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Needed to start an activity from a receiver context
                context.startActivity(mIntent1);
            }

            /**
             * Screen turned on
             */
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        	
            // On screen on the intent is prepared but no activity is started; the lock screen
            // comes from the screen off branch.
            screenOn = true;
            mIntent = new Intent(context, LockScreen.class); //Create new intent to this activity        	
        	mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Needed to start an activity from a receiver context

        	/**
        	 * Screen turned off
        	 */
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
        	
            if(!phone) {
	            mIntent = new Intent(context, LockScreen.class); //Create new intent to this activity        
	            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //Needed to start an activity from a receiver context
	           
	            /*
	             * Only when no call is in progress
	             */
	            context.startActivity(mIntent);
            }
        }
    }

    private void log(String msg) { if(dev_mode) Log.d(TAG, msg);}

    /*
     * Receive phone state changes ringing, offhook and idle state
     */
    private class MyPhoneStatListener extends PhoneStateListener {

        private Context ctx;
        public boolean phoneState;

        public MyPhoneStatListener(Context ctx) {
            super();
            this.ctx = ctx;
        }

        /**
         * When state changes
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    phone = true;
                    pref.savePreference(PHONE, phone);
                    // Asks the open lock screen to close so the incoming call screen can be
                    // reached.
                    ctx.sendBroadcast(new Intent().setAction(LockScreen.KILL_ACTIVITY));
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    phone = true;
                    pref.savePreference(PHONE, phone);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // IDLE also comes at once when the listener is registered; only the end of a
                    // call opens the lock screen again.
                    if (phone) {
                        mIntent = new Intent(ctx, LockScreen.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(mIntent);
                    }
                    phone = false;
                    pref.savePreference(PHONE, phone);
                    break;
            }
        }
    }
}
