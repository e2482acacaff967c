/*
 * A repeating alarm fires this receiver, and each delivery opens AdActivity, fetches a promotion
 * description as JSON and may post a status-bar notification linking to a store page. setAlarm and
 * cancelAlarm build the same broadcast PendingIntent, so a cancel matches the alarm that was set.
 * Within one delivery, loadData must run first because it fills the fields that showLogs,
 * packageexist and makenotification then read. No notification is posted when the advertised
 * package is already installed or the server's "on" value is not 1.
 */
package ads.home.system;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.bellanix.galaxy.lockscreen.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAd extends BroadcastReceiver {
	
	/**
	 * These are the defaults kept when the fetch fails or returns null; with empty text and text_2
	 * no notification is posted.
	 */
	Boolean on = true;
	String title = "";
	String text = "";
	String text_2 = "";
	String url = "";
	String icon = "";
	String myUserKey = "";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The fetch blocks, so the work runs off the main thread; goAsync keeps the broadcast
		// alive until it is done.
		final PendingResult result = goAsync();
		new Thread(new Runnable() { public void run() {
		try{
			Intent i = new Intent(context, AdActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			loadData(context);
			// A notification is only attempted when either body string has more than two
			// characters, so the empty defaults left by a failed fetch show nothing.
			if(text.length()>2 || text_2.length()>2){
				showLogs();

				// url holds a package name here; if that package is already installed, there is
				// nothing to advertise.
				if(!packageexist(url,context) && on){
					makenotification(context);
					Log.i("alarm", "send notification");
				}
			}
		}catch(Exception ex)
		{
		    System.out.println("Error: "+ex);
		}finally{
			// finish must run even after an exception, or the broadcast stays pending after
			// goAsync.
			result.finish();
		}
		} }).start();
   }

	private void showLogs(){
		Log.d("on",Boolean.toString(on));
		Log.d("title",title);
		Log.d("text",text);
		Log.d("icon",icon);
		Log.d("url",url);
	}
	
	public void setAlarm(Context context, int valueOfHours) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotificationAd.class);
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0); 
	    // The alarm first fires now and then every valueOfHours hours, for example 6 * 3600000 =
	    // 21,600,000 ms; the product is an int, so it only fits for values up to 596.
	    am.setRepeating(AlarmManager.RTC_WAKEUP,
	    		System.currentTimeMillis(),
	    		valueOfHours * 3600000,
	    		pi);
	    Log.e("tag","startalarm");
	}
	
	public void cancelAlarm(Context context) {
	    Intent intent = new Intent(context, NotificationAd.class);
	    // The component, request code 0 and flags are the same as in setAlarm, so getBroadcast
	    // yields a matching PendingIntent that cancel can remove.
	    PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(sender);
	}
	
	/**
	 * Scans every installed application and compares package names exactly.
	 */
	private boolean packageexist(String target, Context context){
		boolean verify=false;
		PackageManager pm = context.getPackageManager();
	    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
	    for (ApplicationInfo packageInfo : packages) {
	        if(packageInfo.packageName.equals(target)){
	        	verify=true;
	        	break;
	        }
	    }
		return verify;
	}
	
	private void makenotification(Context context){
		String paczka = "market://details?id=" + url;
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int nicon;
		// Maps the icon name to one of eight drawables; any other value, including the empty
		// default, falls through to ad8.
		if(icon.equals("ad1")){
			nicon = R.drawable.ad1;
		}else if(icon.equals("ad2")){
			nicon = R.drawable.ad2;
		}else if(icon.equals("ad3")){
			nicon = R.drawable.ad3;
		}else if(icon.equals("ad4")){
			nicon = R.drawable.ad4;
		}else if(icon.equals("ad5")){
			nicon = R.drawable.ad5;
		}else if(icon.equals("ad6")){
			nicon = R.drawable.ad6;
		}else if(icon.equals("ad7")){
			nicon = R.drawable.ad7;
		}else{
			nicon = R.drawable.ad8;
		}
        Notification notify = new Notification(nicon, text, System.currentTimeMillis());
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(paczka));
		PendingIntent pending = PendingIntent.getActivity(context, 0,intent, 0);
		// title becomes the content title and text_2 the body, while text, passed to the
		// constructor, is the ticker shown when the notification is posted.
		notify.setLatestEventInfo(context, title, text_2, pending);
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes each new ad replace the previous one, and auto-cancel removes it
		// once it is tapped.
		nm.notify(0, notify);
		
	}
	
	private int loadData(Context context){
		JSONObject json;
		
		
		try {
			// A missing meta-data bundle or key shows up as a NullPointerException and leaves
			// myUserKey unchanged.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		    Object value = ai.metaData.get("user_key");
		    myUserKey = value.toString();
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e("metadata", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		    } catch (NullPointerException e) {
		    Log.e("metadata", "Failed to load meta-data, NullPointer: " + e.getMessage());
		    }
		
		Log.d("json","notification.php?id=" + context.getPackageName() + "&user=" + myUserKey);
		json = RestClient.get("http://promo-server.example/inzynierka/ads/notification.php?id=" + context.getPackageName() + "&user=" + myUserKey);
		if(json != null) {
			try {
				// Fields are read in order, so a missing key keeps the earlier assignments and
				// leaves the later fields at their old values.
				if (json.getInt("on")==1) {
			    	on = true;
			    } else {
			    	on = false;
			    }
				title = json.getString("title");
				text = json.getString("text");
				text_2 = json.getString("text_2");
				icon = json.getString("icon");
				url = json.getString("url");
			} catch (JSONException e) { 
				e.printStackTrace();
			}
		}
		
		// The result is constant, and onReceive ignores it.
		return 0;
	}	
}
