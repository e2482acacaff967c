/*
 * Shows a grid of six promoted apps. A Task fetches JSON with an "on" flag and the pairs
 * img1..img6 and url1..url6, downloads each image in the background and then binds the drawables
 * and URLs to the grid. Tapping a cell opens the store page for that cell's url. The arrays
 * created in onCreate are shared between the background step and the UI step. onPostExecute
 * dismisses the progress dialog in both of its branches.
 */
package ads.home.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellanix.galaxy.lockscreen.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherApps extends Activity {

	GridView gridView;
	ProgressDialog progressDialog;
	String[] img;
	String[] url;
	Drawable[] drawable;
	Boolean on = true;
	String myUserKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.otherapps);

		// The three arrays have a fixed length of six to match the loops in Task; any slot that is
		// not filled stays null.
		img = new String[6];
		url = new String[6];
		drawable = new Drawable[6];
		Task myTask = new Task(this);
		setProgressBarIndeterminateVisibility(true);
		progressDialog = ProgressDialog.show(this, "Please wait", "Loading");
		gridView = (GridView) findViewById(R.id.gridView1);
		myTask.execute("");
	}
	
	class Task extends AsyncTask<String, Integer, String> {
		Context ctx;
		
		public Task(Context context) {
			ctx = context;
		}

		@Override
		protected String doInBackground(String... params) {
			
			JSONObject json;
			
			try {
				ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			    Object value = ai.metaData.get("user_key");
			    // A missing meta-data bundle or key shows up as a NullPointerException and leaves
			    // myUserKey empty.
			    myUserKey = value.toString();
			} catch (PackageManager.NameNotFoundException e) {
			    Log.e("metadata", "Failed to load meta-data, NameNotFound: " + e.getMessage());
			    } catch (NullPointerException e) {
			    Log.e("metadata", "Failed to load meta-data, NullPointer: " + e.getMessage());
			    }
			
			Log.d("json","otherapps.php?id=" + getPackageName() + "&user=" + myUserKey);
			json = RestClient.get("http://promo-server.example/inzynierka/selfpromo/otherapps.php?id=" + getPackageName() + "&user=" + myUserKey);
			if(json != null) {
				try {
					// Any value other than 1 turns the screen off.
					if (json.getInt("on")==1) {
				    	on = true;
				    } else {
				    	on = false;
				    }
					// The JSON keys are 1-based: i=0 reads img1 and url1, and i=5 reads img6 and
					// url6; a missing key ends the loop and leaves the later slots null.
					for (int i=0; i<6; i++) {
						img[i] = json.getString("img"+Integer.toString(i+1));
						url[i] = json.getString("url"+Integer.toString(i+1));
					}
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
			
			// finish only asks the activity to close; this method still returns, and onPostExecute
			// still dismisses the dialog.
			if (!on) {
				finish();
			}
			
			if (on) {
				for (int i=0; i<6; i++) {
					// Each image is fetched on its own, so a failure leaves only that drawable
					// null and the loop goes on.
					try {
						URL myUrl = new URL(img[i]);
						InputStream inputStream = (InputStream) myUrl.getContent();
						drawable[i] = Drawable.createFromStream(inputStream, null);
						inputStream.close();
						Log.d("pobrano ",("obrazek"+Integer.toString(i)));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				return "0";
			}
			else {
				return "0";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (on) {
				setProgressBarIndeterminateVisibility(false);
				progressDialog.dismiss();
				
				// Any exception while logging or binding the grid closes the activity.
				try {
					Log.d("on",Boolean.toString(on));
					for (int i=0; i<6; i++) {
						Log.d("img",img[i]);
						Log.d("url",url[i]);
					}
					
					gridView.setAdapter(new ImageAdapter(ctx, drawable, url));
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
						public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
							// position indexes the same url array that was handed to the adapter.
							goToMarket(url[position]);
						}
					});
				} 
				catch (Exception e) {
					finish();
				}
			} else {
				progressDialog.dismiss();
			}
		}
		
		public void goToMarket(String src) {
			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse("market://details?id=" + src));
			ctx.startActivity(browse);
		}
	}
}
