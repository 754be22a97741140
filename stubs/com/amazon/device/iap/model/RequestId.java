/* Stand-in for the Amazon In-App Purchasing API's request id (see PurchasingService). */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
