/*
 * Fetches a url on a shared pool thread and posts the outcome to the main looper, so every
 * callback runs on the main thread in the order onResponse or onError, then onFinish. fetch sends
 * a GET, or a url-encoded POST when a form is given, and returns the body text whatever the status
 * code. deliver parses that text, and an IOException bypasses the parsing entirely. A
 * JSONException thrown by onResponse itself also ends in onError.
 */
package app.html;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets url off the main thread and hands the JSON reply to onResponse on the main thread. A reply
 * with an "error" text, or one that is no JSON, goes to onError instead, and so does a connection
 * that fails. onFinish runs after either. Any callback may be null. Cookies ride on the
 * CookieHandler that Settings installs.
 */
public class HttpRequest {
    static final String NO_CONNECTION = "Нет подключения к Интернету… Пожалуйста, проверьте подключение";
    static final String BAD_REPLY = "Ошибка сервера. Попробуйте позже";
    /**
     * Cached pool: a new thread is made whenever none is idle, so concurrent requests never queue
     * behind one another; it is static and shared by all requests.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public HttpRequest(Context context, String url, JsonResponseCallback onResponse, ErrorCallback onError,
                       FinishListener onFinish) {
        this(url, onResponse, onError, onFinish, null);
    }

    HttpRequest(String url, JsonResponseCallback onResponse, ErrorCallback onError, FinishListener onFinish,
                Map<String, String> form) {
        // Bound to the main looper rather than the caller's, so the constructor may be called from
        // any thread.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String body;
            try {
                // Timeouts, a malformed url and unreachable hosts all surface as IOException here;
                // HTTP error statuses do not, since fetch reads their body.
                body = fetch(url, form);
            } catch (IOException e) {
                Log.d("HttpRequest", url, e);
                main.post(() -> deliver(null, NO_CONNECTION, onResponse, onError, onFinish));
                return;
            }
            main.post(() -> deliver(body, null, onResponse, onError, onFinish));
        });
    }

    private static String fetch(String url, Map<String, String> form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s per read; exceeding either throws an IOException, reported as
        // NO_CONNECTION.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (form != null) {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    // Joins key=value pairs with & in the map's iteration order, each side
                    // URL-encoded: username "a b" gives username=a+b. A null value is sent as the
                    // text null.
                    query.append(query.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
                // Asking for output turns the default GET into a POST; without a form the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // From 400 up the error stream is read, so a 500 body is still judged as JSON; a null
            // error stream leaves an empty string, which ends as BAD_REPLY.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(bytes);
                }
            }
            return bytes.toString(StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static void deliver(String body, String error, JsonResponseCallback onResponse, ErrorCallback onError,
                                FinishListener onFinish) {
        if (error == null) {
            try {
                JSONObject reply = new JSONObject(body);
                if (reply.has("error")) {
                    // An error key wins: onResponse is not called, whatever else the reply holds.
                    error = reply.getString("error");
                } else if (onResponse != null) {
                    onResponse.onResponse(reply);
                }
            } catch (JSONException e) {
                Log.d("HttpRequest", body, e);
                // Also reached when onResponse throws JSONException after partly running; onError
                // then follows it with BAD_REPLY.
                error = BAD_REPLY;
            }
        }
        if (error != null && onError != null) {
            onError.onError(error);
        }
        if (onFinish != null) {
            onFinish.onFinish();
        }
    }
}
