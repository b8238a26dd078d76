/*
 * Holds an activity and a delegate for checking whether a store is installed. The no-argument
 * instance serves as a prototype that createCopyWith turns into a bound instance.
 * checkInstallation reports success with installed set to true right away, without inspecting the
 * device.
 */
package com.soldelin.androidpayment;

import android.app.Activity;

public class StoreInstaller
{
    public interface Delegate {
        void onCheckInstallationFailed();

        void onCheckInstallationSucceed(boolean isInstalled);
    }

    private Activity activity;
    private Delegate delegate;

    public StoreInstaller() {}

    /**
     * Returns a new bound instance and leaves this one unchanged.
     */
    public StoreInstaller createCopyWith(Activity activity, Delegate delegate)
    {
        return new StoreInstaller(activity, delegate);
    }

    public StoreInstaller(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public void checkInstallation()
    {
        // Needs a delegate, so call this only on an instance made by createCopyWith or the
        // two-argument constructor; on the prototype it throws NullPointerException.
        this.delegate.onCheckInstallationSucceed(true);
    }

    public void install()
    {
    }

    public Activity getActivity() {
        return activity;
    }

    public Delegate getDelegate() {
        return delegate;
    }
}
