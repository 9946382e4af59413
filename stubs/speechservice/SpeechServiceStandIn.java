// Stand-in for the online speech service, which these machines can't reach. It reads the request
// that SpeechHelper.buildUrl makes, checks it, and answers real speech made by Debian's espeak-ng
// (audio/wav), or the service's errorCode as JSON.
package speechservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.youdao.sdk.common.Constants;
import com.youdao.sdk.ydtranslate.TranslateSdk;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SpeechServiceStandIn {

    private final HttpServer server;

    /**
     * Starts the service on a free port of 127.0.0.1.
     */
    public SpeechServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ttsopenapi", this::handle);
        server.start();
    }

    /**
     * The service address, for the setting speechsynthesizer.url.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ttsopenapi";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int errorCode = 2301;
        byte[] audio = null;
        try {
            Map<String, String> query = pairs(exchange.getRequestURI().getRawQuery());
            Base64.Decoder base64 = Base64.getDecoder();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(base64.decode(query.get("et")), "AES"));
            Map<String, String> params = pairs(new String(cipher.doFinal(base64.decode(query.get("s"))), UTF_8));
            String appKey = params.get("appKey");
            if (appKey == null) {
                errorCode = 108;
            } else if (!new TranslateSdk().sign(null, appKey, params.get("q"), params.get("salt"), "", "v1").equals(params.get("sign"))) {
                errorCode = 202;
            } else if (!Constants.SOUND_OUTPUT_WAV.equals(params.get("format"))) {
                errorCode = 2005;
            } else if (!Constants.VOICE_GIRL_TTS.equals(params.get("voice"))) {
                errorCode = 2006;
            } else {
                audio = speak(params);
                errorCode = 2003;
            }
        } catch (Exception e) {
            // Any other failure is the service's own error, 2301.
        }
        byte[] body = audio != null ? audio : ("{\"errorCode\":\"" + errorCode + "\"}").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", audio != null ? "audio/wav" : "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The wav that espeak-ng makes of q, or null when it fails, as it does for a language it
     * doesn't have.
     */
    private static byte[] speak(Map<String, String> params) throws IOException, InterruptedException {
        File wav = File.createTempFile("speech", ".wav");
        try {
            Process espeak = new ProcessBuilder("espeak-ng", "-v", params.get("langType") + "+f3",
                    "-s", String.valueOf(Math.round(175 * Float.parseFloat(params.get("speed")))),
                    "-a", String.valueOf(Math.round(100 * Float.parseFloat(params.get("volume")))),
                    "-w", wav.getPath())
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            try (OutputStream stdin = espeak.getOutputStream()) {
                stdin.write(params.get("q").getBytes(UTF_8));
            }
            return espeak.waitFor() == 0 ? Files.readAllBytes(wav.toPath()) : null;
        } finally {
            wav.delete();
        }
    }

    /**
     * The URI-encoded pairs of a query, decoded.
     */
    private static Map<String, String> pairs(String query) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                pairs.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
            }
        }
        return pairs;
    }
}
