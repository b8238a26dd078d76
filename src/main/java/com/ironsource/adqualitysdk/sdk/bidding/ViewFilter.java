/*
 * Decides whether a view matches by running the processor on the result of AdBridge.access$4400,
 * the bridge and a one-element list holding the view, then reading the outcome as a boolean.
 */
package com.ironsource.adqualitysdk.sdk.bidding;

import android.view.View;

import java.util.Collections;

final class ViewFilter implements ViewPredicate {

    private AdBridge bridge;

    private Processor processor;

    ViewFilter(AdBridge bridge, Processor processor) {
        this.bridge = bridge;
        this.processor = processor;
    }

    @Override
    public final boolean matches(View view) {
        return this.processor.process(AdBridge.access$4400(this.bridge), this.bridge, Collections.singletonList(view)).asBoolean();
    }
}
