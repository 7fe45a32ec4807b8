/*
 * Something that contributes a Bundle to the activity's saved instance state.
 */
package app.state;

import android.os.Bundle;

public interface SavedStateProvider {
    Bundle saveState();
}
