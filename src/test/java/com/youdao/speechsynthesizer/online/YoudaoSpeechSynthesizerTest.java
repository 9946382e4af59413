/*
 * Drives YoudaoSpeechSynthesizer against a fresh local SpeechServiceStandIn in each test, with the
 * app key set and storage permission granted. The shared listener queues every callback as {result
 * or error, input, index, rid}. next() takes those entries one by one, so tests read asynchronous
 * callbacks in order without sleeping. Saved audio is checked as WAV.
 */
package com.youdao.speechsynthesizer.online;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydtranslate.EncryptionUtil;
import com.youdao.speechsynthesizer.online.other.AudioDownloader;
import com.youdao.speechsynthesizer.online.other.SpeechHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import speechservice.SpeechServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class YoudaoSpeechSynthesizerTest {

    /**
     * Absolute and ending in a separator, since file names are appended straight to it, giving DIR
     * + hello.wav in the downloader test.
     */
    private static final String DIR = new File("target/speech").getAbsolutePath() + File.separator;

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe, as the listener's callbacks come from the download thread while the test thread
     * polls.
     */
    private final BlockingQueue<Object[]> outcomes = new LinkedBlockingQueue<>();
    private final YoudaoSpeechSynthesizerListener listener = new YoudaoSpeechSynthesizerListener() {
        @Override
        public void onResult(TTSResult result, String input, int index, String rid) {
            outcomes.add(new Object[]{result, input, index, rid});
        }

        @Override
        public void onError(TTSErrorCode error, String input, int index, String rid) {
            outcomes.add(new Object[]{error, input, index, rid});
        }
    };
    private SpeechServiceStandIn service;
    private YoudaoSpeechSynthesizer synthesizer;

    @Before
    public void setUp() throws IOException {
        service = new SpeechServiceStandIn();
        System.setProperty("speechsynthesizer.url", service.url());
        YouDaoApplication.init(application, "test-app-key");
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        synthesizer = YoudaoSpeechSynthesizer.getInstance(parameters().build());
    }

    @After
    public void tearDown() {
        service.stop();
        System.clearProperty("speechsynthesizer.url");
    }

    private static YoudaoSpeechSynthesizerParameters.Builder parameters() {
        return new YoudaoSpeechSynthesizerParameters.Builder().filePath(DIR);
    }

    private Object[] next() throws InterruptedException {
        // Fails with no callback after 30 seconds instead of hanging.
        Object[] outcome = outcomes.poll(30, SECONDS);
        assertNotNull("no callback", outcome);
        return outcome;
    }

    private static void assertSpeech(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // More than 1000 bytes with RIFF at offset 0 and WAVE at offset 8, so a saved JSON error
        // body would fail here.
        assertTrue(bytes.length > 1000);
        assertEquals("RIFF", new String(bytes, 0, 4));
        assertEquals("WAVE", new String(bytes, 8, 4));
    }

    @Test
    public void synthesizeAndCacheWritesSpeechFile() throws Exception {
        synthesizer.synthesizeAndCache("Hello world", listener, "rid-1");

        Object[] outcome = next();
        // One text is reported with index 1.
        assertArrayEquals(new Object[]{"Hello world", 1, "rid-1"}, Arrays.copyOfRange(outcome, 1, 4));
        TTSResult result = (TTSResult) outcome[0];
        assertTrue(result.getSpeechFilePath(), result.getSpeechFilePath().startsWith(DIR));
        assertTrue(result.getSpeechFilePath().endsWith(".wav"));
        assertSpeech(new File(result.getSpeechFilePath()));
    }

    /**
     * Runs one request expected to fail and checks that the error still carries the text, index 1
     * and the rid.
     */
    private TTSErrorCode errorOf(YoudaoSpeechSynthesizer synthesizer, String text) throws InterruptedException {
        synthesizer.synthesizeAndCache(text, listener, "rid-e");
        Object[] outcome = next();
        assertArrayEquals(new Object[]{text, 1, "rid-e"}, Arrays.copyOfRange(outcome, 1, 4));
        return (TTSErrorCode) outcome[0];
    }

    @Test
    public void synthesizeAndCacheReportsEachError() throws Exception {
        // No context and key give INPUT_PARAM_ILLEGAL_KEY_INVALID; they are restored before the
        // empty-text case.
        YouDaoApplication.init(null, null);
        assertEquals(TTSErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, errorOf(synthesizer, "Hello"));
        YouDaoApplication.init(application, "test-app-key");
        assertEquals(TTSErrorCode.INPUT_PARAM_ILLEGAL_MUST, errorOf(synthesizer, ""));

        // The service answers errorCode 2006 for a voice other than the girl voice, here 9.
        YoudaoSpeechSynthesizer otherVoice = YoudaoSpeechSynthesizer.getInstance(parameters().voice("9").build());
        assertEquals(TTSErrorCode.TTS_VOICE_TYPE_ERROR, errorOf(otherVoice, "Hello"));

        // A path the service doesn't serve gets the HTTP server's 404 page, neither a JSON
        // errorCode nor audio. This expects the property to be read per request, not at
        // getInstance.
        System.setProperty("speechsynthesizer.url", service.url().replace("/ttsopenapi", "/elsewhere"));
        assertEquals(TTSErrorCode.JSON_PARSE_ERROR, errorOf(synthesizer, "Hello"));

        System.setProperty("speechsynthesizer.url", service.url());
        // The address is right again but nothing listens, so the connection itself fails.
        service.stop();
        assertEquals(TTSErrorCode.HTTP_REQUEST_ERROR, errorOf(synthesizer, "Hello"));

        // The service is already stopped, so expecting STORAGE_PERMISSION_ERROR here needs the
        // permission check to come before any request.
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(TTSErrorCode.STORAGE_PERMISSION_ERROR, errorOf(synthesizer, "Hello"));
    }

    @Test
    public void synthesizeAndCacheListGivesOneOutcomePerText() throws Exception {
        synthesizer.synthesizeAndCacheList(Arrays.asList("One", "Two words"), listener, "rid-l");

        // Outcomes of a list may come in either order, so they are collected into sets; two
        // distinct paths mean each text gets its own file.
        HashSet<Object> inputs = new HashSet<>(), indexes = new HashSet<>(), paths = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Object[] outcome = next();
            TTSResult result = (TTSResult) outcome[0];
            assertEquals(outcome[1], result.getInput());
            assertEquals("rid-l", outcome[3]);
            assertSpeech(new File(result.getSpeechFilePath()));
            inputs.add(outcome[1]);
            indexes.add(outcome[2]);
            paths.add(result.getSpeechFilePath());
        }
        assertEquals(new HashSet<>(Arrays.asList("One", "Two words")), inputs);
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), indexes);
        assertEquals(2, paths.size());

        synthesizer.synthesizeAndCacheList(Collections.emptyList(), listener, "rid-l");
        // An empty list still answers, with one error whose input is null and index 0.
        assertArrayEquals(new Object[]{TTSErrorCode.INPUT_PARAM_ILLEGAL_MUST, null, 0, "rid-l"}, next());
    }

    @Test
    public void synthesizeGivesSpeechAddress() throws Exception {
        // Returns the address synchronously: the service URL with the encrypted parameters in s
        // and their key in et, which the service decrypts to check and speak.
        String url = synthesizer.synthesize("Hello");

        assertTrue(url, url.startsWith(service.url() + "?s="));
        assertTrue(url, url.contains("&et="));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("audio/wav", connection.getContentType());
        connection.disconnect();

        // Here failures give null rather than a callback: for empty text and for a missing key.
        assertNull(synthesizer.synthesize(""));
        YouDaoApplication.init(null, null);
        assertNull(synthesizer.synthesize("Hello"));
    }

    @Test
    public void audioDownloaderSavesNamedFileThroughTemp() throws Exception {
        String url = SpeechHelper.buildUrl("Hello", parameters().build(), application);
        // Downloads the address that buildUrl makes directly, without the synthesizer.
        new AudioDownloader(application, url, "Hello", 10000, "wav", DIR, "hello").start(new AudioDownloader.DownloadListener() {
            @Override
            public void onError(String url, int errorCode, String input) {
                outcomes.add(new Object[]{errorCode});
            }

            @Override
            public void onSuccess(String url, String filePath, String input) {
                outcomes.add(new Object[]{filePath, input});
            }
        });

        assertArrayEquals(new Object[]{DIR + "hello.wav", "Hello"}, next());
        assertSpeech(new File(DIR + "hello.wav"));
        // The temp file, named by the MD5 of the URL plus .tmp in DIR, must be gone once the
        // download succeeds.
        assertFalse(new File(DIR + EncryptionUtil.MD5(url) + ".tmp").exists());
    }
}
