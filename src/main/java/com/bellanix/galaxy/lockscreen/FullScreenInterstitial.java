/*
 * Pages through promoted lockscreen apps and loads their images lazily. json() fetches one object
 * whose "img" and "url" strings hold "::"-separated lists and splits them into the parallel arrays
 * images and urls. The first Task run downloads the first two images. After that, each time the
 * pager settles on the last loaded page, addLocker starts another Task that appends the next image
 * to the shared drawable list. The select button opens the store page of the urls entry for the
 * current page.
 */
package com.bellanix.galaxy.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ads.home.system.RestClient;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class FullScreenInterstitial extends Activity {
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor sEditor;
	private TextView txt_android;
	private Button btn_select;
	private ViewPager pager;
	ImageAdapter adapter;
	ProgressDialog progressDialog;
	Task myTask;
	/**
	 * firstLoad is the index of the last image fetched on the first run, so images 0 and 1 are
	 * loaded up front.
	 */
	int firstLoad=1;
	/**
	 * loaded is the index of the last downloaded image; 0 also means nothing has been fetched yet,
	 * which is how doInBackground decides to call json().
	 */
	int loaded=0;
	String img = "";
	String url = "";
	List<Drawable> drawable;
	String[] images = null;
	String[] urls = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		drawable = new ArrayList<Drawable>();
		
		myTask = new Task(this);
		setProgressBarIndeterminateVisibility(true);
		progressDialog = ProgressDialog.show(FullScreenInterstitial.this, "Please wait", "Loading");
		// onPostExecute runs on the main thread only after onCreate returns, so pager and the
		// views below are set up before it uses them.
		myTask.execute("");
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_fullscreen_interstitial);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sEditor = sharedPreferences.edit();
		pager = (ViewPager) this.findViewById(R.id.dialog_android_pager);
		
		btn_select = (Button) this.findViewById(R.id.dialog_android_btn_select);
		btn_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The pager position indexes urls directly because pages follow the order of the
				// split list.
				goToMarket(urls[pager.getCurrentItem()]);
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int index) {
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			public void onPageScrollStateChanged(int state) { 
				// load the next image once the user swipes onto the last loaded page
				if(state == ViewPager.SCROLL_STATE_SETTLING){
					// For example, with images 0 and 1 loaded, settling on page 1 starts the fetch
					// of image 2.
					if(loaded==pager.getCurrentItem())
					{
						addLocker();
					}
				}
			}
			
		});
	}
	
	public void goToMarket(String src) {
		Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse("market://details?id=" + src));
		startActivity(browse);
	}
	
	private void json() {
		try{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			JSONObject json = RestClient.get("http://promo-server.example/inzynierka/selfpromo/interstitiallockers.php");
			if(json != null) {
				try {
					img = json.getString("img");
					url = json.getString("url");
				} catch (JSONException e) { 
					e.printStackTrace();
				}
				// "a::b::c" gives three entries; pages index both arrays, so img and url need the
				// same count.
				images = img.split("::");
				urls = url.split("::");
			}
		}catch(Exception ex){
			finish();
			// json() runs in doInBackground, so the toast is shown on the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "Problem with Internet connection",Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	void addLocker(){
		setProgressBarIndeterminateVisibility(true);
		progressDialog = ProgressDialog.show(FullScreenInterstitial.this, "Please wait", "Loading");
		myTask = new Task(this);
		myTask.execute("");
	}
	
	class Task extends AsyncTask<String, Integer, String> {
		Context ctx;
		
		public Task(Context context) {
			ctx = context;
		}

		@Override
		protected String doInBackground(String... params) {
			if(loaded==0){
				json();
				
				// n runs from 0 through firstLoad inclusive, which is two images; loaded is
				// updated after each success and ends at 1.
				for(int n=0;n<=firstLoad;n++){
					try {
						URL myUrl = new URL(images[n]);
						InputStream inputStream = (InputStream) myUrl.getContent();
						drawable.add(Drawable.createFromStream(inputStream, null));
						inputStream.close();
						loaded=n;
					} catch (Exception e) {
						finish();
					}
				}
				return "0";
			}else if((loaded+1)<images.length){
				try {
					URL myUrl = new URL(images[loaded+1]);
					InputStream inputStream = (InputStream) myUrl.getContent();
					drawable.add(Drawable.createFromStream(inputStream, null));
					inputStream.close();
					loaded=loaded+1;
				} catch (Exception ex) {
					finish();
				}
				return "0";
			}else{
				return "0";
			}
		}


		@Override
		protected void onPostExecute(String result) {
				setProgressBarIndeterminateVisibility(false);
				progressDialog.dismiss();
				try {
					Log.e("Loaded",Integer.toString(loaded));
					// The adapter is created once, on the first run, and later runs only notify it
					// of the appended drawable; a null adapter lands in the catch below.
					if(loaded==firstLoad){
						adapter = new ImageAdapter(getBaseContext(),drawable);
						pager.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
				} 
				catch (Exception e) {
					finish();
					Toast.makeText(getApplicationContext(), "Problem with Internet connection",Toast.LENGTH_LONG).show();
				}
			}
	}
}
