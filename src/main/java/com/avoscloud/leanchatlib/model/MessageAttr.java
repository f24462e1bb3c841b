/*
 * Plain data holder with a single public username field.
 */
package com.avoscloud.leanchatlib.model;

public class MessageAttr {
	
	public String username;
	
	
}
