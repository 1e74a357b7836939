/*
 * Decides whether the app runs in a permitted environment by running three independent probes:
 * build tags and known files for root tools, installed non-system packages by name prefix, and the
 * kernel module list. validate returns true only when all three report false, and it
 * short-circuits, so a root hit skips the later probes. Both package probes first store the
 * current Unity activity in the shared static context, and they report false when no activity is
 * available.
 */
package jp.co.misarel.mirror;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CheatChecker {
    /**
     * Shared by both package probes and overwritten on each call, so it holds whichever activity
     * was current at the latest probe.
     */
    private static Context context;

    public static boolean validate() {
        return !isDeviceRooted() && !isInstalledTools() && !isRunningOnBlueStacks();
    }

    public static boolean isDeviceRooted() {
        context = UnityPlayer.currentActivity;
        String buildTags = Build.TAGS;
        // A build whose tags include test-keys counts as rooted before any file or package check
        // runs.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
            if (new File("/system/app/SuperSU/SuperSU.apk").exists()) {
                return true;
            }
        } catch (Exception e) {
            // A file check that throws falls through to the package scan.
        }
        // Without a context the package scan cannot run, so this reports false.
        if (context == null) {
            return false;
        }
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // FLAG_SYSTEM is bit value 1, so this skips apps flagged as system apps and matches
            // prefixes only among user-installed packages; the first match ends the scan with
            // true.
            if ((ApplicationInfo.FLAG_SYSTEM & app.flags) != 1) {
                if (app.packageName.startsWith("eu.chainfire.supersu")) {
                    return true;
                }
                if (app.packageName.startsWith("com.noshufou.android.su")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInstalledTools() {
        context = UnityPlayer.currentActivity;
        if (context == null) {
            return false;
        }
        // Same system-app filter as the root scan, with three other prefixes; an empty installed
        // list yields false.
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if ((ApplicationInfo.FLAG_SYSTEM & app.flags) != 1) {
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
        return false;
    }

    public static boolean isRunningOnBlueStacks() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/modules"));
            try {
                String line;
                // Reads line by line and returns true on the first line that begins with bst; the
                // finally block closes the reader on that early return as well.
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("bst")) {
                        return true;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // An unreadable module list counts as not running on BlueStacks
        }
        return false;
    }
}
