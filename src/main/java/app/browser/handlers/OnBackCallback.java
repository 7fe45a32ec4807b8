/*
 * Back-press callback record in two flavors. Kind 0 is owned by the activity and enabled from
 * creation; kind 1 is owned by a FragmentManager and starts disabled. The dispatcher reads kind
 * and owner to choose how to handle a back press.
 */
package app.browser.handlers;

import androidx.fragment.app.FragmentManager;

import com.selbelio.browser.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class OnBackCallback {
    public boolean enabled;

    /**
     * Receives one lifecycle cancellable each time this callback is registered with the
     * dispatcher.
     */
    public final CopyOnWriteArrayList cancellables;
    public Object owner;
    public Runnable dispatcherCallback;

    public int kind;

    public OnBackCallback(boolean enabled) {
        this.enabled = enabled;
        this.cancellables = new CopyOnWriteArrayList();
    }

    public OnBackCallback(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }

    public OnBackCallback(FragmentManager fragmentManager) {
        this(false);
        this.kind = 1;
        this.owner = fragmentManager;
    }
}
