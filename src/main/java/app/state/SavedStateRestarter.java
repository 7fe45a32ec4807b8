/*
 * Produces a saved-state Bundle in one of two modes fixed by the constructor used. Kind 0
 * registers itself with the registry and saves its class-name set under "classes_to_restore". Kind
 * 1 wraps the activity and returns an empty Bundle.
 */
package app.state;

import android.os.Bundle;

import com.selbelio.browser.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import kotlin.jvm.internal.Intrinsics;

public final class SavedStateRestarter implements SavedStateProvider {
    /**
     * Its type depends on kind: a LinkedHashSet for kind 0, so insertion order carries into the
     * saved list, or the activity for kind 1.
     */
    public final Object target;

    public final int kind;

    public SavedStateRestarter(ProviderRegistry registry) {
        this.kind = 0;
        Intrinsics.checkNotNullParameter(registry, "registry");
        this.target = new LinkedHashSet();
        registry.registerProvider("androidx.savedstate.Restarter", this);
    }

    @Override // app.state.SavedStateProvider
    public final Bundle saveState() {
        switch (this.kind) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("classes_to_restore", new ArrayList<String>((LinkedHashSet) this.target));
                return bundle;
            default:
                Bundle bundle3 = new Bundle();
                ((MainActivity) this.target).getStateHolder().getClass();
                return bundle3;
        }
    }

    public SavedStateRestarter(MainActivity activity) {
        this.kind = 1;
        this.target = activity;
    }
}
