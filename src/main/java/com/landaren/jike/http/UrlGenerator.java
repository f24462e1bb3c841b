/*
 * Builds query-string URLs for the server. Every URL starts with the platform name, app version
 * name and version code under the keys in BASE or NEEDLOGINBASE, then adds the login key, the user
 * id or caller pairs. Pairs are joined with & and =, and values are appended as they are, without
 * encoding. The login key is masked in the logs wherever it is written.
 */
package com.landaren.jike.http;

import android.text.TextUtils;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.http.port.IBase;
import com.landaren.jike.http.port.IDelAddress;
import com.landaren.jike.http.port.IDeleteService;
import com.landaren.jike.http.port.IDeleteServiewImg;
import com.landaren.jike.http.port.IGetAddressByAddressId;
import com.landaren.jike.http.port.IGetAddressByUserId;
import com.landaren.jike.http.port.IGetUserInfo;
import com.landaren.jike.http.port.INeedLogin;
import com.landaren.jike.http.port.IQueryById;
import com.landaren.jike.http.port.IQueryByKeyword;
import com.landaren.jike.http.port.IQueryByUserId;
import com.landaren.jike.http.port.IQueryChannel;
import com.landaren.jike.http.port.IQuiryService;
import com.landaren.jike.http.port.IServiceImg;
import com.landaren.jike.http.port.ISign;
import com.landaren.jike.http.port.ISmsCode;
import com.landaren.jike.http.port.ISurrounderTask;
import com.landaren.jike.http.port.IUpdateLocation;
import android.util.Log;
import com.landaren.jike.util.SystemUtils;

public class UrlGenerator implements
        IBase, ISmsCode, ISign, INeedLogin,
        IUpdateLocation, IGetUserInfo,
        IGetAddressByUserId, IGetAddressByAddressId, IDelAddress,
        ISurrounderTask, IQuiryService, IQueryByUserId, IQueryByKeyword,
        IQueryById, IServiceImg, IDeleteService, IQueryChannel, IDeleteServiewImg {
    private static final String PARAMS_SEPARATOR = "?";

    private static final String AND = "&";

    private static final String EQUALS = "=";

    /**
     * Returns url plus the three base pairs and a trailing key pair; BASE is read index by index
     * against three values, so it may hold at most three keys.
     */
    public static String getPostUrl(String url, String key) {
        String[] keys = BASE;
        String[] values = new String[]{"android", SystemUtils.getAppVersionName(JiKeApp.getInstance()),
                String.valueOf(SystemUtils.getAppVersionCode(JiKeApp.getInstance()))};
        StringBuilder url_builder = new StringBuilder();
        url_builder.append(PARAMS_SEPARATOR);
        for (int i = 0; i < keys.length; i++) {
            if (i != 0) {
                url_builder.append(AND);
            }
            url_builder.append(keys[i]).append(EQUALS).append(values[i]);
            Log.i("param", keys[i] + ":" + values[i]);

        }

        // The log line is written before the key is appended, so it shows the URL ending in key=
        // followed by a mask instead of the secret.
        url_builder.append(AND);
        url_builder.append("key").append(EQUALS);
        // 登录key不写入日志
        Log.i("post请求url：", url + url_builder.toString() + "***");
        url_builder.append(key);
        return url + url_builder.toString();
    }

    /**
     * Reuses getUrl with no extra keys for the base query, then adds the key and user id under
     * NEEDLOGIN[0] and NEEDLOGIN[1]; for user_id 7 the last pair's value is 7.
     */
    public static String getLoginedPostUrl(String url, String key, int user_id) {
        String orgin_url = getUrl(url, new String[0]);
        StringBuilder url_builder = new StringBuilder(orgin_url);
        url_builder.append(AND).append(NEEDLOGIN[0]).append(EQUALS).append(key);
        url_builder.append(AND).append(NEEDLOGIN[1]).append(EQUALS).append(user_id);
        return url_builder.toString();
    }

    public static String getLoginedGetUrl(String url, String[] otherKeys, String[] otherValues, String key, int user_id) {
        String[] keys = NEEDLOGINBASE;
        // Five values matched by index to NEEDLOGINBASE: platform, version name, version code,
        // login key, user id.
        String[] baseValues = new String[]{"android", SystemUtils.getAppVersionName(JiKeApp.getInstance()),
                String.valueOf(SystemUtils.getAppVersionCode(JiKeApp.getInstance())), key, String.valueOf(user_id)
        };

        StringBuilder url_builder = new StringBuilder();
        url_builder.append(PARAMS_SEPARATOR);
        Log.i("请求参数", "");
        for (int i = 0; i < keys.length; i++) {
            if (i != 0) {
                url_builder.append(AND);
            }
            url_builder.append(keys[i]).append(EQUALS).append(baseValues[i]);
            // 下标3为登录key，不写入日志
            Log.i("param", keys[i] + ":" + (i == 3 ? "***" : baseValues[i]));

        }
        // Extra pairs are optional; when given, otherValues must be at least as long as otherKeys,
        // and empty values are still written, unlike in getUrl.
        if (otherKeys != null) {
            for (int i = 0; i < otherKeys.length; i++) {
                url_builder.append(AND);
                Log.i("param", otherKeys[i] + ":" + otherValues[i]);

                url_builder.append(otherKeys[i]).append(EQUALS).append(otherValues[i]);
            }
        }
        return url + url_builder.toString();
    }

    /**
     * @param url    服务器url
     * @param keys   请求key值
     * @param values 请求value值 必须与key一一对应
     */
    @SafeVarargs
    public static String getUrl(String url, String[] keys, String... values) {
        String[] baseKeys = BASE;
        String[] baseValues = new String[]{"android", SystemUtils.getAppVersionName(JiKeApp.getInstance()),
                String.valueOf(SystemUtils.getAppVersionCode(JiKeApp.getInstance()))};

        StringBuilder url_builder = new StringBuilder();
        url_builder.append(PARAMS_SEPARATOR);
        Log.i("请求参数", "");
        for (int i = 0; i < baseKeys.length; i++) {
            if (i != 0) {
                url_builder.append(AND);
            }
            url_builder.append(baseKeys[i]).append(EQUALS).append(baseValues[i]);
            Log.i("param", baseKeys[i] + ":" + baseValues[i]);

        }
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                // values is indexed by the positions in keys, so it must have at least as many
                // entries as keys.
                if (!TextUtils.isEmpty(values[i])) {
                    url_builder.append(AND);
                    Log.i("param", keys[i] + ":" + values[i]);

                    url_builder.append(keys[i]).append(EQUALS).append(values[i]);
                }
            }
        }
        return url + url_builder.toString();
    }
}
