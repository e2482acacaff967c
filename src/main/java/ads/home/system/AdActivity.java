/*
 * Shows one full-screen offer picture that is fetched off the main thread. Task sends this app's
 * package name to the promotion server, and only an answer whose "on" is 1 goes further: it stores
 * the market id in url, then loads and decodes the picture. onPostExecute runs back on the main
 * thread. It closes the screen when no picture came, and otherwise shows the picture and makes a
 * tap open the market and close. The exit view closes the screen at any time.
 */
package ads.home.system;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bellanix.galaxy.lockscreen.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Full screen offer from the promotion server; a tap opens the offered app in the market.
 */
public class AdActivity extends Activity {
	private ImageView ad;
	/**
	 * Written by the background task before the picture loads, and read only by the tap listener,
	 * which is set only after a picture arrived.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interstitial);
		ad = (ImageView) findViewById(R.id.ivinterstitialad);
		findViewById(R.id.ivexit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		new Task().execute(getPackageName());
	}

	class Task extends AsyncTask<String, Integer, Drawable> {

		@Override
		protected Drawable doInBackground(String... params) {
			JSONObject json = RestClient.get("http://promo-server.example/inzynierka/ads/interstitial.php?id=" + params[0]);
			try {
				// A missing "on" key throws and ends in the catch, so that case also yields null.
				if (json == null || json.getInt("on") != 1) {
					return null;
				}
				url = json.getString("url");
				InputStream inputStream = (InputStream) new URL(json.getString("img")).getContent();
				return Drawable.createFromStream(inputStream, null);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable picture) {
			if (picture == null) {
				finish();
				return;
			}
			ad.setImageDrawable(picture);
			ad.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
					finish();
				}
			});
		}
	}
}
