/*
 * Stand-in for Google Play services' TaskCompletionSource: the producer's side of a Task. The
 * producer completes the task once, with setResult or setException; the task then calls its
 * listeners on the main thread (an activity given with a listener is not used).
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes a task once and posts its listeners to the main thread; unlike Play services, a
 * listener added with an Activity stays registered after that activity stops.
 */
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
        // A null exception is accepted here and leaves the task successful with a null result,
        // unlike Play services, which rejects null.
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

        private Task<T> add(Listener<T> listener) {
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
                    listener.call(TaskImpl.this);
                }
            });
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            return addOnSuccessListener(null, listener);
        }

        @Override
        public Task<T> addOnSuccessListener(Activity activity, final OnSuccessListener<? super T> listener) {
            return add(new Listener<T>() {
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
            return add(new Listener<T>() {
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
            return add(new Listener<T>() {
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
                    // Play services throws RuntimeExecutionException here; this stub throws a
                    // plain RuntimeException wrapping the exception.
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

    /** One listener of a task. */
    private abstract static class Listener<T> {
        abstract void call(Task<T> task);
    }
}
