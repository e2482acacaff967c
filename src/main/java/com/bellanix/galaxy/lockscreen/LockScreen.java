/*
 * Shows a full-screen unlock view with a clock, date, wallpaper background and an ad banner, with
 * the keyguard dismissed. onCreate reads preferences to set window flags and the wallpaper, loads
 * fonts, then builds the top, middle and bottom sections in that order, because the bottom swipe
 * listener takes the button made in the middle section. A Handler runnable refreshes time and date
 * every 30 seconds while the shared state flag is true; onPause clears the flag and removes
 * callbacks, and onResume starts a new updater. A broadcast with the KILL_ACTIVITY action finishes
 * the activity, and home and volume keys are consumed.
 */
package com.bellanix.galaxy.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bellanix.galaxy.lockscreen.helper.CustomDialog;
import com.bellanix.galaxy.lockscreen.helper.MyPreferences;
import com.bellanix.galaxy.lockscreen.helper.SwipeGestureListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

//Screen do odblokowywania telefonu
public class LockScreen extends Activity implements View.OnClickListener {

	// Nazwy aktywnosci do uzycia przy komunikacji miedzy aktywnosciami
	public static final String KILL_ACTIVITY = "com.stolarska.lockscreenm.kill_activity";
	public static final String ONPAUSE_ACTIVITY = "main_on_pause";
	// Do debugowania
	private static final String TAG = "MAIN_ACTIVITY_TEST";
	/**
	 * Gates log(); while true, messages go to logcat under TAG.
	 */
	private boolean dev_mode = true;
	// do wygladu
	private SwipeGestureListener animation;
	private TextView top_txt_clock;
	private TextView top_txt_date;

	// ustawienia
	private MyPreferences pref;
	/**
	 * Preference keys: WALLPAPER holds a drawable resource id and WALLPAPER_CUSTOM a file path,
	 * where an empty path selects the resource id.
	 */
	public static final String WALLPAPER = "wallpaper";
	public static final String WALLPAPER_CUSTOM = "wallpaper_custom";
	// do czczionek
	private Typeface fontTop;
	private Typeface fontBottom;
	// do obslugi zegara
	private SimpleDateFormat timeFormat;
	private Handler handler;
	private Runnable timeUpdater;
	/**
	 * True while the activity is in the foreground; the clock runnable reschedules itself only
	 * while it is set.
	 */
	private boolean state = true;
	// czesci wygladu
	// /////////////////////////////////////////////////////////////
	private LinearLayout root;
	private RelativeLayout parent;
	private View view_top;
	private View view_middle;
	private View view_bottom;

	private ImageView bottom_img_scanner;
	private Button middle_btn_locked;
	// Kill
	private KillActivity killActivity = new KillActivity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initilising preference
		pref = new MyPreferences(getApplicationContext());

