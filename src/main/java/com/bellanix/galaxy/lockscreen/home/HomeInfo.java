/*
 * Holds one launcher's label, icon and package for the home dialog, plus public isDefault and
 * isRunning flags. The constructor leaves every field at its default, so callers fill the fields
 * through the setters. setPackageName must come before checkDefault, which throws on a null
 * packageName, and before calcHomeRunningInfo.
 */
package com.bellanix.galaxy.lockscreen.home;

import android.app.ActivityManager;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One launcher as the home dialog lists it.
 */
public class HomeInfo {
	private String name;
	private String label;
	private Drawable icon;
	private String packageName;
	public boolean isDefault;
	public boolean isRunning;

	public HomeInfo(ResolveInfo resolveInfo, PackageManager pm, ActivityManager am) {
	}

	public void setName(String name) { this.name = name; }

	public String getLabel() { return label; }

	public void setLabel(String label) { this.label = label; }

	public Drawable getIcon() { return icon; }

	public void setIcon(Drawable icon) { this.icon = icon; }

	public String getPackageName() { return packageName; }

	public void setPackageName(String packageName) { this.packageName = packageName; }

	public boolean checkDefault(String pkg) {
		return packageName.equals(pkg);
	}

	/**
	 * Records whether this launcher's package has a running process.
	 */
	public void calcHomeRunningInfo(ActivityManager am) {
		// Reset first so that a second call does not keep a stale true.
		isRunning = false;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// No process list means the package counts as not running.
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			for (String pkg : process.pkgList) {
				if (pkg.equals(packageName)) {
					isRunning = true;
				}
			}
		}
	}
}
