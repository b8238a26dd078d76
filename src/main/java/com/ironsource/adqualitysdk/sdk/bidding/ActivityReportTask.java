/*
 * Queued from ActivityCheckListener.checkAndReport; when run, it reports the stored name with the
 * single activity through the listener's bridge using the flags false,false, after the immediate
 * true,false report.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.app.Activity;

import java.util.Collections;

final class ActivityReportTask extends SafeTask {
    private ActivityCheckListener listener;
    private String name;

    private Activity activity;

    ActivityReportTask(ActivityCheckListener listener, String name, Activity activity) {
        this.listener = listener;
        this.name = name;
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        AdBridge.access$4500(this.listener.bridge, this.name, false, false, Collections.singletonList(this.activity));
    }
}
