/*
 * Activity that finishes itself as soon as it is created, showing nothing.
 */
package com.bellanix.galaxy.lockscreen;

import android.app.Activity;
import android.os.Bundle;

public class MockClass extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
