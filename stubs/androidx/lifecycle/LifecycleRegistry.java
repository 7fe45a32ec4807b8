/*
 * Stand-in for androidx.lifecycle's LifecycleRegistry, which is served only as an AAR: it keeps the
 * current state and tells each observer the events that lead from its last state to a new one,
 * also when the observer is added.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;

    private State state = State.INITIALIZED;

    private final Map<LifecycleEventObserver, State> observers = new LinkedHashMap<>();

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.put((LifecycleEventObserver) observer, State.INITIALIZED);
        sync((LifecycleEventObserver) observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    public void setCurrentState(State state) {
        this.state = state;
        for (LifecycleEventObserver observer : new ArrayList<>(observers.keySet())) {
            sync(observer);
        }
    }

    private void sync(LifecycleEventObserver observer) {
        State observed;
        while ((observed = observers.get(observer)) != null && observed != state) {
            Event event = observed.compareTo(state) < 0 ? Event.upFrom(observed) : Event.downFrom(observed);
            observers.put(observer, event.getTargetState());
            observer.onStateChanged(owner, event);
        }
    }
}
