/*
 * Reads and writes string and long settings in the private "config" preferences file, through one
 * instance created on first use. Each getter reads the file again when called, so values saved
 * elsewhere show up at once. String getters return null for a missing key, except getExp, which
 * returns "0"; long getters return 0. Writes use apply, which updates the in-memory values at once
 * and stores them to disk in the background.
 */
package com.landaren.jike;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved settings: the "config" preferences that ConfigRemoteDataSource and the repositories write,
 * plus the login/guest values.
 */
public class AppConfig {
    /**
     * Name of the one preferences file behind every accessor here.
     */
    private static final String NAME = "config";
    private static AppConfig mAppConfig;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (mAppConfig == null) {
            mAppConfig = new AppConfig();
        }
        return mAppConfig;
    }

    private SharedPreferences sp() {
        // Fetched on each call. JiKeApp sets its instance in attachBaseContext, so this works even
        // before the application's onCreate.
        return JiKeApp.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return sp().getString(key, null);
    }

    public void saveConfig(String key, String value) {
        // apply reports no failure, but a read right after it already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    /**
     * All entries go through one editor, so they land together in a single apply. A null value
     * removes its key.
     */
    public void saveConfigs(HashMap<String, String> configs) {
        SharedPreferences.Editor editor = sp().edit();
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * Keys that are not in the file are ignored.
     */
    public void removeConfigs(List<String> keys) {
        SharedPreferences.Editor editor = sp().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    // login / guest
    public String getUid() {
        return get("uid");
    }

    public String getToken() {
        return get("token");
    }

    public String getGid() {
        return get("gid");
    }

    /** Token expiry in epoch seconds; "0" when none is saved. */
    public String getExp() {
        // Unlike the other string getters, a missing key gives "0" rather than null.
        return sp().getString("exp", "0");
    }

    public String getPassset() {
        return get("passset");
    }

    public String getInstallationId() {
        return get("installation_id");
    }

    /** The last encrypted location (see LocationUtil.locationToAESBase64). */
    public String getGeo() {
        return get("geo");
    }

    public String getPushCount() {
        return get("push_count");
    }

    public void removePushCount() {
        sp().edit().remove("push_count").apply();
    }

    // config from the server
    public String getImgUrl() {
        return get("img_url");
    }

    public String getWebUrlHead() {
        return get("web_url");
    }

    public String getPltUrl() {
        return get("plt_url");
    }

    public String getDefaultHeadUrl() {
        return get("default_user_head_url");
    }

    public String getNotifyAvatarUrl() {
        return get("notify_head_url");
    }

    public String getBlankUrl() {
        return get("blank");
    }

    public String getBlankSerUrl() {
        return get("blank_ser");
    }

    public String getMapChinaUrl() {
        return get("map_china");
    }

    public String getTermsUrl() {
        return get("terms_url");
    }

    public String getPrivacy() {
        return get("privacy");
    }

    public String getPagSec() {
        return get("pag_sec");
    }

    /** Comma-joined search hints. */
    public String getSeekHints() {
        return get("seek_hints");
    }

    public String getWithRates() {
        return get("rates");
    }

    public String getWithMin() {
        return get("min");
    }

    public String getWithMax() {
        return get("max");
    }

    public String getWithHf_max() {
        return get("hf_max");
    }

    public String getWithHf_min() {
        return get("hf_min");
    }

    public String getWithF_lim() {
        return get("f_lim");
    }

    public String getWithF_ct() {
        return get("f_ct");
    }

    // update times
    public long getUpDateAt() {
        // 0 means no update time has been saved.
        return sp().getLong("uat", 0);
    }

    public long getAddressUpDate() {
        return sp().getLong("addressUat", 0);
    }

    public long getSeekIndexUpDate() {
        return sp().getLong("seekIndexUat", 0);
    }

    /** ReportRemote stores each option list's updatedAt under its type. */
    public long getResonUat(String type) {
        // type is used as the key itself, and a type never stored reads as 0.
        return sp().getLong(type, 0);
    }

    // seek time
    public void saveSeekTime(long def, long min, long max, int intvl) {
        // intvl is an int but is stored as a long, which getSeekTime reads back with getLong.
        sp().edit().putLong("time_def", def).putLong("time_min", min).putLong("time_max", max)
                .putLong("intvl", intvl).apply();
    }

    /** Keys: time_def, minTime, maxTime, interlTime. */
    public HashMap<String, Long> getSeekTime() {
        // The map's keys differ from the stored ones: time_min comes back as minTime, time_max as
        // maxTime and intvl as interlTime, while time_def keeps its name. Values never saved read
        // as 0.
        SharedPreferences sp = sp();
        HashMap<String, Long> seekTime = new HashMap<>();
        seekTime.put("time_def", sp.getLong("time_def", 0));
        seekTime.put("minTime", sp.getLong("time_min", 0));
        seekTime.put("maxTime", sp.getLong("time_max", 0));
        seekTime.put("interlTime", sp.getLong("intvl", 0));
        return seekTime;
    }

    // version
    public String getSavedVersionName() {
        return get("version_name");
    }

    public void saveVersionName(String versionName) {
        // Stored as an ordinary config string under "version_name".
        saveConfig("version_name", versionName);
    }

    /** Folder for the app's cached files. */
    public String getWorkSpacePath() {
        Context context = JiKeApp.getContext();
        File dir = context.getExternalFilesDir(null);
        // Uses the external app files folder, since getExternalFilesDir returns null when shared
        // storage is unavailable. Otherwise it uses the internal files folder.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
