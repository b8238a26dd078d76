/*
 * Stand-in for Google Play services' TaskCompletionSource: the producer's side of a Task. The
 * producer completes the task once, with setResult or setException; the task then calls its
 * listeners on the main thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public TaskCompletionSource() {
    }

    public Task<TResult> getTask() {
        return task;
    }

    /** Completes the task with a result; throws IllegalStateException if it is already complete. */
    public void setResult(TResult result) {
        task.complete(result, null);
    }

    /** Fails the task; throws IllegalStateException if it is already complete. */
    public void setException(Exception e) {
        if (e == null) {
            throw new NullPointerException("exception must not be null");
        }
        task.complete(null, e);
    }

    private static final class TaskImpl<T> extends Task<T> {
        private final Object lock = new Object();
        private final List<Listener<T>> waiting = new ArrayList<>();
        private boolean complete;
        private T result;
        private Exception exception;

        void complete(T value, Exception e) {
            List<Listener<T>> due;
            synchronized (lock) {
                if (complete) {
                    throw new IllegalStateException("Task is already complete");
                }
                complete = true;
                result = value;
                exception = e;
                due = new ArrayList<>(waiting);
                waiting.clear();
            }
            for (Listener<T> listener : due) {
                deliver(listener);
            }
        }

        private Task<T> add(Activity activity, Listener<T> listener) {
            if (activity != null) {
                listener.bindTo(activity);
            }
            synchronized (lock) {
                if (!complete) {
                    waiting.add(listener);
                    return this;
                }
            }
            deliver(listener);
            return this;
        }

        private void deliver(final Listener<T> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.run(TaskImpl.this);
                }
            });
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            return addOnSuccessListener(null, listener);
        }

        @Override
        public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
            return add(activity, new Listener<T>() {
                @Override
                void call(Task<T> task) {
                    if (task.isSuccessful()) {
                        listener.onSuccess(task.getResult());
                    }
                }
            });
        }

        @Override
        public Task<T> addOnFailureListener(final OnFailureListener listener) {
            return add(null, new Listener<T>() {
                @Override
                void call(Task<T> task) {
                    Exception e = task.getException();
                    if (e != null) {
                        listener.onFailure(e);
                    }
                }
            });
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            return addOnCompleteListener(null, listener);
        }

        @Override
        public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
            return add(activity, new Listener<T>() {
                @Override
                void call(Task<T> task) {
                    listener.onComplete(task);
                }
            });
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete && exception == null;
            }
        }

        @Override
        public T getResult() {
            synchronized (lock) {
                if (!complete) {
                    throw new IllegalStateException("Task is not yet complete");
                }
                if (exception != null) {
                    throw new RuntimeException(exception);
                }
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (lock) {
                return exception;
            }
        }
    }

    /**
     * One listener of a task. Bound to an activity, it is dropped when that activity stops, like
     * the activity-scoped listeners of the real API.
     */
    private abstract static class Listener<T> implements Application.ActivityLifecycleCallbacks {
        private volatile boolean dropped;
        private Activity activity;
        private Application application;

        abstract void call(Task<T> task);

        synchronized void bindTo(Activity a) {
            Application app = a.getApplication();
            if (app == null) {
                return;
            }
            activity = a;
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }

        void run(Task<T> task) {
            unbind();
            if (!dropped) {
                call(task);
            }
        }

        private synchronized void unbind() {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(this);
                application = null;
                activity = null;
            }
        }

        @Override
        public synchronized void onActivityStopped(Activity a) {
            if (a == activity) {
                dropped = true;
                unbind();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }
}
