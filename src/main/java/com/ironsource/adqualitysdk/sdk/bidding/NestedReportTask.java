package com.ironsource.adqualitysdk.sdk.bidding;

import org.json.JSONObject;

final class NestedReportTask extends SafeTask {
    private WebViewEventListener target;
    private JSONObject object;
    private Object first;
    private Object second;

    NestedReportTask(WebViewEventListener target, JSONObject jSONObject, Object obj, Object obj2) {
        this.target = target;
        this.object = jSONObject;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void execute() {
        this.target.handleClosed(this.object, this.first, this.second);
    }
}
