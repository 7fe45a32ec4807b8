/*
 * Compat base of the browser's activity. It owns the saved-state registry whose providers write
 * into the instance state, the context-available listeners run in onCreate, the back-press
 * dispatcher that every back press goes to (the fallback finishes the activity), and a lifecycle
 * moved by onCreate, onStart, onStop and onDestroy, which keeps registered back callbacks on the
 * dispatcher's stack only while the activity is started.
 */
package base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.state.ProviderRegistry;

import java.util.ArrayList;

public class BaseActivity extends Activity implements LifecycleOwner {
    public static final class SavedStateController {
        public final ProviderRegistry registry = new ProviderRegistry();
    }

    public final SavedStateController savedStateController = new SavedStateController();

    public final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(this::finish);

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    private final ArrayList<ActivityInitListener> contextListeners = new ArrayList<>();

    /** Installed by ActivityInitListener in onCreate. */
    Object stateHolder;

    public final void addOnContextAvailableListener(ActivityInitListener listener) {
        contextListeners.add(listener);
    }

    public final Object getStateHolder() {
        return stateHolder;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ActivityInitListener listener : contextListeners) {
            listener.onContextAvailable(this);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            onBackPressedDispatcher.invokedDispatcher = getOnBackInvokedDispatcher();
        }
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onStop() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedStateController.registry.performSave(outState);
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }
}
