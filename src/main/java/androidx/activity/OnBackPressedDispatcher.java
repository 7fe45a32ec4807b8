/*
 * Routes back presses to a stack of OnBackCallback entries, with a runnable as the fallback. The
 * platform callback objects are built in the constructor only on API 33 and above. On those
 * versions, registration through addCallback() and the enabled state of the stack entries decide,
 * through updateEnabledCallbacks(), whether the platform callback is attached to
 * invokedDispatcher; backInvokedCallbackRegistered records whether it currently is.
 */
package androidx.activity;

import android.os.Build;
import android.webkit.WebView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.selbelio.browser.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

import app.browser.handlers.BrowserTab;
import app.browser.handlers.OnBackCallback;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

public final class OnBackPressedDispatcher {
    /**
     * Run by onBackPressed() when no enabled callback exists in the stack.
     */
    public final Runnable fallbackOnBackPressed;

    public final ArrayDeque onBackPressedCallbacks;
    public Runnable enabledChangedCallback;
    public OnBackInvokedCallback onBackInvokedCallback;

    public OnBackInvokedDispatcher invokedDispatcher;
    /**
     * True while onBackInvokedCallback is registered with invokedDispatcher.
     * updateEnabledCallbacks() checks it so that register and unregister are each issued only when
     * the state changes.
     */
    public boolean backInvokedCallbackRegistered;

    public OnBackPressedDispatcher(Runnable onBackPressedRunnable) {
        this.fallbackOnBackPressed = onBackPressedRunnable;
        this.onBackPressedCallbacks = new ArrayDeque();
        // On older versions onBackInvokedCallback stays null, which makes updateEnabledCallbacks()
        // skip the platform registration entirely.
        if (Build.VERSION.SDK_INT >= 33) {
            this.enabledChangedCallback = this::updateEnabledCallbacks;
            this.onBackInvokedCallback = this::onBackPressed;
        }
    }

    public final void addCallback(LifecycleOwner lifecycleOwner, OnBackCallback onBackPressedCallback) {
        Intrinsics.checkNotNullParameter(onBackPressedCallback, "onBackPressedCallback");
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // A destroyed lifecycle is left alone: the call returns without creating a cancellable.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        OnBackPressedDispatcher$LifecycleOnBackPressedCancellable cancellable = new OnBackPressedDispatcher$LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback);
        onBackPressedCallback.cancellables.add(cancellable);
        if (Build.VERSION.SDK_INT >= 33) {
            updateEnabledCallbacks();
            // On API 33 and above, each registration re-evaluates the platform registration.
            onBackPressedCallback.dispatcherCallback = this.enabledChangedCallback;
        }
    }

    // Hands the back press to the most recently added enabled callback, or to the fallback runnable.
    public final void onBackPressed() {
        ArrayDeque stack = this.onBackPressedCallbacks;
        // The iterator starts past the last element and moves backwards, so the newest entry wins.
        // With [A enabled, B disabled, C enabled], C is chosen; with only A enabled, A is chosen.
        ListIterator iterator = stack.listIterator(stack.size());
        Object previous;
        do {
            if (!iterator.hasPrevious()) {
                previous = null;
                break;
            }
            previous = iterator.previous();
        } while (!((OnBackCallback) previous).enabled);
        OnBackCallback callback = (OnBackCallback) previous;
        if (callback != null) {
            switch (callback.kind) {
                case 0: {
                    MainActivity activity = (MainActivity) callback.owner;
                    BrowserTab tab = activity.currentTab();
                    if (tab != null) {
                        WebView webView = tab.webView;
                        if (webView.canGoBack()) {
                            webView.goBack();
                            break;
                        }
                    }
                    // For the activity entry, page history comes first, then closing the current
                    // tab while more than one remains. The activity finishes only when the last
                    // tab has no history.
                    if (activity.tabs.size() > 1) {
                        activity.closeTab(tab != null ? tab.id : -1);
                        break;
                    }
                    activity.finish();
                    break;
                }
                default: {
                    FragmentManager fragmentManager = (FragmentManager) callback.owner;
                    fragmentManager.execPendingActions(true);
                    if (fragmentManager.onBackPressedCallback.enabled) {
                        fragmentManager.execPendingActions(false);
                        fragmentManager.ensureExecReady(true);
                        ArrayList records = fragmentManager.tmpRecords;
                        ArrayList popFlags = fragmentManager.tmpIsPop;
                        ArrayList backStack = fragmentManager.backStack;
                        int last;
                        if (backStack != null && !backStack.isEmpty()) {
                            last = fragmentManager.backStack.size() - 1;
                        } else {
                            last = -1;
                        }
                        // last equals size - 1, so the loop moves exactly one entry, the top of the
                        // back stack, into tmpRecords and adds a TRUE flag to tmpIsPop. For example,
                        // with size 3 only index 2 moves. A null or empty back stack moves nothing.
                        if (last >= 0) {
                            for (int index = fragmentManager.backStack.size() - 1; index >= last; index--) {
                                records.add(fragmentManager.backStack.remove(index));
                                popFlags.add(Boolean.TRUE);
                            }
                            fragmentManager.executingActions = true;
                            try {
                                fragmentManager.removeRedundantOperationsAndExecute(fragmentManager.tmpRecords, fragmentManager.tmpIsPop);
                            } finally {
                                fragmentManager.cleanupExec();
                            }
                        }
                        fragmentManager.updateOnBackPressedCallbackEnabled();
                        fragmentManager.fragmentStore.active.values().removeAll(Collections.singleton(null));
                        break;
                    }
                    fragmentManager.onBackPressedDispatcher.onBackPressed();
                    break;
                }
            }
            return;
        }
        this.fallbackOnBackPressed.run();
    }

    // Keeps the system back callback registered only while some callback is enabled.
    public final void updateEnabledCallbacks() {
        boolean anyEnabled = false;
        ArrayDeque stack = this.onBackPressedCallbacks;
        if (stack == null || !stack.isEmpty()) {
            Iterator iterator = stack.iterator();
            while (iterator.hasNext()) {
                if (((OnBackCallback) iterator.next()).enabled) {
                    anyEnabled = true;
                    break;
                }
            }
        }
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.invokedDispatcher;
        OnBackInvokedCallback onBackInvokedCallback = this.onBackInvokedCallback;
        if (onBackInvokedDispatcher != null && onBackInvokedCallback != null) {
            // Each change is tied to backInvokedCallbackRegistered. For example, the first call
            // that finds an enabled callback registers once, later calls with callbacks still
            // enabled change nothing, and the first call that finds none enabled unregisters.
            if (anyEnabled && !this.backInvokedCallbackRegistered) {
                onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
                this.backInvokedCallbackRegistered = true;
            } else if (!anyEnabled && this.backInvokedCallbackRegistered) {
                onBackInvokedDispatcher.unregisterOnBackInvokedCallback(onBackInvokedCallback);
                this.backInvokedCallbackRegistered = false;
            }
        }
    }
}
