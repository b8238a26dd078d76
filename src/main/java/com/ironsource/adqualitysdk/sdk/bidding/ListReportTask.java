/*
 * Queued twice by ReportCallback.onEvent; perform reports the stored name and list through the
 * callback's bridge, with the first flag false and the second flag taken from the task.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import java.util.List;

final class ListReportTask extends DeferredTask {
    private ReportCallback callback;

    private String name;

    private boolean flag;

    private List list;

    ListReportTask(ReportCallback callback, String name, boolean flag, List list) {
        this.callback = callback;
        this.name = name;
        this.flag = flag;
        this.list = list;
    }

    @Override
    public final void perform() {
        AdBridge.access$4500(this.callback.bridge, this.name, false, this.flag, this.list);
    }
}
