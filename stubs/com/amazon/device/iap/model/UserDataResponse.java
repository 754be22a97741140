/* Stand-in for the Amazon In-App Purchasing API's user-data answer (see PurchasingService). */
package com.amazon.device.iap.model;

/**
 * Lacks getUserData and getRequestId, which the real response has.
 */
public final class UserDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;

    public UserDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
