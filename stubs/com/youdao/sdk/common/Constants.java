// Stand-in for the base SDK's class of the same name, which is the maker's and not fetched here.
package com.youdao.sdk.common;

public class Constants {

    /** Audio format, also the extension of the cached file. */
    public static final String SOUND_OUTPUT_WAV = "wav";

    /** Voice: young woman. */
    public static final String VOICE_GIRL_TTS = "0";
}
