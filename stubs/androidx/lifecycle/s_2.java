/*
 * Stand-in for androidx.lifecycle's lifecycle registry: c is the current state, and each observer
 * is told the state when it is added and on every move.
 */
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

public final class s_2 {
    public interface Observer {
        void onStateChanged(l_2 state);
    }

    public l_2 c = l_2.INITIALIZED;

    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        observers.add(observer);
        observer.onStateChanged(c);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void moveTo(l_2 state) {
        c = state;
        for (Observer observer : observers) {
            observer.onStateChanged(state);
        }
    }
}
