// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVQuery (only its cache policies are used).
package com.avos.avoscloud;

public class AVQuery<T> {
    public enum CachePolicy { IGNORE_CACHE, NETWORK_ELSE_CACHE }
}
