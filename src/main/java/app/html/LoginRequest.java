package app.html;

import android.content.Context;

import java.util.Map;

/** Posts params as a form to url; the reply is handled as HttpRequest's. */
public class LoginRequest extends HttpRequest {
    public LoginRequest(Context context, String url, JsonResponseCallback onResponse, ErrorCallback onError,
                        FinishListener onFinish, Map<String, String> params) {
        super(url, onResponse, onError, onFinish, params);
    }
}
