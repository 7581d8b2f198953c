/*
 * Static helpers that report app, device, locale and network details. Most of them reach system
 * services through AppConfig.context, which must be set first; only getNetworkType checks for a
 * null context. Each method is independent and keeps no state.
 */
package com.nd.analytics.obf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    public DeviceInfo() {
    }

    /**
     * 获取app版本名（不是versionCode），最多50个字符
     */
    public static String getAppVersion() {
        Context context = AppConfig.context;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        // Returned when the package lookup throws or the package has no version name. Any
        // result is cut to its first 50 characters.
        String version = "0.0";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                version = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (version.length() > 50) {
            version = version.substring(0, 50);
        }
        return version;
    }

    public static String getDeviceId() {
        // Depends on AppConfig.context; the value from TelephonyManager is returned unchecked.
        TelephonyManager tm = (TelephonyManager) AppConfig.context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        String version = Build.VERSION.RELEASE;
        // Cut to the first 50 characters, the same limit getAppVersion applies.
        if (version.length() > 50) {
            version = version.substring(0, 50);
        }
        return version;
    }

    public static long getTimezoneOffsetMinutes() {
        // Uses the raw offset, which leaves out daylight saving: UTC+8 gives 28,800,000 / 60,000 =
        // 480, and UTC-5 gives -300.
        return TimeZone.getDefault().getRawOffset() / 60000L;
    }

    public static String getLocale() {
        // Language and country joined by a hyphen, as in zh-CN; with no country set the result
        // ends in a bare hyphen, as in en-.
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    /**
     * Returns 0 with no context, 1 with no active network, 10 for Wi-Fi, 30 for mobile and 0 for
     * any other active type.
     */
    public static int getNetworkType() {
        Context context = AppConfig.context;
        if (context == null) {
            return 0;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return 1;
            }

            return activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ? 10 : (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 30 : 0);
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? false : info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists, is connected, and is Wi-Fi.
        return info != null && info.isConnected()?info.getType() == ConnectivityManager.TYPE_WIFI:false;
    }

    /**
     * Reports root when an su binary exists at either of two system paths; any exception during
     * the check gives false.
     */
    public static boolean isRooted() {
        boolean rooted = false;

        try {
            if ((new File("/system/bin/su")).exists() || (new File("/system/xbin/su")).exists()) {
                rooted = true;
            }
        } catch (Exception e) {
            rooted = false;
        }

        return rooted;
    }
}
