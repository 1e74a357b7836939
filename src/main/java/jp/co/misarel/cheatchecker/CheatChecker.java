/*
 * Runs three device checks for the Unity app and reports whether the device passes all of them.
 * validate calls the root check, the installed-tool check and the kernel-module check in that
 * order, and returns false at the first hit, so later checks are skipped. The two package-scanning
 * checks each reload the shared static context from the current Unity activity before they use it.
 */
package jp.co.misarel.cheatchecker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class CheatChecker {
	public static boolean validate() {
		if (isDeviceRooted()) {
			return false;
		} else if (isInstalledTools()) {
			return false;
		} else if (isRunningOnBlueStacks()) {
			return false;
		}

		return true;
	}
	/**
	 * Shared by both package scans and overwritten on each call; a null current activity makes
	 * those scans report that nothing was found.
	 */
	private static Context context;
	public static boolean isDeviceRooted() {
		context = UnityPlayer.currentActivity;
		String tags = Build.TAGS;
		// A Build.TAGS value containing test-keys means the system image was signed with
		// non-release keys.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		try {
			if (new File("/system/app/Superuser.apk").exists()) {
				return true;
			}
		} catch (Exception e) {
			// a file check that throws falls through to the package scan
		}
		if(context != null)
		{
			List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo app : appList) {
			  // FLAG_SYSTEM is the lowest bit, so the masked value is 0 or 1, and this keeps only
			  // apps not flagged as system apps.
			  if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
			    if (app.packageName.startsWith("eu.chainfire.supersu") || app.packageName.startsWith("com.noshufou.android.su")) {
			      return true;
			    }
			  }
			}
		}
		return false;
	}
	public static boolean isInstalledTools()
	{
		context = UnityPlayer.currentActivity;
		if(context != null)
		{
			List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo app : appList) {
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
					if (app.packageName.startsWith("com.hexview.android.memspector")) {
						return true;
					}
					if (app.packageName.startsWith("com.cih.game_cih")) {
						return true;
					}
					if (app.packageName.startsWith("jp.kbc.ma34.devicefaker")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	public static boolean isRunningOnBlueStacks() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/modules"));

			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Matches kernel module names beginning with bst; the first match returns at
					// once, and the finally block still closes the reader.
					if (line.startsWith("bst")) {
						return true;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// an unreadable module list counts as not BlueStacks
		}
		return false;
	}
}
