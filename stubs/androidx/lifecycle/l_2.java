/*
 * Stand-in for androidx.lifecycle's lifecycle states, in their order.
 */
package androidx.lifecycle;

public enum l_2 {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
