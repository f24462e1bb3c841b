/*
 * Plain data holder for a nick name, avatar URL and numeric user id.
 */
package com.avoscloud.leanchatlib.model;

public class AttrUserInfo {

	public String nickName;
	public String avatarUrl;
	public long userId;
}
