/*
 * Turns one event into three reports: an immediate AdBridge.access$4500 call with true,false, then
 * two ListReportTasks given to AdBridge.access$4100. The boolean passed with each task matches the
 * flag held inside it.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import java.util.List;

final class ReportCallback implements BridgeContext {

    final AdBridge bridge;

    ReportCallback(AdBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onEvent(String eventName, List<Object> list) {
        AdBridge.access$4500(this.bridge, eventName, true, false, list);
        AdBridge.access$4100(this.bridge, new ListReportTask(this, eventName, false, list), false);
        AdBridge.access$4100(this.bridge, new ListReportTask(this, eventName, true, list), true);
    }
}
