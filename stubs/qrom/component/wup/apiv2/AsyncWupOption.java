// Stand-in for the QRom WUP client's asynchronous request (qrom.component.wup.apiv2.AsyncWupOption).
// Own design, written from the music plug-in's calls: it sends a request struct to a named service
// of the stand-in recommendation server (standin.RecommendServer) and calls back with the answer.
// Transport: HTTP POST to http://127.0.0.1:<music.server.port>/ with the headers Wup-Service and
// Wup-Function and the request struct JCE-encoded as the body; a 200 answer's body is the response
// struct JCE-encoded, any other answer is a plain-text error.
package qrom.component.wup.apiv2;

import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncWupOption extends WupOption {

    /** Called once per request, on a worker thread. */
    public interface Callback {
        /** data: the response struct, JCE-encoded (read it with a JceInputStream). */
        void onResponse(byte[] data);

        /** code: the HTTP status of the answer, or -1 when the server could not be reached. */
        void onError(int code, String message);
    }

    /** extra: not used by the stand-in. */
    public AsyncWupOption(WupType wupType, Object extra) {
        super(wupType);
    }

    /** Sends req to function funcName of service serviceName and returns at once. */
    public void request(final String serviceName, final String funcName, JceStruct req, final Callback callback) {
        JceOutputStream os = new JceOutputStream();
        req.writeTo(os);
        final byte[] body = os.toByteArray();
        new Thread(new Runnable() {
            @Override
            public void run() {
                send(serviceName, funcName, body, callback);
            }
        }, "wup-" + funcName).start();
    }

    private static void send(String serviceName, String funcName, byte[] body, Callback callback) {
        byte[] answer;
        int code;
        try {
            URL url = new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty("music.server.port", "0")), "/");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Wup-Service", serviceName);
                conn.setRequestProperty("Wup-Function", funcName);
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                code = conn.getResponseCode();
                try (InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream()) {
                    answer = in == null ? new byte[0] : in.readAllBytes();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            callback.onError(-1, String.valueOf(e));
            return;
        }
        if (code == 200) {
            callback.onResponse(answer);
        } else {
            callback.onError(code, new String(answer, StandardCharsets.UTF_8));
        }
    }
}
