/*
 * Touch listener that plays a fingerprint-style animation on an ImageView while a finger is down.
 * On release, or after a three-second hold, it either finishes the host activity when lock is
 * false or shows a "Locked" state. The lock flag comes from a constructor or setLock, and setText
 * can swap the status text view. The first locked release loads an interstitial that shows itself
 * once loaded. Only the constructor taking an ImageView prepares the scanner and the delayed
 * runnable that onTouch uses.
 */
package com.bellanix.galaxy.lockscreen.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellanix.galaxy.lockscreen.R;

/**
 * Touch listener showing a fingerprint scan animation; finishes the activity when not locked.
 */
public class SwipeGestureListener implements View.OnTouchListener{

    private static final String TAG = "SWIPE_GESTURE_TEST";
    private boolean dev_mode = true;
    private Context ctx;
    private Activity main;
    private TextView text;
    private InterstitialAd interstitial;
    /**
     * Handler() binds to the constructing thread's Looper, so the listener must be built on a
     * thread that has one, such as the UI thread.
     */
    final Handler handler = new Handler();
    private Runnable mLongPressed;
    private ImageView scanner;
    private boolean lock = true;
    private AnimationDrawable anim;
    /**
     * Counts locked releases; only the constructors reset it, so the ad loads once per listener
     * instance.
     */
    public int counter =0;
    Boolean animation_is_running = false;
    private View parentView;
    boolean check = true;
    int side = 0;
    float currentValue = 0f;
    float startX, x, test2;
    float width;
    float testValue;
    private VelocityTracker mVelocity = null;

    public SwipeGestureListener() {
    	
    }
    
    public SwipeGestureListener(Context ctx, Activity topActivity, TextView text, ImageView scanner) {
        counter =0;
        this.ctx = ctx;
        this.main = topActivity;
        this.text = text;
        this.scanner = scanner;
        // Loads the animation drawable once to keep a reference, then shows the static frame until
        // a touch starts.
        scanner.setImageResource(R.drawable.finger_animation);
        anim = (AnimationDrawable) scanner.getDrawable();
        scanner.setImageResource(R.drawable.frame1_03);
        // result shown after holding the finger for a while
        mLongPressed = new Runnable() {
            public void run()
            {
                if(!lock) {
                    text.setText("Unlocked");
                    scanner.setImageResource(R.drawable.frame1_03);
                    main.finish();
                } else {
                    text.setText("Locked");
                    scanner.setImageResource(R.drawable.red_03);
                }
            }
        };
    }
    /**
     * Leaves scanner and mLongPressed unset; onTouch then fails with NullPointerException, so only the
     * four argument constructor suits touch use.
     */
    public SwipeGestureListener(Context ctx, Activity topActivity, TextView text, boolean lock) {
        counter =0;
        this.ctx = ctx;
        this.main = topActivity;
        this.text = text;
        this.lock = lock;
    }

    /**
     * Uses the host activity as the ad's context; the listener shows the ad as soon as it loads.
     */
    private void adMob() {

        interstitial = new InterstitialAd(main);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("admob", "ad failed");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                Log.e("admob", "ad loaded");
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
                super.onAdLoaded();
            }
        });
    }

    /**
     * Returns true for every event; consuming ACTION_DOWN is what makes the view deliver the rest
     * of the gesture here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handler.postDelayed(mLongPressed, 3000);
                // The drawable is fetched again on each press, since ACTION_UP clears anim.
                scanner.setImageResource(R.drawable.finger_animation);
                anim = (AnimationDrawable) scanner.getDrawable();
                anim.start();
                text.setText("Scanning...");

                if(!anim.isRunning() ){
                    if(!lock) {
                        text.setText("Unlocked");
                        scanner.setImageResource(R.drawable.frame1_03);
                        main.finish();
                    } else {
                        text.setText("Locked");
                        scanner.setImageResource(R.drawable.red_03);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A release before 3 s removes the pending runnable, so the hold result never
                // fires.
                handler.removeCallbacks(mLongPressed);
                animation_is_running = false;
                anim.stop();
                anim = null;
                scanner.setImageResource(0);
                if(!lock) {
                    text.setText("Unlocked");
                    scanner.setImageResource(R.drawable.frame1_03);
                    main.finish();
                } else {
                    // Example: the first locked release makes counter 1 and loads the ad; the
                    // second makes it 2 and skips it.
                    counter++;
                    if(counter==1) {
                        adMob();
                    }
                    text.setText("Locked");
                    scanner.setImageResource(R.drawable.red_03);
                }
                break;
        }
        return true;
    }

    public void setText(TextView text) {this.text = text;}
    public void setLock(boolean lock) { this.lock = lock;}
    private void log(String msg) { if(dev_mode) Log.d(TAG, msg);}
}
