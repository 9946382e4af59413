/*
 * Carries the outcome of one synthesized text to the listener: the input text, the speech URL, the
 * local path of the cached audio and an error code. It is a plain holder with no checks, so each
 * field stays null or 0 until a setter runs.
 */
package com.youdao.speechsynthesizer.online;

/**
 * What a successful synthesis hands to YoudaoSpeechSynthesizerListener.onResult.
 */
public class TTSResult {

    private String speechUrl;
    private String input;
    private String speechFilePath;
    private int errorCode;

    public String getSpeechUrl() {
        return speechUrl;
    }

    public void setSpeechUrl(String speechUrl) {
        this.speechUrl = speechUrl;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * 合成音频的本地文件路径
     */
    public String getSpeechFilePath() {
        return speechFilePath;
    }

    public void setSpeechFilePath(String speechFilePath) {
        this.speechFilePath = speechFilePath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
