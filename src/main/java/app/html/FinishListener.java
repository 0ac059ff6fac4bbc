package app.html;

/** Runs on the main thread after a request's reply or error. */
public interface FinishListener {
    void onFinish();
}
