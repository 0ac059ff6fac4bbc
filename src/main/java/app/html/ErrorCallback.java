package app.html;

/** Gets the text of a failed request on the main thread. */
public interface ErrorCallback {
    void onError(String error);
}
