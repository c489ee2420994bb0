/*
 * Sends one blocking HTTP request to the base address plus path, optionally posting params as
 * UTF-8. It then calls back once: onResponse for a 2xx status, or onError for any other status or
 * when I/O fails. The body is passed as UTF-8 text.
 */
package jalvomex.audiovideomixer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests a path of the apps server on the caller's thread. Its address is the system property
 * api.base.url, by default this machine.
 */
public class ApiClient {

    public interface ApiCallback {
        void onResponse(int code, String response);

        void onError(int code, String response);
    }

    public static void request(String params, String path, boolean post, ApiCallback callback) {
        // Stays -1 when the failure comes before a status is read, for example when the server is
        // unreachable.
        int code = -1;
        String response;
        try {
            URL url = new URL(System.getProperty("api.base.url", "http://localhost:8080/") + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            code = connection.getResponseCode();
            // Non-2xx bodies come from the error stream. read treats a missing error stream as an
            // empty body.
            response = read(code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
        } catch (IOException e) {
            callback.onError(code, e.toString());
            return;
        }
        // Only statuses 200..299 count as success, since code / 100 equals 2 only in that range.
        if (code / 100 == 2) {
            callback.onResponse(code, response);
        } else {
            callback.onError(code, response);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A null stream, which getErrorStream can return, yields an empty string.
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
