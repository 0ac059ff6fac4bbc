package app.html;

import org.json.JSONException;
import org.json.JSONObject;

/** Gets a request's JSON reply on the main thread. */
public interface JsonResponseCallback {
    void onResponse(JSONObject response) throws JSONException;
}
