// Stand-in for the base SDK's class of the same name, which is the maker's and not fetched here.
package com.youdao.sdk.ydtranslate;

import android.content.Context;

public class TranslateSdk {

    /**
     * The MD5 hex digest of appKey, input, salt and key, joined.
     */
    public String sign(Context context, String appKey, String input, String salt, String key, String signType) {
        return EncryptionUtil.MD5(appKey + input + salt + key);
    }
}
