/*
 * Routes back presses to a stack of OnBackCallback entries, with a runnable as the fallback. The
 * platform callback objects are built in the constructor only on API 33 and above. On those
 * versions, registration through a() and the enabled state of the stack entries decide, through
 * c(), whether the platform callback is attached to the OnBackInvokedDispatcher held in e; f
 * records whether it currently is.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import app.browser.handlers.BrowserTab;
import app.browser.handlers.OnBackCallback;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

public final class OnBackPressedDispatcher {
    /**
     * Run by b() when no enabled callback exists in the stack.
     */
    public final Runnable a;

    public final ArrayDeque b;
    public k_2 c;
    public OnBackInvokedCallback d;

    public OnBackInvokedDispatcher e;
    /**
     * True while the callback in d is registered with e. c() checks it so that register and
     * unregister are each issued only when the state changes.
     */
    public boolean f;

    public OnBackPressedDispatcher(Runnable onBackPressedRunnable) {
        this.a = onBackPressedRunnable;
        this.b = new ArrayDeque();
        // On older versions d stays null, which makes c() skip the platform registration entirely.
        if (Build.VERSION.SDK_INT >= 33) {
            this.c = new k_2(0, this);
            this.d = m_2.a.a(new k_2(1, this));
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
            c();
            // On API 33 and above, each registration re-evaluates the platform registration.
            onBackPressedCallback.dispatcherCallback = this.c;
        }
    }

    // Hands the back press to the most recently added enabled callback, or to the fallback runnable.
    public final void b() {
        ArrayDeque stack = this.b;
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
                    int i = MainActivity.DEFAULT_ID;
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
                    fragmentManager.e(true);
                    if (fragmentManager.g.enabled) {
                        fragmentManager.e(false);
                        fragmentManager.d(true);
                        ArrayList records = fragmentManager.B;
                        ArrayList popFlags = fragmentManager.C;
                        ArrayList backStack = fragmentManager.d;
                        int last;
                        if (backStack != null && !backStack.isEmpty()) {
                            last = fragmentManager.d.size() - 1;
                        } else {
                            last = -1;
                        }
                        // last equals size - 1, so the loop moves exactly one entry, the top of d,
                        // into B and adds a TRUE flag to C. For example, with size 3 only index 2
                        // moves. A null or empty d moves nothing.
                        if (last >= 0) {
                            for (int index = fragmentManager.d.size() - 1; index >= last; index--) {
                                records.add(fragmentManager.d.remove(index));
                                popFlags.add(Boolean.TRUE);
                            }
                            fragmentManager.b = true;
                            try {
                                fragmentManager.i(fragmentManager.B, fragmentManager.C);
                            } finally {
                                fragmentManager.a();
                            }
                        }
                        fragmentManager.j();
                        ((HashMap) fragmentManager.c.b).values().removeAll(Collections.singleton(null));
                        break;
                    }
                    fragmentManager.f.b();
                    break;
                }
            }
            return;
        }
        this.a.run();
    }

    // Keeps the system back callback registered only while some callback is enabled.
    public final void c() {
        boolean anyEnabled = false;
        ArrayDeque stack = this.b;
        if (stack == null || !stack.isEmpty()) {
            Iterator iterator = stack.iterator();
            while (iterator.hasNext()) {
                if (((OnBackCallback) iterator.next()).enabled) {
                    anyEnabled = true;
                    break;
                }
            }
        }
        OnBackInvokedDispatcher onBackInvokedDispatcher = this.e;
        OnBackInvokedCallback onBackInvokedCallback = this.d;
        if (onBackInvokedDispatcher != null && onBackInvokedCallback != null) {
            m_2 api = m_2.a;
            // Each change is tied to f. For example, the first call that finds an enabled callback
            // registers once, later calls with callbacks still enabled change nothing, and the
            // first call that finds none enabled unregisters.
            if (anyEnabled && !this.f) {
                api.b(onBackInvokedDispatcher, 0, onBackInvokedCallback);
                this.f = true;
            } else if (!anyEnabled && this.f) {
                api.c(onBackInvokedDispatcher, onBackInvokedCallback);
                this.f = false;
            }
        }
    }
}
