/*
 * Connects the public synthesizer to the network. buildUrl turns text and parameters into an
 * encrypted request URL. synthesize and synthesizeAll hand such URLs to AudioDownloader and turn
 * its callbacks into TTSResult objects or TTSErrorCode values for the caller's listener. Each text
 * gets its own downloader and thread, so list requests run concurrently and their callbacks may
 * arrive in any order and on different threads.
 */
package com.youdao.speechsynthesizer.online.other;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.youdao.sdk.app.EncryptHelper;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.speechsynthesizer.online.TTSErrorCode;
import com.youdao.speechsynthesizer.online.TTSResult;
import com.youdao.speechsynthesizer.online.YoudaoSpeechSynthesizerListener;
import com.youdao.speechsynthesizer.online.YoudaoSpeechSynthesizerParameters;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeechHelper {

    public static String buildUrl(String input, YoudaoSpeechSynthesizerParameters parameters, Context context) {

        // Empty or null text yields null, with no parameters built and no encryption attempted.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String paramStr = parameters.paramString(context, input);
        // The whole query string from paramString is encrypted as one value. The first array
        // element goes out as s and the second as et, each percent-encoded.
        String[] strings = EncryptHelper.generateEncryptV1(paramStr);
        String encryptedParam = strings[0];
        String secretKey = strings[1];
        StringBuilder sb = new StringBuilder();
        // The setting speechsynthesizer.url can point the service address elsewhere.
        sb.append(System.getProperty("speechsynthesizer.url", "https://openapi.youdao.com/ttsopenapi"));
        sb.append("?s=");
        sb.append(Uri.encode(encryptedParam));
        sb.append("&et=");
        sb.append(Uri.encode(secretKey));
        return sb.toString();

    }

    public static void synthesizeAll(List<String> inputList, final YoudaoSpeechSynthesizerListener listener, YoudaoSpeechSynthesizerParameters parameters, Context context, final String customRid) {

        // Returns at once for a null or empty list with no callback; the public list method
        // reports that case itself before calling here.
        if (inputList == null || inputList.size() == 0) {
            return;
        }
        // Shared by every callback in this batch. incrementAndGet gives each completion, success
        // or failure, the next number from 1, so the count follows finish order, not list
        // position. With three texts, the third callback to arrive gets 3, whichever text it
        // belongs to.
        final AtomicInteger index = new AtomicInteger(0);

        for (int i = 0; i < inputList.size(); i++) {
            String input = inputList.get(i);
            String url = buildUrl(input, parameters, context);
            // Every download in the batch receives the same file path and file name from the
            // parameters, so when a name is set, all texts target one final file.
            AudioDownloader downloader = new AudioDownloader(YouDaoApplication.getApplicationContext(),
                    url, input, parameters.getTimeout(), parameters.getmFormat(), parameters.getFilePath(), parameters.getFileName());

            downloader.start(new AudioDownloader.DownloadListener() {

                @Override
                public void onSuccess(String url, String filePath, String inputText) {
                    TTSResult ttsResult = new TTSResult();
                    ttsResult.setSpeechUrl(url);
                    ttsResult.setInput(inputText);
                    ttsResult.setSpeechFilePath(filePath);
                    // An error code of 0 on the result marks success.
                    ttsResult.setErrorCode(0);
                    if (listener != null)
                        listener.onResult(ttsResult, inputText, index.incrementAndGet(), customRid);
                }

                @Override
                public void onError(String url, int errorCode, String inputText) {
                    TTSErrorCode ttsErrorCode = toErrorCode(errorCode);
                    if (listener != null)
                        listener.onError(ttsErrorCode, inputText, index.incrementAndGet(), customRid);
                }
            });

        }
    }

    public static void synthesize(String input, final YoudaoSpeechSynthesizerListener listener, YoudaoSpeechSynthesizerParameters parameters, Context context, final String customRid) {

        // Unlike the batch path, every callback here reports a count of 1.
        String url = buildUrl(input, parameters, context);
        AudioDownloader downloader = new AudioDownloader(YouDaoApplication.getApplicationContext(),
                url, input, parameters.getTimeout(), parameters.getmFormat(), parameters.getFilePath(), parameters.getFileName());
        downloader.start(new AudioDownloader.DownloadListener() {

            @Override
            public void onSuccess(String url, String filePath, String inputText) {
                TTSResult result = new TTSResult();
                result.setSpeechUrl(url);
                result.setInput(inputText);
                result.setSpeechFilePath(filePath);
                result.setErrorCode(0);
                if (listener != null)
                    listener.onResult(result, inputText, 1, customRid);
            }

            @Override
            public void onError(String url, int errorCode, String inputText) {
                TTSErrorCode ttsErrorCode = toErrorCode(errorCode);
                if (listener != null)
                    listener.onError(ttsErrorCode, inputText, 1, customRid);
            }
        });

    }

    /**
     * Codes reach this method as plain ints, either read from a server JSON body or taken from
     * TTSErrorCode.getCode() in the downloader, and are turned back into constants here. Both 412
     * and 4001 map to TTS_MAX_QUERY_LENGTH_ERROR, and a code that matches no case, such as 500,
     * becomes UN_SPECIFIC_ERROR.
     */
    private static TTSErrorCode toErrorCode(int errorCode) {
        switch (errorCode) {
            case 1:
                return TTSErrorCode.HTTP_REQUEST_ERROR;
            case 2:
                return TTSErrorCode.JSON_PARSE_ERROR;
            case 100:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL;
            case 101:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_MUST;
            case 102:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG;
            case 103:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_TEXT_TOO_LONG;
            case 104:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_VER_NOT_SUPPORTED;
            case 105:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_SIGN_NOT_SUPPORTED;
            case 106:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_RESPONSE;
            case 107:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_ENCRYPT;
            case 108:
                return TTSErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID;
            case 109:
                return TTSErrorCode.INVALID_BATCH_LOG;
            case 110:
                return TTSErrorCode.INVALID_INSTANCE_KEY;
            case 111:
                return TTSErrorCode.INVALID_DEVELOPERID;
            case 112:
                return TTSErrorCode.INVALID_PRODUCTID;
            case 113:
                return TTSErrorCode.INVALID_TEXTS_INPUT;
            case 201:
                return TTSErrorCode.INPUT_DECRYPTION_ERROR;
            case 202:
                return TTSErrorCode.INPUT_DECRYPTION_ERROR_SIGN;
            case 203:
                return TTSErrorCode.INVALID_IP;
            case 303:
                return TTSErrorCode.SERVER_LOOKUP_ERROR;
            case 401:
                return TTSErrorCode.ACCOUNT_OVERDUE_BILL;
            case 402:
                return TTSErrorCode.OFFLINE_SDK_UNAVAIABLE;
            case 411:
                return TTSErrorCode.TTS_MAX_QUERY_COUNT_ERROR;
            case 412:
                return TTSErrorCode.TTS_MAX_QUERY_LENGTH_ERROR;
            case 4001:
                return TTSErrorCode.TTS_MAX_QUERY_LENGTH_ERROR;
            case 2003:
                return TTSErrorCode.TTS_LANGUAGE_ERROR;
            case 2004:
                return TTSErrorCode.TTS_INPUT_TOOLONG_ERROR;
            case 2005:
                return TTSErrorCode.TTS_SOUND_TYPE_ERROR;
            case 2006:
                return TTSErrorCode.TTS_VOICE_TYPE_ERROR;
            case 2201:
                return TTSErrorCode.TTS_SERVER_DECRYPTION_ERROR;
            case 2301:
                return TTSErrorCode.TTS_SERVER_ERROR;
            case 2411:
                return TTSErrorCode.TTS_FREQUENCY_ERROR;
            case 2412:
                return TTSErrorCode.TTS_MAX_QUERY_TIME_ERROR;
            default:
                return TTSErrorCode.UN_SPECIFIC_ERROR;
        }

    }
}
