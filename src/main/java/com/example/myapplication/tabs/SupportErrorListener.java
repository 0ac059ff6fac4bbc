/*
 * Error callback for the support tab. On any failure it sets the "tab_support_reload" setting to
 * true, so SupportFragment.onHiddenChanged requests the FAQ again when the tab is next shown.
 */
package com.example.myapplication.tabs;

import com.example.myapplication.Settings;

import app.html.ErrorCallback;

public final class SupportErrorListener implements ErrorCallback {
    SupportErrorListener() {
    }

    @Override
    public void onError(String str) {
        try {
            Settings.Companion.getSettings().put("tab_support_reload", true);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
