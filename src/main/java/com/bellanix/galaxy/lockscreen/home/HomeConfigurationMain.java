/*
 * Shows a two-step home setup screen whose buttons both route to onClick, dispatched by view id.
 * Step one builds a HomeManager from the package and activity managers, calls removeDefaultHome
 * with this activity and MockClass, then switchHome, and closes the screen. Step two opens a
 * HomeSelect dialog over this activity; that dialog finishes this activity once the user picks a
 * home.
 */
package com.bellanix.galaxy.lockscreen.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellanix.galaxy.lockscreen.MockClass;
import com.bellanix.galaxy.lockscreen.R;

public class HomeConfigurationMain extends Activity implements View.OnClickListener {
	private int btnId;
	
	private Button btn_setOne;
	private Button btn_setTwo;
	
	private Context main;
	
	private TextView txt_setOne;
	private TextView txt_setTwo;
	
	private Class<?> mock;
	
	private static final String TAG = "HOME_CONFIGURATION_MAIN_TEST";
	
	final private boolean dev_mode = true;

	private HomeManager homeManager;
	
	
	/**
	 * Initialization
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_configuration);
		
		txt_setOne = (TextView) findViewById(R.id.home_main_txt_setone);
		
		// set text according to the application label
		txt_setOne.setText("Step 1: Set " + this.getString(getApplicationInfo().labelRes));
		
		txt_setTwo = (TextView) findViewById(R.id.home_main_txt_settwo);

		
		btn_setOne = (Button) findViewById(R.id.home_main_btn_setone);
		btn_setTwo = (Button) findViewById(R.id.home_main_btn_settwo);
		
		btn_setOne.setOnClickListener(this);
		btn_setTwo.setOnClickListener(this);
		
		log("on create");
	
	}
	
    public void onClick(View v) {
    	// Only used within this call to pick the branch.
    	btnId = v.getId();
    	
		
		if (btnId == R.id.home_main_btn_setone) {
			log("step one click set");

			// A new HomeManager is built on every step-one click; none is kept between clicks.
			homeManager = new HomeManager(this.getPackageManager(), (ActivityManager)getSystemService(ACTIVITY_SERVICE));

			homeManager.removeDefaultHome(this, MockClass.class);
			// switch to another home
			homeManager.switchHome(this);


			// Finishing after the switch removes this setup screen from the back stack.
			this.finish();
			
		} else if (btnId == R.id.home_main_btn_settwo) {
			log("step two click set");

			// The dialog receives this activity as its context because it later casts that context
			// to Activity and finishes it.
			HomeSelect homeDialog = new HomeSelect(this,
										   this.getPackageManager(), (ActivityManager)getSystemService(ACTIVITY_SERVICE));

	        homeDialog.show();
		} 
    }
    

    private void log(String msg) {
    	Log.d(TAG, msg);
    }
}
