/*
 * Produces a stable device id along with some display and app facts. getUniqueID tries, in order,
 * the cached preference, a file on external storage, the IMEI, the Android ID and finally a random
 * UUID. A derived id is written to both the file and the preferences, so clearing the preferences
 * is undone from the file on the next call. The preference, telephony, settings and package
 * lookups read the context field, which must be set before they run.
 */
package com.landaren.jike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public class UserInfoRepository {

    /**
     * The class declares no constructor, so this package-private field must be assigned, non-null,
     * before getPrefs, getImeiId, getAndroidId or getVersion run.
     */
    Context context;

    private static final String TAG = "UserInfoRepository";

    public static final String USER_PREF_NAME = "user_token";

    public static final String USER_KEY = "user_token";

    public static final String ERROR_DEVICE_ID = "000000000000000";

    public static final String DEFAULT_DIRECTORY = "/TreeholeTempData/";

    private static final String UNIQUE_ID_KEY = "unique_id_key";

    SharedPreferences prefs;

    /**
     * Lazily opens the private preferences file named after TAG (mode 0 is MODE_PRIVATE) and
     * reuses it on later calls.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(TAG, 0);
        }
        return prefs;
    }

    /*
     * 获取系统唯一标示ID
     *  1 先从Preferences缓存中获取
     *  2 再从临时文件中获取
     *  3 imei id;
     *  4 android id;
     *  5 自动生成唯一ID
     */
    public String getUniqueID() {
        String uniqueID = getPrefs().getString(UNIQUE_ID_KEY, null);
        // A value counts as missing when it is null, empty or equal to ERROR_DEVICE_ID; the same
        // test gates each fallback below.
        if (uniqueID == null || uniqueID.equals("") || uniqueID.equals(ERROR_DEVICE_ID)) {
            uniqueID = getUniqueIdFromFile();
            if (uniqueID == null || uniqueID.equals("") || uniqueID.equals(ERROR_DEVICE_ID)) {
                Log.e(TAG, "getDeviceIdFrom file is null");
                uniqueID = getImeiId();
                if (uniqueID == null || uniqueID.equals("") || uniqueID.equals(ERROR_DEVICE_ID)) {
                    Log.e(TAG, "getDeviceId is null");
                    uniqueID = getAndroidId();
                }
                if (uniqueID == null || uniqueID.equals("") || uniqueID.equals(ERROR_DEVICE_ID)) {
                    try {
                        Log.e(TAG, "getAndroidId is null");
                        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    } catch (Exception e) {}
                }

                if (uniqueID == null || uniqueID.equals("") || uniqueID.equals(ERROR_DEVICE_ID)) {
                    Log.e(TAG, "getMacAddress is null");
                    uniqueID = ("onefi-" + UUID.randomUUID().toString());
                }

                // Only a newly derived id reaches this point. It is saved to the file and cached
                // in the preferences, so later calls return after the first lookup.
                saveUniqueIdInFile(uniqueID);
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putString(UNIQUE_ID_KEY, uniqueID);
                editor.commit();
            } else {
                // The file already held an id, so only the preference cache is refilled and the
                // file is left unchanged.
                SharedPreferences.Editor editor = getPrefs().edit();
                editor.putString(UNIQUE_ID_KEY, uniqueID);
                editor.commit();
            }
        }
        return uniqueID;
    }

    private String getImeiId() {
        // A null result here sends getUniqueID on to the Android ID.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        return deviceId;
    }

    private String getSerialNO() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Calls the static SystemProperties.get(key, default) through reflection. The receiver
            // argument is ignored for a static method, "unknown" comes back when the property is
            // unset, and any reflection failure leaves null.
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception e) {

        }
        return serial;
    }

    private String getAndroidId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    public void clear() {
        // Clears only the preferences. The external file survives, so the next getUniqueID reads
        // the old id back from it and caches it again.
        getPrefs().edit().clear().commit();
    }

    private void saveUniqueIdInFile(String id) {
        File uniqueIdDirectory = new File(Environment.getExternalStorageDirectory(), DEFAULT_DIRECTORY);
        if (!uniqueIdDirectory.exists()) {
            // mkdir creates a single directory level; if it fails, createNewFile below throws and
            // the method returns without writing.
            uniqueIdDirectory.mkdir();
        }
        File uniqueIdFile = new File(Environment.getExternalStorageDirectory(), DEFAULT_DIRECTORY + ".temp");
        if (!uniqueIdFile.exists()) {
            try {
                uniqueIdFile.createNewFile();
            } catch (IOException e) {
                
                e.printStackTrace();
                return;
            }
        }
        BufferedWriter bWriter = null;
        try {
            // Opening with append set to false truncates the file first, so a null or empty id
            // leaves it empty, and getUniqueIdFromFile then reads that as null.
            bWriter = new BufferedWriter(new FileWriter(uniqueIdFile, false));
            if (bWriter != null) {
                if (id != null && !id.equals("")) {
                    bWriter.write(id);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bWriter != null) {
                try {
                    bWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getUniqueIdFromFile() {
        File uniqueIdFile = new File(Environment.getExternalStorageDirectory(), DEFAULT_DIRECTORY + ".temp");
        BufferedReader bReader = null;
        String uniqueIdFromFile = null;
        try {
            bReader = new BufferedReader(new FileReader(uniqueIdFile));
            if (bReader != null) {
                // Only the first line is read. A missing file throws FileNotFoundException, an
                // IOException, so the method returns null and getUniqueID moves on to the next
                // source.
                uniqueIdFromFile = bReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return uniqueIdFromFile;
    }



    public int getWindowWidth(Context context) {
        // Uses the context argument rather than the field and reports the default display's size
        // in pixels, as getWindowHeight does too.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    
    public int getWindowHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

	public static int dpToPx(int dp) {
	    // The cast truncates: at density 1.5, 15 dp gives 22.5 and returns 22. System resources
	    // are used, so no context is needed.
	    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int pxToDp(int px) {
	    // Also truncates: 100 px at density 3.0 gives 33.3 and returns 33.
	    return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	public String getVersion() {
        // Stays empty if the package lookup throws NameNotFoundException; otherwise it holds the
        // manifest's versionName.
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    
    

}
