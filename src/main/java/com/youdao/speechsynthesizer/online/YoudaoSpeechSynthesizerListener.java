/*
 * Per text, onResult or onError fires with that text, its index and the caller's rid.
 */
package com.youdao.speechsynthesizer.online;

/**
 * 合成结果回调. Called from the download thread; index counts the texts of one request.
 */
public interface YoudaoSpeechSynthesizerListener {

    void onResult(TTSResult result, String input, int index, String rid);

    void onError(TTSErrorCode error, String input, int index, String rid);
}
