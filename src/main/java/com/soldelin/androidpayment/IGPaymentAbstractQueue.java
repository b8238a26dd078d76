/*
 * Runs payments one at a time. addObject appends a payment that is not already listed and calls
 * schedule. schedule takes the head of the list only when nothing is executing, and the delegate
 * is then asked to start it. The executing payment stays in the list until finishExecutingObject
 * removes it, clears the current slot and schedules the next one. Callers must therefore call
 * finishExecutingObject after each payment, or the queue stalls.
 */
package com.soldelin.androidpayment;

import java.util.ArrayList;
import java.util.List;

public class IGPaymentAbstractQueue {

    public interface IGPaymentAbstractQueueDelegate {
        void abstractQueueWantsToStartExecutionOfScheduledObject(IGPayment object);
    }

    private static final String TAG = IGPaymentAbstractQueue.class.getSimpleName();

    private IGPaymentAbstractQueueDelegate queueDelegate;
    private IGPayment currentExecutingObject;
    private List<IGPayment> scheduledObjects = new ArrayList<IGPayment>();

    public IGPaymentAbstractQueue(IGPaymentAbstractQueueDelegate queueDelegate) {
        this.queueDelegate = queueDelegate;
    }

    public void addObject(IGPayment object) {
        PaymentLog.v(TAG, "add payment object to queue with data %s", object);
        // contains relies on equals, which IGPayment does not override, so only the same instance
        // counts as a duplicate. The executing payment is still listed, so re-adding it is
        // ignored.
        if (isObjectScheduled(object)) {
            return;
        }

        scheduledObjects.add(object);
        schedule();
    }

    public void schedule() {
        PaymentLog.v(TAG, "schedule()");
        if (currentExecutingObject != null || scheduledObjects.size() <= 0) {
            PaymentLog.v(TAG, "currentExecutingObject != null");
            return;
        }

        currentExecutingObject = scheduledObjects.get(0);
        scheduleNext();
    }

    /**
     * Hands the current payment to the delegate again without advancing the queue. Calling it
     * twice restarts the same payment.
     */
    public void scheduleNext() {
        PaymentLog.v(TAG, "startExecuting() / schedule next");
        if (currentExecutingObject == null) {
            PaymentLog.v(TAG, "currentExecutingObject == null");
            return;
        }

        startExecutingObject(currentExecutingObject);
    }

    public void startExecutingObject(IGPayment object) {
        PaymentLog.v(TAG, "startExecuting %s", object);
        queueDelegate.abstractQueueWantsToStartExecutionOfScheduledObject(object);
    }

    public void finishExecutingObject() {
        PaymentLog.v(TAG, "finish executing object %s", currentExecutingObject);
        // remove matches by identity and takes the first occurrence. If nothing is executing,
        // nothing is removed and schedule simply starts the head.
        scheduledObjects.remove(currentExecutingObject);
        currentExecutingObject = null;
        schedule();
    }

    //getter & setters

    public boolean isObjectScheduled(IGPayment object) {
        return scheduledObjects.contains(object);
    }

    public IGPayment getCurrentExecutingObject() {
        return currentExecutingObject;
    }

}
