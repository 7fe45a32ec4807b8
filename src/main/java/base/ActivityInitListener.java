/*
 * Context-available hook of the compat base: once the activity has its context, in onCreate before
 * any content is set, it installs the activity's state holder, the object that the
 * androidx:appcompat saved-state provider saves.
 */
package base;

import android.content.Context;
import android.os.Bundle;

public final class ActivityInitListener {
    public final BaseActivity activity;

    public ActivityInitListener(BaseActivity activity) {
        this.activity = activity;
    }

    public final void onContextAvailable(Context context) {
        activity.stateHolder = new Bundle();
    }
}
