/*
 * Runs the shared dismissCallback when the interstitial loading dialog closes; a stateless single
 * instance attached by handleResponse that does nothing when no callback is set.
 */
package com.example.myapplication;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class DismissListenerB implements DialogInterface.OnDismissListener {
    public static final DismissListenerB INSTANCE = new DismissListenerB();

    DismissListenerB() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Function0<Unit> callback = AdManager.helper.getDismissCallback();
        if (callback != null) {
            callback.invoke();
        }

    }
}
