package com.soldelin.androidpayment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implementation of Observer pattern. An observable fires events of type T to targets. An optional value of type
 * X is the value the targets receive when an event is fired.
 * @param <T> the type (mostly <T> is an enum) of the event
 * @param <X> the type of the value sent to targets
 */
public class IGPaymentObservable<T, X> {
    private final String TAG = IGPaymentObservable.class.getSimpleName();
    /**
     * Each event maps to its targets in registration order; a key exists only while its list is
     * non-empty.
     */
    private ConcurrentHashMap<T, List<IGPaymentObserver>> observers;
    /**
     * Filters are kept per event and per target; a target with no filters for an event always
     * receives it.
     */
    private ConcurrentHashMap<T, ConcurrentHashMap<IGPaymentObserver, List<IGPaymentObserverFilter>>> filters;

    /**
     * Only objects that implement this interface can be used as targets of observers.
     * @param <T> the type (mostly <T> is an enum) of the event
     * @param <X> the type of the value sent to targets
     */
    public interface IGPaymentObserver<T, X> {
        void fireEvent(T eventType, X value);
    }

    public IGPaymentObservable() {
        this.observers = new ConcurrentHashMap<>();
        this.filters = new ConcurrentHashMap<>();
    }

    /**
     * You can register an observer to fire event of type T. You must implement the IGPaymentObserver interface.
     * @param paymentObserver a target that is notified when event of type T is fired
     * @param t the value of the T event you want to be notified
     */
    public void addTarget(IGPaymentObserver paymentObserver, T t) {
        // A target is registered once per event; adding the same observer again for the same event
        // is ignored, decided by equals.
        PaymentLog.v(TAG, "adding target for event with class %s", t.getClass().getSimpleName());
        List<IGPaymentObserver> targets;
        targets = observers.get(t);
        if (targets == null) {
            targets = new ArrayList<>();
        }

        if (!targets.contains(paymentObserver)) {
            targets.add(paymentObserver);
        }
        // The list is put back even when it already existed, so a newly created list only becomes
        // visible in the map here.
        observers.put(t, targets);
    }

    public void removeTarget(IGPaymentObserver paymentObserver, T t) {
        PaymentLog.v(TAG, "removing target for event with class %s", t.getClass().getSimpleName());
        List<IGPaymentObserver> targets;
        targets = observers.get(t);
        if (targets != null) {
            targets.remove(paymentObserver);
            if (targets.size() > 0) {
                observers.put(t, targets);
            } else {
                // Drops the event key once its last target is gone, so fireEvent finds nothing to
                // iterate for it.
                observers.remove(t);
            }
        }
    }

    public void addFilter(IGPaymentObserver paymentObserver, T t, IGPaymentObserverFilter filter) {
        PaymentLog.v(TAG, "add filter for event with class %s", t.getClass().getSimpleName());
        ConcurrentHashMap< IGPaymentObserver, List<IGPaymentObserverFilter> > helperDictionary;

        helperDictionary = filters.get(t);
        if (helperDictionary == null) {
            helperDictionary = new ConcurrentHashMap<>();
            filters.put(t, helperDictionary);
        }


        List<IGPaymentObserverFilter> someFilters;
        someFilters = helperDictionary.get(paymentObserver);
        if (someFilters == null) {
            someFilters = new ArrayList<>();
            helperDictionary.put(paymentObserver, someFilters);
        }

        // Duplicates are not checked; the same filter added twice must be removed twice.
        someFilters.add(filter);
    }

    public void removeFilter(IGPaymentObserver paymentObserver, T t, IGPaymentObserverFilter filter) {
        PaymentLog.v(TAG, "remove filter for event with class %s", t.getClass().getSimpleName());
        ConcurrentHashMap< IGPaymentObserver, List<IGPaymentObserverFilter> > helperDictionary;
        helperDictionary = filters.get(t);
        if (helperDictionary == null) {
            return;
        }

        List<IGPaymentObserverFilter> someFilters;
        someFilters = helperDictionary.get(paymentObserver);
        if (someFilters == null) {
            return;
        }

        // Removes one occurrence only; empty lists and maps stay in place, which behaves the same
        // as having no filters.
        someFilters.remove(filter);
    }

    /*
     * In case we want to fire events without passing values to the observers
     * @param event the event to fire
     */
    public void fireEvent(T event) {
        // Targets and their filters receive null as the value.
        this.fireEvent(event, null);
    }

    /*
     * In case we want to fire event passing a value to the observers
     * @param event the event to fire
     * @param value the value to pass to observers
     */
    public void fireEvent(T event, X value) {
        PaymentLog.v(TAG, "fire event of type %s with value %s", event.getClass().getSimpleName(), ""+event);
        // Events are matched by identity (==), not equals, so only the very same instance fires;
        // enum constants meet this.
        for (T storedEvent : observers.keySet() ) {
            if (storedEvent == event) {
                List<IGPaymentObserver> targets = observers.get(storedEvent);
                fireEventToAllTargets(event, targets, value);
            }
        }
    }

    private void fireEventToAllTargets(T event, List<IGPaymentObserver> targets, X value) {
        PaymentLog.v(TAG, "fire event to all targets for type %s with value %s", event.getClass().getSimpleName(), ""+event);
        // A copy is walked, so a target may add or remove targets from inside its callback.
        for (IGPaymentObserver target : new ArrayList<>(targets)) {
            if (shouldFireEvent(target, event, value)) {
                target.fireEvent(event, value);
            }
        }
    }

    /**
     * A target receives the event only if every filter registered for it on this event accepts the
     * value; the first rejecting filter stops the check.
     */
    public boolean shouldFireEvent(IGPaymentObserver observer, T event, X object) {
        ConcurrentHashMap< IGPaymentObserver, List<IGPaymentObserverFilter> > helperDictionary;
        helperDictionary = filters.get(event);
        if (helperDictionary == null) {
            return true;
        }
        List<IGPaymentObserverFilter> someFilters;
        someFilters = helperDictionary.get(observer);
        if (someFilters == null) {
            return true;
        }

        for (IGPaymentObserverFilter filter : someFilters) {
            if (!filter.isValid(object)) {
                return false;
            }
        }
        return true;
    }
}
