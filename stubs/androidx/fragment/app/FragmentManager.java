/*
 * Stand-in for androidx.fragment's FragmentManager, with the members the back-press dispatcher
 * reads: d the back stack, B and C the records being popped and their pop flags, b whether a pop
 * is executing, g its back callback, f the dispatcher, and c.b the active map. The app has no
 * fragments, so nothing queues transactions and a popped record has nothing to undo.
 */
package androidx.fragment.app;

import androidx.activity.OnBackPressedDispatcher;

import app.browser.handlers.OnBackCallback;

import java.util.ArrayList;
import java.util.HashMap;

public final class FragmentManager {
    public static final class Store {
        public final HashMap b = new HashMap();
    }

    public ArrayList d = new ArrayList();

    public final ArrayList B = new ArrayList();

    public final ArrayList C = new ArrayList();

    public boolean b;

    public final OnBackCallback g = new OnBackCallback(this);

    public OnBackPressedDispatcher f;

    public final Store c = new Store();

    /** Runs pending transactions; none is ever queued, so it only checks that none is running. */
    public void e(boolean allowStateLoss) {
        d(allowStateLoss);
    }

    public void d(boolean allowStateLoss) {
        if (b) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
    }

    public void i(ArrayList records, ArrayList isPop) {
    }

    public void a() {
        b = false;
        C.clear();
        B.clear();
    }

    /** The back callback is enabled while the back stack holds an entry. */
    public void j() {
        g.enabled = d != null && !d.isEmpty();
        if (g.dispatcherCallback != null) {
            g.dispatcherCallback.run();
        }
    }
}
