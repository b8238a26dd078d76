/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks): the result of an
 * asynchronous call. Listeners run on the main thread once the task is complete, or at once
 * (posted) when it already is; a listener added with an Activity is dropped when that activity
 * stops. Tasks are made by TaskCompletionSource.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);

    /** True once the task has completed with a result (not an exception). */
    public abstract boolean isSuccessful();

    /**
     * The result of a successful task. Throws IllegalStateException while the task is not
     * complete, and a RuntimeException carrying the task's exception when it failed.
     */
    public abstract TResult getResult();

    /** The exception a failed task ended with, else null. */
    public abstract Exception getException();
}
