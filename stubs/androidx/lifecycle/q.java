/*
 * Stand-in for androidx.lifecycle's lifecycle owner: c() is its lifecycle.
 */
package androidx.lifecycle;

public interface q {
    s_2 c();
}
