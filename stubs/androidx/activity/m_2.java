/*
 * Stand-in for androidx.activity's API 33 helper: a is the instance; it builds the platform
 * OnBackInvokedCallback from an action, and registers and unregisters it with a window's
 * OnBackInvokedDispatcher.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class m_2 {
    public static final m_2 a = new m_2();

    public OnBackInvokedCallback a(Runnable onBack) {
        return onBack::run;
    }

    public void b(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback);
    }

    public void c(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.unregisterOnBackInvokedCallback(callback);
    }
}
