/*
 * Stand-in for the Facebook SDK's FacebookCallback, through which a Facebook login reports its
 * outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
