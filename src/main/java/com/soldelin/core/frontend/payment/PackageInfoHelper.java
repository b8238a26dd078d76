/*
 * A static pass-through to PackageManager.getPackageInfo with the caller's flags; it adds no
 * handling, so a missing package reaches the caller as the checked exception.
 */
package com.soldelin.core.frontend.payment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageInfoHelper {
    private PackageInfoHelper() {
    }

    /**
     * @throws PackageManager.NameNotFoundException when the package is not installed.
     */
    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }
}
