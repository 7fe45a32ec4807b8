/*
 * Keeps the saved-state providers by key, in registration order, and writes each one's Bundle
 * under its key when the activity saves its instance state. A key can be registered once.
 */
package app.state;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ProviderRegistry {
    public final LinkedHashMap<String, SavedStateProvider> providers = new LinkedHashMap<>();

    public final void registerProvider(String key, SavedStateProvider provider) {
        if (providers.putIfAbsent(key, provider) != null) {
            throw new IllegalArgumentException("A saved-state provider is already registered as " + key);
        }
    }

    public final void performSave(Bundle outState) {
        for (Map.Entry<String, SavedStateProvider> entry : providers.entrySet()) {
            outState.putBundle(entry.getKey(), entry.getValue().saveState());
        }
    }
}
