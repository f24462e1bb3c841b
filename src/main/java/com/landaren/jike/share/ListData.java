/*
 * Holds one share-sheet entry: a type key, an icon and display text.
 */
package com.landaren.jike.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ListData {
    public String type;
    public Drawable icon;
    public String text;

    public ListData() {
    }

    /**
     * text is the string resource whose name equals type; e.g. type wechat reads the string named
     * wechat. An unknown name gives id 0, and getString then throws.
     */
    public ListData(Drawable icon, String type, Context context) {
        this.icon = icon;
        this.type = type;
        Resources resources = context.getResources();
        this.text = resources.getString(resources.getIdentifier(type,
                "string", context.getPackageName()));
    }
}
