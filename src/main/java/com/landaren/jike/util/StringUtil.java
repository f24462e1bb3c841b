package com.landaren.jike.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.widget.TextView;

import com.landaren.jike.AppConfig;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	private String mTermsUrl;//协议
	private String mPrivacy;//隐私
	private String mImageUrlHead;
	private String mWebUrlHead;
	private static final StringUtil INSTANCE = new StringUtil();

	public static StringUtil getInstance() {
		return INSTANCE;
	}

	public static String bindUrl(String url) {
		if (url == null) {
			return null;
		}
		if (url.startsWith("http://")
				|| url.startsWith("https://")) {
			return url;
		}

		StringBuilder builder = new StringBuilder("https://api.app.example/v2.0/");

		builder.append(url);

		return builder.toString();
	}

	public static String strcatGetUrl(String url, ArrayMap<String, String> map) {
		String uUrl = bindUrl(url);
		StringBuilder builder = new StringBuilder(uUrl);
		if (map == null) {
			return builder.toString();
		}
		for (int i = 0; map.size() > i; i++) {
			if (i == 0) {
				builder.append("?");
			} else {
				builder.append("&");
			}
			String key = map.keyAt(i);
			builder.append(key + "=" + map.valueAt(i));
		}
		return builder.toString();
	}

	/**
	 * 获取七牛的图片地址
	 */
	public static String getQiNiuImageUrl(String url, int width, int height,boolean isPlt) {
		String imageUrl = "";
		if (url != null) {
			if (width == 0 && height == 0)
				return "";
			if (isPlt && getPltUrlHead() == null) {
				return "";
			}
			if (!isPlt && getImageUrlHead() == null) {
				return "";
			}
			StringBuilder builder;
			if(isPlt){
				builder = new StringBuilder(getPltUrlHead());
			}else{
				builder = new StringBuilder(getImageUrlHead());
			}
			builder.append(url).append("?imageView2/2").append(height == 0 ? "" : "/h/" + height)
					.append(width == 0 ? "" : "/w/" + width);
			imageUrl = builder.toString();
		}
		return imageUrl;
	}
	
	
	public static String strcatImageUrl(String url, String msg) {
		if (url != null) {
			if (msg != null) {
				url = url + "?imageView2" + msg;
			}
		}
		if (getImageUrlHead() == null || url == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(getImageUrlHead());
		builder.append(url);
		return builder.toString();
	}

	public static String strcatHtmlUrl(String url) {
		if (getWebUrlHead() == null || url == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(getWebUrlHead());
		builder.append(url);
		return builder.toString();
	}

	/**
	 * 按七牛imageView2模式0构建图片Uri
	 *
	 * @param url
	 * @param w
	 * @param h
	 * @return
	 */
	public static Uri createZeroImageUri(String url, int w, int h) {
		String str = null;
		if (h == 0 && w != 0) {
			str = String.format("/0/w/%d/format/webp/interlace/1", w);
		} else if (w == 0 && h != 0) {
			str = String.format("/0/h/%d/format/webp/interlace/1", h);
		} else if (w != 0 && h != 0) {
			str = String.format("/0/w/%d/h/%d/format/webp/interlace/1", w, h);
		}
		if (url == null) {
			url = getDefaultAvatarUrl();
			if (url != null)
				return Uri.parse(url);
		} else {
			String tmp =strcatImageUrl(url, str);
			if (tmp != null)
				return Uri.parse(tmp);
		}

		return null;
	}

	/**
	 * 按七牛imageView2模式1构建图片Uri
	 *
	 * @param url
	 * @param w
	 * @param h
	 * @return
	 */
	public static Uri createOneImageUri(String url, int w, int h) {
		String str = null;
		if (h == 0 && w != 0) {
			str = String.format("/1/w/%d/format/webp/interlace/1", w);
		} else if (w == 0 && h != 0) {
			str = String.format("/1/h/%d/format/webp/interlace/1", h);
		} else if (w != 0 && h != 0) {
			str = String.format("/1/w/%d/h/%d/format/webp/interlace/1", w, h);
		}
		if (url == null) {
			url = getDefaultAvatarUrl();
			if (url != null)
				return Uri.parse(url);
		} else {
			String tmp = strcatImageUrl(url, str);
			if (tmp != null)
				return Uri.parse(tmp);
		}
		return null;
	}

	/**
	 * 按七牛imageView2模式3构建图片Uri
	 *
	 * @param url
	 * @param w
	 * @param h
	 * @return
	 */
	public static Uri createThreeImageUri(String url, int w, int h) {
		String str = null;
		if (h == 0 && w != 0) {
			str = String.format("/3/w/%d/format/webp/interlace/1", w);
		} else if (w == 0 && h != 0) {
			str = String.format("/3/h/%d/format/webp/interlace/1", h);
		} else if (w != 0 && h != 0) {
			str = String.format("/3/w/%d/h/%d/format/webp/interlace/1", w, h);
		}
		if (url == null) {
			url = getDefaultAvatarUrl();
			if (url != null)
				return Uri.parse(url);
		} else {
			String tmp = strcatImageUrl(url, str);
			if (tmp != null)
				return Uri.parse(tmp);
		}
		return null;
	}

	public static String getPltUrlHead() {
		return AppConfig.getInstance().getPltUrl();
	}

	public static String getImageUrlHead() {
		return AppConfig.getInstance().getImgUrl();
	}

	public static String getWebUrlHead() {
		return AppConfig.getInstance().getWebUrlHead();

	}
	public static String getmTermsUrl() {
		return AppConfig.getInstance().getTermsUrl();

	}
	public static String getmPrivacy() {
		return AppConfig.getInstance().getPrivacy();

	}
	/**
	 * 获取js返回的字符串：可空
	 * 
	 * @param status
	 *            状态码
	 * @param map
	 *            传的数据
	 * @return
	 */
	public static String getJSresult(String status, Map<String, Float> map) {
		StringBuffer result = new StringBuffer();
		result.append("{\"status\":");
		result.append("\"" + status + "\",");
		result.append("\"data\":{");
		if (map != null) {
			boolean isFirst = true;
			for (Map.Entry<String, Float> entry : map.entrySet()) {
				if (!isFirst) {
					result.append(",");
				}
				isFirst = false;
				result.append("\"").append(entry.getKey()).append("\":").append(entry.getValue());
			}
		}
		result.append("}}");
		return result.toString();
	}

	public static void setTvDeleteString(TextView tv, String text) {
		SpannableString sp = new SpannableString(text);
		sp.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(sp);
	}
	public static String getDefaultAvatarUrl(){
		return AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getDefaultHeadUrl();
	}
	public static String getDefaultBlackUrl(){
		return  AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getBlankUrl();
	}

	public static String getDefaultBlackSerUrl(){
		return AppConfig.getInstance().getPltUrl() + AppConfig.getInstance().getBlankSerUrl();
	}

	/**
	 * 获取当前版本号
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 获取本地图片
	 * @param resId
	 * @return
	 */
	public static Uri getResPic(Context context,int resId) {
		return Uri.parse("res://"+context.getPackageName()+"/"+resId);
	}


	/**
	 * 获取Assets里面图片
	 * @return
	 */
	public static Uri getAssetsPic(Context context,String picNameSuffix) {
		return Uri.parse("asset:///"+picNameSuffix);
	}

	/**
	 * 
	 * [验证手机号码]<BR>
	 * 功能描述：
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
		boolean flag = false;
		if (!(mobile == null || mobile.equals(""))) {
			String regex = "^[1][34578][0-9]{9}$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(mobile);
			flag = matcher.matches();
		}
		return flag;
	}

	/**
	 * 
	 * [验证验证码]<BR>
	 * 功能描述：
	 * @param verifyCode
	 * @return
	 */
	public static boolean isNumeric(String verifyCode) {
		boolean flag = false;
		if (!(verifyCode == null || verifyCode.equals(""))) {
			String regex = "^[0-9]{6}$";
			Pattern pat = Pattern.compile(regex);
			Matcher mat = pat.matcher(verifyCode);
			if (mat.find() == true) {
				flag = true;
			}
		}
		return flag;
	}


	public static boolean isTimeSlotEnable(String str) {
		boolean flag = false;
		if (!(str == null || str.equals(""))) {
			String regex = "[1]+";
			Pattern pat = Pattern.compile(regex);
			Matcher mat = pat.matcher(str);
			if (mat.find() == true) {
				flag = true;
			}
		}
		return flag;
	}


	/*--@brief 根据给定的区县adcode换去城市查询用的ccode
　　　　@[adcode]　　给定的区县adcode
　　　　@return　城市的ccode
　　*/
	public static String getCcode(String adcode) {
		String ccode;
		String pcode = adcode.substring(0,2);
		Pattern pt = Pattern.compile("\\d{2}90\\d{2}");
		Matcher mt = pt.matcher(adcode);
		if ((pcode.startsWith("11")) || (pcode.startsWith("12")) || (pcode.startsWith("31"))
				|| (pcode.startsWith("50"))) {
			ccode = pcode + "0100";
		}else if(mt.matches()){
			ccode = adcode;
		} else {
			ccode = adcode.substring(0,4) + "00";
		}
		return ccode;
	}
}
