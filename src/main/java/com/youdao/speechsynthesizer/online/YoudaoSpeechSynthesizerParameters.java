/*
 * Immutable set of speech synthesis options, created through the nested Builder, plus the code
 * that turns them into request parameters. params() takes the app-key and device fields from
 * YDUrlGenerator, adds the text, a random salt and a signature over them, then the voice options.
 * paramString() flattens that map into a percent-encoded query string, which SpeechHelper encrypts
 * into the request URL. The getters apply the language and timeout defaults at read time, so the
 * stored fields keep whatever the builder held.
 */
package com.youdao.speechsynthesizer.online;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.Constants;
import com.youdao.sdk.common.YDUrlGenerator;
import com.youdao.sdk.ydtranslate.TranslateSdk;

import java.util.Map;
import java.util.Random;

/**
 * 必填参数全部在这些参数中
 * 必填项 文档中的 {@link this#getLanType()}   默认为英文
 **/

public final class YoudaoSpeechSynthesizerParameters {

    private final int mTimeout;
    private final String mSource;
    private final String mLanType;
    private final String mFormat;
    private final String mVoice;
    private final float mSpeed;
    private final float mVolume;

    private final String filePath;

    private final String fileName;

    public String getmFormat() {
        return mFormat;
    }

    /**
     * Copies every builder field once; later calls on the same builder do not reach this object.
     */
    public YoudaoSpeechSynthesizerParameters(Builder builder) {
        this.mTimeout = builder.timeout;
        this.mSource = builder.source;
        this.mLanType = builder.lanType;
        this.mFormat = builder.format;
        this.mVoice = builder.voice;
        this.mSpeed = builder.speed;
        this.mVolume = builder.volume;
        this.filePath = builder.filePath;
        this.fileName = builder.fileName;
    }

    public final String getLanType() {
        // Null and empty are both treated as unset.
        return TextUtils.isEmpty(this.mLanType) ? Language.ENGLISH.getCode()
                : this.mLanType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Read from YouDaoApplication on each call, so the key used is whatever the application holds
     * at that moment.
     */
    public final String getAppKey() {
        return YouDaoApplication.mAppKey;
    }

    /**
     * 查询超时时间 ms
     */
    public final int getTimeout() {
        // Zero or negative means unset: timeout(0) gives 10000, while timeout(3000) gives 3000.
        return this.mTimeout < 1 ? 10000 : this.mTimeout;
    }

    Map<String, String> params(Context context, String input) {
        String appKey = getAppKey();
        YDUrlGenerator ydUrlGenerator = new YDUrlGenerator(context);
        ydUrlGenerator.withAppKey(appKey);
        Map<String, String> params = ydUrlGenerator.generateUrlMap();
        // The same salt string is fed to the signature and sent as the salt field, so the two must
        // stay in step; nextInt(1000) yields 0 to 999.
        int randomNum = new Random().nextInt(1000);
        String key = "";
        String sign = new TranslateSdk().sign(context, appKey, input, String.valueOf(randomNum), key, "v1");
        params.put("q", input);
        params.put("langType", getLanType());
        params.put("type", "1");
        params.put("channel", "1");
        params.put("salt", String.valueOf(randomNum));
        params.put("signType", "v1");
        params.put("sign", sign);

        // These values go in as they are, and paramString later skips any entry whose value is
        // null or empty. The floats print through string concatenation, so a speed of 1.0f is sent
        // as 1.0.
        params.put("source", mSource);
        params.put("format", mFormat);
        params.put("voice", mVoice);
        params.put("speed", mSpeed + "");
        params.put("volume", mVolume + "");
        // Only a positive timeout set on the builder is sent. The 10000 default from getTimeout is
        // used by the downloader's connection but is not passed here.
        if (mTimeout > 0) {
            params.put("timeout", String.valueOf(mTimeout));
        }
        return params;
    }

    public String paramString(Context context, String input) {
        Map<String, String> params = params(context, input);
        StringBuilder stringBuilder = new StringBuilder("");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Keys are written raw and values through Uri.encode, so an input of a b is sent as
            // q=a%20b. Entry order follows the map's iteration, and the string ends with a
            // trailing &.
            if (!TextUtils.isEmpty(value)) {
                stringBuilder.append(key).append("=").append(Uri.encode(value)).append("&");
            }
        }
        return stringBuilder.toString();
    }

    public static final class Builder {

        private String source;
        private String lanType;
        private int timeout;
        /**
         * Defaults are WAV output, the Constants girl voice, and speed and volume of 1.0. Source,
         * language, timeout, file path and file name stay unset until their setters are called.
         */
        private String format = Constants.SOUND_OUTPUT_WAV;
        private String voice = Constants.VOICE_GIRL_TTS;

        private float speed = 1.0f;
        private float volume = 1.0f;
        private String filePath;
        private String fileName;

        public final Builder lanType(String from) {
            this.lanType = from;
            return this;
        }

        public final Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }


        /*
         * 合成后音频格式,默认为wav
         */
        public final Builder format(String format) {
            this.format = format;
            return this;
        }


        /*
         * 合成后音频发音人选择,默认为青年女声。含义示例 见 Constants{@link Constants}
         */
        public final Builder voice(String voice) {
            this.voice = voice;
            return this;
        }

        /**
         * 合成语速,默认为1.0
         *
         * @param speed
         */
        public final Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        /*  输入文本源名称
         */
        public final Builder source(String source) {
            this.source = source;
            return this;
        }

        /**
         * 合成TTS 下载路径
         *
         * @param filePath
         */
        public final Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }


        /**
         * 合成TTS 文件名称
         *
         * @param fileName
         */
        public final Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public final Builder volume(float volume) {
            this.volume = volume;
            return this;
        }

        public final YoudaoSpeechSynthesizerParameters build() {
            return new YoudaoSpeechSynthesizerParameters(this);
        }
    }
}
