// Stand-in for Umeng's UmengUpdateAgent: there is no update service here, so an update check finds nothing to offer.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void update(Context context) {
    }
}
