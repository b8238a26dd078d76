/*
 * This is the deferred half of ActivityTracker's reporting: when run, it passes the stored name
 * and list back to ActivityTracker.access$4100, which calls report with the flag false.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import java.util.List;

final class ActivityLogTask extends SafeTask {

    private ActivityTracker tracker;
    private String reportName;
    private List list;

    ActivityLogTask(ActivityTracker tracker, String reportName, List list) {
        this.tracker = tracker;
        this.reportName = reportName;
        this.list = list;
    }

    @Override
    public final void execute() {
        ActivityTracker.access$4100(this.tracker, this.reportName, this.list);
    }
}