		// Ustawienia specyficzne dla kazdej aktywnosci
		// //////////////////////////////////////////////////////////////
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window features and flags are set before setContentView, since requestWindowFeature
		// cannot be called once content exists.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// With block_notification_bar on (default false), the full-screen flag hides the status
		// bar.
		if (pref.loadPreferenceBoolean("block_notification_bar", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		parent = (RelativeLayout) findViewById(R.id.main_parent);
		// Reads pref, so it must come after pref is created above.
		loadWallpapers(parent);

		// root layout
		root = (LinearLayout) findViewById(R.id.main_root);

		// 24-hour hours and minutes, for example 14:05.
		timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		fontTop = loadFontTop();
		fontBottom = loadFontBottom();

		// do reklam
		ads();

		// inicjalizacja komponentow
		initViewTop();
		// Must run before initViewBottom, which passes middle_btn_locked to the swipe listener.
		initViewMiddle();
		initViewBottom();
	}

	// Reklamy dla AdMob
	private void ads() {
		AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
	}

	// ///////////////////////////////////////////////////////////////
	// Obsluga aktywnosci Android//////////////////
	// kiedy aktywnosc jest porzucona przez uzytkownika
	@Override
	protected void onPause() {
		super.onPause();

		// remove handler
		handler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(timeUpdater);

		// Clearing state also stops a run already in progress from rescheduling itself.
		state = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		//Przeciepy
		registerReceiver(killActivity, new IntentFilter(KILL_ACTIVITY));

		// Creates a fresh handler and runnable and posts an immediate update; post runs it later
		// on the main thread, after state is set true below, so the new chain keeps rescheduling.
		if (handler != null) {
			getCurrentTime(top_txt_clock);
		}

		state = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Logs the swipe listener's counter when the activity is destroyed.
		Log.d("onDestroy", Integer.toString(animation.counter));

		// Pairs with the registration in onResume.
		unregisterReceiver(killActivity);

		handler.removeCallbacksAndMessages(null);
		handler.removeCallbacks(timeUpdater);
	}
	// //////////////////////////////////////////////////////////////
	// Obsluga aktywnosci///
	// ////////////////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////////////
	// Inicjalizacja komponentow
	// ////////////////////////////////////////////////////////////////

	private void initViewTop() {
		view_top = findViewById(R.id.main_view_top);
		top_txt_clock = (TextView) view_top.findViewById(R.id.main_top_txt_clock);
		top_txt_date = (TextView) view_top.findViewById(R.id.main_top_txt_data);

		top_txt_clock.setTypeface(fontTop);
		top_txt_date.setTypeface(fontTop);

		// Starts the 30-second update loop; the date is set here and again on every tick.
		getCurrentTime(top_txt_clock);
		getCurrentDate(top_txt_date);
	}

	
	/**
	 * Mirrors the lock value last sent to the swipe listener; starts true.
	 */
	private boolean lock = true;

	private void initViewMiddle() {
		view_middle = findViewById(R.id.main_view_middle);
		middle_btn_locked = (Button) view_middle
				.findViewById(R.id.main_middle_btn_locked);

		middle_btn_locked.setTypeface(fontBottom);
		middle_btn_locked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Each press flips the flag and passes the new value on, so the first press sends
				// false and the second true.
				if(lock){
					animation.setLock(false);
					lock = false;
					
					}
				else{
					animation.setLock(true);
					lock = true;
					}
			}
		});

	}

	private void initViewBottom() {
		view_bottom = findViewById(R.id.main_view_bottom);

		bottom_img_scanner = (ImageView) view_bottom
				.findViewById(R.id.main_bottom_img_scanner);

		// The listener gets both the lock button and the scanner image but is attached only to the
		// scanner.
		animation = new SwipeGestureListener(getApplicationContext(), this,
				middle_btn_locked, bottom_img_scanner);

		bottom_img_scanner.setOnTouchListener(animation);

	}

	// ///////////////////////////////////////////////////////////////
	// Zachowanie sie przycisków systemu Android /////////

	// Wylaczanie przyciskow przez ktore uzytkownik moze zamknac
	// lub przelaczyc aktywnosc
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so no default action follows.
		if ((keyCode == KeyEvent.KEYCODE_HOME)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return true;
		}

		return false;
	}

	/**
	 * True marks home and volume keys as handled; power and every other key return false here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Blokowanie przycisków SW Android///
		// Przycisk Power nie jest blokowany
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			return false;

		}

		// Home
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;

		}

		// Volume_Down
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;

		}

		// Voulume_UP
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}

		// Home
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;

		}
		// ////Koniec blokownia przyciskow-/////////////////
		return false;
	}

	// Nic
	@Override
	public void onClick(View v) {
		// nothing here
	}

	// /////////////////////////////////////////////////////////////////////
	// Handlowanie Działanie Aktywności //

	// Odbiera Intent i zamyka aktywnosc
	private class KillActivity extends BroadcastReceiver {
		/**
		 * Finishes this activity when a KILL_ACTIVITY broadcast arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

		/**
		 * Qualified call so the enclosing activity's finish runs, not this receiver's own.
		 */
		public void finish() {
			LockScreen.this.finish();
		}

	}

	// Polecenia uzyskania aktualnej godziny i daty
	private void getCurrentTime(final TextView time) {
		// Strefa czasowa zegara
		timeFormat.setTimeZone(TimeZone.getDefault());

		// Update info every 30 seconds
		handler = new Handler();

		// Each run sets the time, refreshes the date and reposts itself 30000 ms later while state
		// is true; a run at 10:00:00 schedules the next at 10:00:30, so the shown minute can lag
		// by under 30 seconds.
		timeUpdater = new Runnable() {
			@Override
			public void run() {
				time.setText(timeFormat.format(Calendar.getInstance().getTime()));
				// The date follows the clock, so it turns over at midnight.
				getCurrentDate(top_txt_date);
				if (state) {
					handler.postDelayed(this, 1000 * 30);
				}
			}
		};
		// Queues the first run at once on the thread that created the handler, here the main
		// thread.
		handler.post(timeUpdater);
	}

	// DATA//
	private void getCurrentDate(TextView txt) {
		Calendar cal = Calendar.getInstance();
		// Full weekday name, full month name and day of month without a leading zero, in the
		// default locale since none is given.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d");
		txt.setText(sdf.format(cal.getTime()));
	}

	private void loadWallpapers(View parent) {
		if (pref == null) {
			new Exception("Preference are null");
		}

		// A non-empty custom path takes priority over the resource wallpaper.
		if (pref.loadPreferenceString(WALLPAPER_CUSTOM).equals("") == false) {

			File file = new File(pref.loadPreferenceString(WALLPAPER_CUSTOM));

			if (file.exists()) {
				// Load custom wallpaper
				BitmapFactory.Options op = new BitmapFactory.Options();
				// Decodes at half width and half height, a quarter of the pixels, to cut memory
				// use.
				op.inSampleSize = 2;
				parent.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
						.decodeFile(pref.loadPreferenceString(WALLPAPER_CUSTOM),
								op)));
			} else {

				// If the saved custom file no longer exists, the first built-in wallpaper is stored
				// and shown.
				CustomDialog.startWallpaper(getApplicationContext());
				// Change back to default wallpaper
				parent.setBackgroundResource(pref.loadPreferenceInteger(WALLPAPER));
			}

		} else {

			// No custom path saved, so the stored resource id is used.
			parent.setBackgroundResource(pref.loadPreferenceInteger(WALLPAPER));
		}
	}

	// ///////////////////////////////////////////////////////////////
	// ZMIANA CZCIONKI //
	private Typeface loadFontTop() {
		// Font files are read from the app's assets folder.
		return Typeface.createFromAsset(getAssets(), "font/Roboto-Thin.ttf");
	}

	private Typeface loadFontBottom() {
		return Typeface.createFromAsset(getAssets(), "font/helvetica.otf");
	}

	// LOG//
	private void log(String msg) {
		if (dev_mode) {
			Log.d(TAG, msg);
		}
	}
}
