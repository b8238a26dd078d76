package com.soldelin.core.frontend.payment.enums;

/**
 * The payment server that sessions and receipts go to. The system property "payment.server.url",
 * when set, points every environment at that server instead (for runs against a local server).
 */
public enum PaymentEnvironment {
    NONE(null),
    STAGING("https://staging.billing.example"),
    PRODUCTION("https://www.billing.example");

    private final String serverUrl;

    PaymentEnvironment(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return System.getProperty("payment.server.url", serverUrl);
    }
}
