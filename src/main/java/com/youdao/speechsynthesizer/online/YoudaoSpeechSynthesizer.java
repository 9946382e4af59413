/*
 * Public entry point for text-to-speech. A synthesizer holds one parameter set and either returns
 * a request URL built by SpeechHelper or starts a background download of the audio through it.
 * Each path first checks that YouDaoApplication has an application context, then checks the input.
 * Failures go to the caller's listener where one is given. The download methods deliver their
 * results later on that listener, not as return values.
 */
package com.youdao.speechsynthesizer.online;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.AndroidUtils;
import com.youdao.sdk.common.YouDaoLog;
import com.youdao.speechsynthesizer.online.other.SpeechHelper;

import java.util.List;

public class YoudaoSpeechSynthesizer {

    private String speakUrl = null;
    YoudaoSpeechSynthesizerParameters parameters;

    private YoudaoSpeechSynthesizer(YoudaoSpeechSynthesizerParameters parameter) {
        this.parameters = parameter;
    }

    /**
     * Each call builds a fresh synthesizer around the given parameters; nothing is cached or
     * shared between calls.
     */
    public static YoudaoSpeechSynthesizer getInstance(YoudaoSpeechSynthesizerParameters parameter) {
        return new YoudaoSpeechSynthesizer(parameter);
    }


    /**
     * Returns the signed request URL, not audio. The result is null when the application context
     * is missing, or when the text is null or empty, because SpeechHelper.buildUrl returns null
     * for that.
     */
    public String synthesize(String text) {
        Context context = YouDaoApplication.getApplicationContext();
        String speechUrl = null;
        if (context == null) {
            YouDaoLog.e("This application may be not init,please use YouDaoApplication " +
                    "init");
        } else {
            speechUrl = SpeechHelper.buildUrl(text, parameters, context);

        }
        return speechUrl;

    }

    public void synthesizeAndCache(String text, YoudaoSpeechSynthesizerListener listener, String rid) {
        // Without a listener nothing can be reported, so the call only logs and returns.
        if (listener == null) {
            YouDaoLog.e("translate result callback is null listener!");
        } else {
            Context context = YouDaoApplication.getApplicationContext();
            if (context == null) {
                YouDaoLog.e("This application may be not init,please use YouDaoApplication " +
                        "init");

                listener.onError(TTSErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, text, 1, rid);
            } else {
                // Checks run in the order context, non-empty text, storage permission, and only
                // the first failure is sent. Each callback from this method carries a count of 1.
                if (TextUtils.isEmpty(text)) {
                    listener.onError(TTSErrorCode.INPUT_PARAM_ILLEGAL_MUST, text, 1, rid);
                    return;
                }

                if (!AndroidUtils.isPermissionGranted(YouDaoApplication.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    YouDaoLog.e("lookup failed, storage permission request.");
                    listener.onError(TTSErrorCode.STORAGE_PERMISSION_ERROR, text, 1, rid);
                } else {
                    SpeechHelper.synthesize(text, listener, parameters, context, rid);
                }
            }
        }
    }

    /**
     * 合成并缓存列表
     *
     * @param texts    输入待合成的文本列表
     * @param listener
     * @param rid      请求id 关联结果与请求， 为自定义参数
     */
    public void synthesizeAndCacheList(List<String> texts, YoudaoSpeechSynthesizerListener listener, String rid) {
        if (listener == null) {
            YouDaoLog.e("translate result callback is null listener!");
        } else {

            if (texts == null || texts.size() == 0) {
                // An empty or null list is reported with a null text and a count of 0, before any
                // download starts.
                listener.onError(TTSErrorCode.INPUT_PARAM_ILLEGAL_MUST, null, 0, rid);
                return;
            }

            Context context = YouDaoApplication.getApplicationContext();
            if (context == null) {
                YouDaoLog.e("This application may be not init,please use YouDaoApplication " +
                        "init");
            }
            SpeechHelper.synthesizeAll(texts, listener, parameters, context, rid);
        }
    }

}
