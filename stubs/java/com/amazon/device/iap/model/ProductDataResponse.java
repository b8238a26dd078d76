/*
 * Stand-in for Amazon In-App Purchasing's ProductDataResponse: the answer to
 * PurchasingService.getProductData.
 */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData,
                               Set<String> unavailableSkus) {
        this.requestStatus = requestStatus;
        this.productData = productData;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /** The products found, by SKU (empty when the request failed). */
    public Map<String, Product> getProductData() {
        return productData;
    }

    /** The SKUs asked for that the catalogue does not sell. */
    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
