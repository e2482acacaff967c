/*
 * Lists every activity that answers a MAIN intent with the HOME and DEFAULT categories, marks the
 * one matching the system's preferred home, and lets the user pick one. Data flows from onCreate
 * through getHomeInfos, which builds HomeInfo entries and calls setHomeDefault, which uses
 * seekDefaultHome and queryDefaultHome to locate the current default by package name. A tap stores
 * the chosen package under "launcher" in the "defaultLauncher" preferences, shows a toast,
 * finishes the owning activity and dismisses the dialog. The context passed in must be an
 * Activity, since onItemClick casts it.
 */
package com.bellanix.galaxy.lockscreen.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellanix.galaxy.lockscreen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * dialog for user select home
 */
public class HomeSelect extends Dialog implements AdapterView.OnItemClickListener {
	private Context ctx;
	
	private DialogListViewAdapter adapter;
	
	private List<HomeInfo> list;
	
	private ListView dialog_listview;
	
	private PackageManager pm;

	private HomeInfo item;

	private static final String PREFS_NAME = "defaultLauncher";

	private ActivityManager am;
	
	/**
	 * The layout is set here so onCreate can find the list view; pm must be non-null because
	 * getHomeInfos queries it.
	 */
	public HomeSelect(Context context, PackageManager mPM, ActivityManager mAM) {
		super(context);
		ctx = context;
		setContentView(R.layout.home_dialog);
		pm = mPM;
		am = mAM;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("Select home");
		
		dialog_listview = (ListView) findViewById(R.id.home_dialog_listview);
		// The list is built once per dialog creation and not refreshed while shown.
		list = getHomeInfos();
		adapter = new DialogListViewAdapter(getLayoutInflater(), list);
		dialog_listview.setAdapter(adapter);
		dialog_listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position,
			long id) {
		// The list view returns the adapter's getItem result, which is the HomeInfo at that
		// position.
		HomeInfo hi = (HomeInfo)(listview.getItemAtPosition(position));
		Log.e("default laucher", hi.getPackageName());
		putValue(ctx, "launcher", hi.getPackageName());
		Toast.makeText(ctx, "Default launcher is " + hi.getLabel(), Toast.LENGTH_LONG).show();
		((Activity)ctx).finish();
		hi.calcHomeRunningInfo(am);
		this.dismiss();
	}

	/**
	 * commit writes synchronously, so this runs on the calling thread, here the UI thread.
	 */
	void putValue(Context context, String key, String value){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Uses the view-holder pattern: each inflated row keeps its holder in its tag so recycled rows
	 * skip findViewById.
	 */
	private class DialogListViewAdapter extends BaseAdapter {  
		private List<HomeInfo> list;
		
		private LayoutInflater inflater;
		
		private View view;
		
		private ViewHoler holder;
		
        public DialogListViewAdapter(LayoutInflater inflater, List<HomeInfo> list) {  
            this.list = list;  
            this.inflater = inflater;
        }
        
		public int getCount() {
			return this.list.size();
		}

		public Object getItem(int pos) {
			return list.get(pos);
		}

		/**
		 * The position doubles as the row id.
		 */
		public long getItemId(int id) {
			return id;
		}

		public View getView(int position, View v, ViewGroup container) {
			view = v;
			
			if (view == null) {
			
				view = inflater.inflate(R.layout.home_dialog_listview_item, null);
				
				holder = new ViewHoler();
				
				holder.img = (ImageView) view.findViewById(R.id.home_dialog_item_icon);
				holder.txt = (TextView) view.findViewById(R.id.home_dialog_item_txt);
				view.setTag(holder);
                
			} else {
				// reuse the holder that belongs to the recycled view
				holder = (ViewHoler) view.getTag();
			}

			// Concatenating with an empty string turns a null label into the text "null" rather
			// than failing.
			holder.txt.setText("" + list.get(position).getLabel());
			holder.img.setImageDrawable(list.get(position).getIcon());
			
			return view;
		}
		
		private class ViewHoler {
			ImageView img;
			TextView txt;
		}
    }

	/**
	 * Flags of 0 return all matching activities in the package manager's order; an empty result
	 * yields an empty list, and setHomeDefault then changes nothing because the search returns -1.
	 */
	public List<HomeInfo> getHomeInfos() {
		List<ResolveInfo> rList = pm.queryIntentActivities(
				getHomeIntent(), 0);
		List<HomeInfo> homeList = new ArrayList<HomeInfo>();

		for (ResolveInfo r : rList) {
			// The item field is overwritten each pass, so afterwards it holds only the last entry.
			item = new HomeInfo(r, pm, am);

			// set launcher activity name
			item.setName(r.activityInfo.name);

			// set launcher activity label
			item.setLabel(r.loadLabel(pm).toString());

			// set launcher bmp_icon

			item.setIcon(r.loadIcon(pm));

			// set launcher's packageName
			item.setPackageName(r.activityInfo.packageName);

			homeList.add(item);
		}
		setHomeDefault(homeList);

		return homeList;
	}

	/**
	 * Setting the package limits the home intent to activities of that one package.
	 */
	public Intent getHomeIntent(String pkgName) {
		return getHomeIntent().setPackage(pkgName);
	}

	public Intent getHomeIntent() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return homeIntent;
	}

	/**
	 * Flags are cleared only when a match is found; with homes A, B, C and a preferred home in B's
	 * package, pos is 1, all three are set false, then B is set true.
	 */
	public void setHomeDefault(List<HomeInfo> hInfos) {
		int pos = seekDefaultHome(hInfos);
		if (pos > -1 && pos < hInfos.size()) {
			
			for(HomeInfo x : hInfos) {
				x.isDefault = false;
			}
			
			hInfos.get(pos).isDefault = true;
		}
	}

	/**
	 * Returns -1 when no preferred home filter is registered.
	 */
	public int seekDefaultHome(List<HomeInfo> hInfos) {
		ComponentName dhCN = queryDefaultHome();

		if (dhCN != null)
			return seekDefaultHome(hInfos, dhCN.getPackageName());

		return -1;
	}

	/**
	 * The first entry whose checkDefault accepts the package wins, so later duplicates are never
	 * marked.
	 */
	public int seekDefaultHome(List<HomeInfo> hInfos, String pkgName) {

		for (int i = 0; i < hInfos.size(); i++) {
			if (hInfos.get(i).checkDefault(pkgName)) {
				return i;
			}
		}
		return -1;
	}

	public ComponentName queryDefaultHome() {
		List<IntentFilter> intentList = new ArrayList<IntentFilter>();
		List<ComponentName> cnList = new ArrayList<ComponentName>();
		// The two lists are filled in parallel: the filter at index i belongs to the component at
		// index i; a null package asks for preferred activities of every package.
		pm.getPreferredActivities(intentList, cnList, null);

		for (int i = 0; i < cnList.size(); i++) {
			IntentFilter dhIF = intentList.get(i);
			// The first filter carrying MAIN plus both HOME and DEFAULT is taken as the default
			// home; null means none was found.
			if (dhIF.hasAction(Intent.ACTION_MAIN)
					&& dhIF.hasCategory(Intent.CATEGORY_HOME)
					&& dhIF.hasCategory(Intent.CATEGORY_DEFAULT)) {
				return cnList.get(i);
			}
		}

		return null;
	}

}
