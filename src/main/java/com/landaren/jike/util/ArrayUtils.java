/*
 * Copies an array's elements, in order, into a new ArrayList, and returns null for a null or empty
 * array.
 */
package com.landaren.jike.util;

import java.util.ArrayList;

public class ArrayUtils {

    /**
     * 将数组转成 ArrayLsit
     */
    public static <T> ArrayList<T> arraysToArrayList(T[] t) {
        if (t == null || t.length == 0) {
            return null;
        }
        ArrayList<T> curs = new ArrayList<T>();
        for (T ct : t) {
            curs.add(ct);
        }
        return curs;
    }

}
