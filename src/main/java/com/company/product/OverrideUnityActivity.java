package com.company.product;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity activity that the app hosts: it keeps the running instance and brings the app's own
 * activity back to the front when asked.
 */
public abstract class OverrideUnityActivity extends UnityPlayerActivity
{
    public static OverrideUnityActivity instance = null;

    protected abstract void showMainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
    }
}
