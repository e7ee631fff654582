/*
 * Static Android utilities covering storage figures for the app's external downloads directory,
 * keyboard hiding, location-mode lookup, wiping the app's private data directory, a persisted
 * per-install identifier, device, build and package details, connectivity, and opening the app's
 * system settings screen. The methods are largely independent of one another. clearApplicationData
 * relies on deleteRecursive. getInstallationId and getAndroidVersionName fill static fields on
 * first use, and later calls reuse them.
 */
package com.albevia.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class ApplicationHelper {

	public static final String APPLICATION_ID = "ApplicationId";

    /**
     * Location modes read by getLocationMode, with Unknown for any setting value outside the four
     * known ones.
     */
    public enum LocationModeEnum {
        Off,
        SensorsOnly,
        BatterySaving,
        HighAccuracy,
        Unknown;
        @Override
        public String toString() {
            switch(this) {
                case Off:
                    return "Off";
                case SensorsOnly:
                    return "GPS Only";
                case BatterySaving:
                    return "Battery Saving (Wifi, Mobile)";
                case HighAccuracy:
                    return "High Accuracy (GPS, Wifi, Mobile)";

                default:
                    return "Unknown";
            }
        }
    }

	public static long getStorageSizeBytes(Context context) {
		StatFs stat = new StatFs(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
		// The long cast on one operand makes the multiplication run in long arithmetic; a block
		// size of 4096 times 1,000,000 blocks gives 4,096,000,000, which would overflow an int.
		return stat.getBlockSize() * (long) stat.getBlockCount();
	}
	
	public static long getAvailableSpaceBytes(Context context) {
		StatFs stat = new StatFs(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
		// Counts only blocks available to the app, so this figure can be smaller than
		// getStorageSizeBytes even on an otherwise empty volume.
		return stat.getAvailableBlocks() * (long) stat.getBlockSize();
	}
	
	public static void hideKeyboard(Activity activity)  {
		InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		// With nothing focused there is no view to take a window token from, so a detached
		// throwaway View is used to avoid calling getWindowToken on null.
		if (v == null) {
			v = new View(activity);
		}

		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

    public static LocationModeEnum getLocationMode(Context context) {
        // Stays Unknown when the setting is missing (exception swallowed below) or holds a value
        // other than 0 to 3.
        LocationModeEnum result = LocationModeEnum.Unknown;
        try {
            int mode = Settings.Secure.getInt(
                    context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            switch(mode){
                case 0:
                    result = LocationModeEnum.Off;
                    break;
                case 1:
                        result = LocationModeEnum.SensorsOnly;
                    break;
                case 2:
                    result = LocationModeEnum.BatterySaving;
                    break;
                case 3:
                    result = LocationModeEnum.HighAccuracy;
                    break;
            }
        } catch(Settings.SettingNotFoundException err) {}
        return result;
    }

    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        // The parent of the cache directory is the app's private data root, so every sibling of
        // the cache (and the cache itself) is removed below.
        File appDir = cache.getParentFile();
        Log.d("App Dir", appDir.getAbsolutePath());
        for (File f: appDir.listFiles()) {
            if (f.isDirectory()) {
                // A directory named lib is skipped and kept; any other entry, file or directory,
                // is deleted.
                if ("lib".equals(f.getName())) {
                    continue;
                }
            }
            deleteRecursive(f);
        }
    }
    /**
     * Deletes children before the entry itself because a directory can only be deleted once empty;
     * each outcome is logged rather than returned.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        boolean success = fileOrDirectory.delete();
        Log.d(String.format("del %s", (success?"success":"fail")),fileOrDirectory.getAbsolutePath());
    }

	/**
	 * Unlike deleteRecursive, stops at the first child that fails to delete and returns false,
	 * leaving the remaining children in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	private static final String PREF_INSTALLATION_ID = "InstallationId";
	private static String installationId = null;

	/**
	 * Synchronized so that concurrent first calls cannot each generate and store a different UUID.
	 */
	public synchronized static String getInstallationId(Context context) {
		if (installationId == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_INSTALLATION_ID, Context.MODE_PRIVATE);
			installationId = prefs.getString(PREF_INSTALLATION_ID, null);
			// Only on the very first run is a random UUID created; commit writes it synchronously
			// so the same value is read back on later launches.
			if (installationId == null) {
				installationId = UUID.randomUUID().toString();
				SharedPreferences.Editor editor =  prefs.edit();
				editor.putString(PREF_INSTALLATION_ID, installationId);
				editor.commit();
			}
		}
		
		return installationId;
	}
	
	public static String getDeviceInfo() {
		// Six fields joined with slashes, in the order manufacturer, brand, product, device, SDK
		// level, release string.
		return String.format("%s/%s/%s/%s/%s/%s", Build.MANUFACTURER, Build.BRAND, Build.PRODUCT, Build.DEVICE, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
	}
	
	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}
	
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Availability is judged only by whether an active network entry exists.
		return activeNetworkInfo != null;
	}
	
	public static String getDeviceId(Context context) {
        if (context == null) {
            // A null context yields the literal "Unknown" instead of a lookup.
            return "Unknown";
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
	
	public static String getApplicationName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getApplicationVersion(Context context) {
		// "?" is returned when the package cannot be found.
		String versionName = "?";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	public static int getApplicationVersionCode(Context context) {
		// 0 is returned when the package cannot be found.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static final String UNKNOWN = "Unknown";
	public static final String NONE = "None";
	public static final String NO_CODENAME = "No codename";
	public static final String PETIT_FOUR = "Petit Four";
	public static final String CUPCAKE = "Cupcake";
	public static final String DONUT = "Donut";
	public static final String ECLAIR = "Eclair";
	public static final String FROYO = "Froyo";
	public static final String GINGERBREAD = "Gingerbread";
	public static final String HONEYCOMB = "Honeycomb";
	public static final String ICE_CREAM_SANDWICH = "Ice Cream Sandwich";
	public static final String JELLY_BEAN = "Jelly Bean";
	public static final String KIT_KAT = "KitKat";
	public static final String LOLLIPOP = "Lollipop";
	public static final String MARSHMALLOW = "Marshmallow";
	public static final String NOUGAT = "Nougat";
	public static final String OREO = "Oreo";
	public static final String PIE = "Pie";

	/**
	 * Lazily filled map from API level to release name, built on the first call to
	 * getAndroidVersionName.
	 */
	private static HashMap<Integer, String> androidVersionNames;

	public static String getAndroidVersionCode() {
		return Build.VERSION.RELEASE;
	}

	public static String getAndroidVersionName() {
		if (androidVersionNames == null) {
			androidVersionNames = new HashMap<Integer, String>();

			// Several API levels share one name, for example 21 and 22 both map to Lollipop.
			androidVersionNames.put(0, NONE);
			androidVersionNames.put(1, NO_CODENAME);
			androidVersionNames.put(2, PETIT_FOUR);
			androidVersionNames.put(3, CUPCAKE);
			androidVersionNames.put(4, DONUT);
			androidVersionNames.put(5, ECLAIR);
			androidVersionNames.put(6, ECLAIR);
			androidVersionNames.put(7, ECLAIR);
			androidVersionNames.put(8, FROYO);
			androidVersionNames.put(9, GINGERBREAD);
			androidVersionNames.put(10, GINGERBREAD);
			androidVersionNames.put(11, HONEYCOMB);
			androidVersionNames.put(12, HONEYCOMB);
			androidVersionNames.put(13, HONEYCOMB);
			androidVersionNames.put(14, ICE_CREAM_SANDWICH);
			androidVersionNames.put(15, ICE_CREAM_SANDWICH);
			androidVersionNames.put(16, JELLY_BEAN);
			androidVersionNames.put(17, JELLY_BEAN);
			androidVersionNames.put(18, JELLY_BEAN);
			androidVersionNames.put(19, KIT_KAT);
			androidVersionNames.put(20, KIT_KAT);
			androidVersionNames.put(21, LOLLIPOP);
			androidVersionNames.put(22, LOLLIPOP);
			androidVersionNames.put(23, MARSHMALLOW);
			androidVersionNames.put(24, NOUGAT);
			androidVersionNames.put(25, NOUGAT);
			androidVersionNames.put(26, OREO);
			androidVersionNames.put(27, OREO);
			androidVersionNames.put(28, PIE);
		}

		if (androidVersionNames.containsKey(Build.VERSION.SDK_INT)) {
			return androidVersionNames.get(Build.VERSION.SDK_INT);
		}

		// Levels missing from the map fall back to the name of the field at index SDK_INT in the
		// public field array of Build.VERSION_CODES.
		return Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT]
				.getName();
	}

	/**
	 * The lookup exception is not caught here, so a missing package propagates to the caller.
	 */
	public static boolean isDebugBuild(Context context) throws Exception {
		int flags = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.flags; 
		// Tests only the debuggable bit of the application flags.
		if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			return true;
		}
		
		return false;
	}

	public static void openSettings(Context context) {
		Intent appSettingsIntent = new Intent();
		appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// A package: URI naming this app makes the settings action open this app's details page.
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		appSettingsIntent.setData(uri);
		context.startActivity(appSettingsIntent);
	}
}
