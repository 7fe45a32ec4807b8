/*
 * Stand-in for the androidx.activity action the dispatcher hands out: kind 0 re-checks the
 * platform back registration (the dispatcher's c()), kind 1 delivers a back press (its b()).
 */
package androidx.activity;

public final class k_2 implements Runnable {
    public final int kind;

    public final OnBackPressedDispatcher dispatcher;

    public k_2(int kind, OnBackPressedDispatcher dispatcher) {
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        if (kind == 0) {
            dispatcher.c();
        } else {
            dispatcher.b();
        }
    }
}
