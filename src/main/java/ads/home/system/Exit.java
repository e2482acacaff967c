package ads.home.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bellanix.galaxy.lockscreen.R;
import com.bellanix.galaxy.lockscreen.StartActivity;

/**
 * Asks the user to rate the app. Rate and Don't store show = false, so the settings screen
 * opens OtherApps on Back from then on; Later asks again next time.
 */
public class Exit extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);
		findViewById(R.id.rate).setOnClickListener(this);
		findViewById(R.id.dont).setOnClickListener(this);
		findViewById(R.id.later).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.rate) {
			// The market page of this app opens before the flag is stored.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		}
		// Rate and Don't both store show = false. Later stores nothing, so Back on the settings
		// screen opens this dialog again.
		if (v.getId() != R.id.later) {
			getSharedPreferences(StartActivity.filename, MODE_PRIVATE).edit().putBoolean("show", false).commit();
		}
		finish();
	}
}
