/*
 * Checks the query string that paramString builds. Values are URL-encoded, so a b&c becomes
 * a%20b%26c. Set values and defaults appear: langType en, wav, the girl voice, and speed and
 * volume 1.0. An unset timeout is left out of the query while getTimeout still gives 10000.
 */
package com.youdao.speechsynthesizer.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoudaoSpeechSynthesizerParametersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void paramStringHoldsEncodedValuesAndDefaults() {
        YouDaoApplication.init(context, "app key");
        YoudaoSpeechSynthesizerParameters parameters = new YoudaoSpeechSynthesizerParameters.Builder()
                .lanType("zh-CHS").timeout(3000).build();

        // The leading & lets the first pair match too; since each checked pair also needs an &
        // after it, none of them may be the query's last.
        String pairs = "&" + parameters.paramString(context, "a b&c");

        for (String pair : new String[]{"q=a%20b%26c", "appKey=app%20key", "langType=zh-CHS", "timeout=3000",
                "format=" + Constants.SOUND_OUTPUT_WAV, "voice=" + Constants.VOICE_GIRL_TTS, "speed=1.0", "volume=1.0"}) {
            assertTrue(pairs, pairs.contains("&" + pair + "&"));
        }
        assertFalse(pairs, pairs.contains("source="));
    }

    @Test
    public void unsetLanguageAndTimeoutFallBack() {
        YoudaoSpeechSynthesizerParameters parameters = new YoudaoSpeechSynthesizerParameters.Builder().build();

        String pairs = "&" + parameters.paramString(context, "hi");

        assertTrue(pairs, pairs.contains("&langType=en&"));
        assertFalse(pairs, pairs.contains("timeout="));
        assertEquals(10000, parameters.getTimeout());
    }
}
