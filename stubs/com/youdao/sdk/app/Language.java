// Stand-in for the base SDK's class of the same name, which is the maker's and not fetched here.
package com.youdao.sdk.app;

public enum Language {
    ENGLISH("en");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
