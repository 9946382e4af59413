/*
 * Synthesizes one text end to end under Robolectric against a local SpeechServiceStandIn, then
 * prints the saved file and its size, or the error and its code. The service address, app key and
 * storage permission are set up first, since the request, its signing and the file write depend on
 * them. The test then blocks until a callback arrives. The text comes from the text system
 * property and defaults to Hello world.
 */
package com.youdao.speechsynthesizer.online;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.youdao.sdk.app.YouDaoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import speechservice.SpeechServiceStandIn;

/**
 * The README's example: mvn -B test -Dtest=SynthesizeExample -Dtext="Hello world"
 * Speaks the text through the stand-in speech service and prints where the audio went.
 */
@RunWith(RobolectricTestRunner.class)
public class SynthesizeExample {

    @Test
    public void synthesize() throws Exception {
        SpeechServiceStandIn service = new SpeechServiceStandIn();
        System.setProperty("speechsynthesizer.url", service.url());

        Application application = RuntimeEnvironment.getApplication();
        YouDaoApplication.init(application, "example-app-key");
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The trailing separator is kept because file names are appended straight to this path.
        YoudaoSpeechSynthesizerParameters parameters = new YoudaoSpeechSynthesizerParameters.Builder()
                .filePath(new File("target/example").getAbsolutePath() + File.separator)
                .build();

        // Both callbacks count down, so await returns on success and on failure alike.
        CountDownLatch done = new CountDownLatch(1);
        YoudaoSpeechSynthesizer.getInstance(parameters).synthesizeAndCache(System.getProperty("text", "Hello world"),
                new YoudaoSpeechSynthesizerListener() {
                    @Override
                    public void onResult(TTSResult result, String input, int index, String rid) {
                        File file = new File(result.getSpeechFilePath());
                        System.out.println("speech of \"" + input + "\": " + file + " (" + file.length() + " bytes)");
                        done.countDown();
                    }

                    @Override
                    public void onError(TTSErrorCode error, String input, int index, String rid) {
                        System.out.println("error for \"" + input + "\": " + error + " (" + error.getCode() + ")");
                        done.countDown();
                    }
                }, "example");
        done.await();
        service.stop();
    }
}
