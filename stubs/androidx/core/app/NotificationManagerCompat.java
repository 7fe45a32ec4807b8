/*
 * Stand-in for androidx.core's NotificationManagerCompat: from(Context) and
 * areNotificationsEnabled(), answered by the platform NotificationManager.
 */
package androidx.core.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(NotificationManager manager) {
        this.manager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context.getSystemService(NotificationManager.class));
    }

    public boolean areNotificationsEnabled() {
        // Unlike androidx, which checks AppOps below API 24, this stub always asks
        // NotificationManager.
        return manager.areNotificationsEnabled();
    }
}
