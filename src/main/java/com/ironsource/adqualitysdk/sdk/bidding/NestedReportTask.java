/*
 * When run, passes the stored JSON object and the two stored values, in that order, to the
 * target's handleClosed, so the closed event is delivered from the task and not from the caller.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import org.json.JSONObject;

final class NestedReportTask extends SafeTask {
    private WebViewEventListener target;
    private JSONObject object;
    private Object first;
    private Object second;

    NestedReportTask(WebViewEventListener target, JSONObject object, Object first, Object second) {
        this.target = target;
        this.object = object;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void execute() {
        this.target.handleClosed(this.object, this.first, this.second);
    }
}
