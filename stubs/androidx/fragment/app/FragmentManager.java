/*
 * Stand-in for androidx.fragment's FragmentManager, with the members the back-press dispatcher
 * reads: the back stack, the records being popped and their pop flags, whether a pop is executing,
 * its back callback, the dispatcher, and the store's active map. The app has no fragments, so
 * nothing queues transactions and a popped record has nothing to undo.
 */
package androidx.fragment.app;

import androidx.activity.OnBackPressedDispatcher;

import app.browser.handlers.OnBackCallback;

import java.util.ArrayList;
import java.util.HashMap;

public final class FragmentManager {
    public static final class FragmentStore {
        public final HashMap active = new HashMap();
    }

    public ArrayList backStack = new ArrayList();

    public final ArrayList tmpRecords = new ArrayList();

    public final ArrayList tmpIsPop = new ArrayList();

    public boolean executingActions;

    public final OnBackCallback onBackPressedCallback = new OnBackCallback(this);

    public OnBackPressedDispatcher onBackPressedDispatcher;

    public final FragmentStore fragmentStore = new FragmentStore();

    /** Runs pending transactions; none is ever queued, so it only checks that none is running. */
    public void execPendingActions(boolean allowStateLoss) {
        ensureExecReady(allowStateLoss);
    }

    public void ensureExecReady(boolean allowStateLoss) {
        if (executingActions) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
    }

    public void removeRedundantOperationsAndExecute(ArrayList records, ArrayList isPop) {
    }

    public void cleanupExec() {
        executingActions = false;
        tmpIsPop.clear();
        tmpRecords.clear();
    }

    /** The back callback is enabled while the back stack holds an entry. */
    public void updateOnBackPressedCallbackEnabled() {
        onBackPressedCallback.enabled = backStack != null && !backStack.isEmpty();
        if (onBackPressedCallback.dispatcherCallback != null) {
            onBackPressedCallback.dispatcherCallback.run();
        }
    }
}
