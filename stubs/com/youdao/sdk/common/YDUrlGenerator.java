// Stand-in for the base SDK's class of the same name, which is the maker's and not fetched here.
package com.youdao.sdk.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class YDUrlGenerator {

    private String appKey;

    public YDUrlGenerator(Context context) {
    }

    public YDUrlGenerator withAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * A new mutable map of the request's common parameters: the app key.
     */
    public Map<String, String> generateUrlMap() {
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        return params;
    }
}
