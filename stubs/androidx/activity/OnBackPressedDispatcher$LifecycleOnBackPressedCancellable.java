/*
 * Stand-in for androidx.activity's lifecycle-bound registration: it keeps the callback on the
 * dispatcher's stack while the lifecycle is started, takes it off when stopped, and cancels itself
 * when the lifecycle is destroyed.
 */
package androidx.activity;

import androidx.lifecycle.l_2;
import androidx.lifecycle.s_2;

import app.browser.handlers.OnBackCallback;

public final class OnBackPressedDispatcher$LifecycleOnBackPressedCancellable implements s_2.Observer {
    private final OnBackPressedDispatcher dispatcher;

    private final s_2 lifecycle;

    private final OnBackCallback callback;

    public OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(OnBackPressedDispatcher dispatcher, s_2 lifecycle, OnBackCallback callback) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.callback = callback;
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(l_2 state) {
        if (state == l_2.DESTROYED) {
            cancel();
            return;
        }
        if (state.compareTo(l_2.STARTED) < 0) {
            dispatcher.b.remove(callback);
        } else if (!dispatcher.b.contains(callback)) {
            dispatcher.b.addLast(callback);
        }
        dispatcher.c();
    }

    public void cancel() {
        lifecycle.removeObserver(this);
        callback.cancellables.remove(this);
        dispatcher.b.remove(callback);
        dispatcher.c();
    }
}
