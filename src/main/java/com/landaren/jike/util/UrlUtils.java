/*
 * Rebuilds a URL from its scheme, authority and path, so any query or fragment is dropped. It then
 * appends "!" plus UIUtil.getDpi(), and UIUtil.isLagerImage(isLager) when showFormat is true.
 */
package com.landaren.jike.util;

import android.net.Uri;

public class UrlUtils {
	/**
	 * 对URL进行加工
	 */
	public static String handlerUrl(String oldUrl, boolean isLager, boolean showFormat){
		StringBuilder builder = new StringBuilder();
		
		Uri uri = Uri.parse(oldUrl);
		
		String protocol = uri.getScheme();
		String server = uri.getAuthority();
		String path = uri.getPath();
		
		builder.append(protocol).append("://").append(server).append(path).append("!").append(UIUtil.getDpi());
		
		if(showFormat){
			builder.append(UIUtil.isLagerImage(isLager));
		}
		
		return builder.toString();
	}
}
