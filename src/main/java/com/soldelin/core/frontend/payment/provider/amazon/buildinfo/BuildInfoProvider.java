package com.soldelin.core.frontend.payment.provider.amazon.buildinfo;

import android.os.Build;

/**
 * Facts about the device build, kept as a class so that tests can swap it.
 */
public class BuildInfoProvider {

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
