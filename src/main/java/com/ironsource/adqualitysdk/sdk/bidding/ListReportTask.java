package com.ironsource.adqualitysdk.sdk.bidding;

import java.util.List;

final class ListReportTask extends DeferredTask {
    private ReportCallback callback;

    private String name;

    private boolean flag;

    private List list;

    ListReportTask(ReportCallback callback, String str, boolean z, List list) {
        this.callback = callback;
        this.name = str;
        this.flag = z;
        this.list = list;
    }

    @Override
    public final void perform() {
        AdBridge.access$4500(this.callback.bridge, this.name, false, this.flag, this.list);
    }
}
