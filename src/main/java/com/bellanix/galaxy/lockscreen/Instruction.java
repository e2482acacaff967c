package com.bellanix.galaxy.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows how the lock screen is used; OK closes it.
 */
public class Instruction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);
		// OK only closes the screen; nothing is stored.
		findViewById(R.id.bOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
