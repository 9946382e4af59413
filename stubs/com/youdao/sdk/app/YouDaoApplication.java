// Stand-in for the base SDK's class of the same name, which is the maker's and not fetched here.
package com.youdao.sdk.app;

import android.content.Context;

public class YouDaoApplication {

    public static String mAppKey;
    private static Context applicationContext;

    /**
     * Keeps the context and the app key for the library; null for both leaves it not initialised.
     */
    public static void init(Context context, String appKey) {
        applicationContext = context;
        mAppKey = appKey;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
