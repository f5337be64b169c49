// Stand-in for the FaceTec SDK (com.facetec.sdk), a vendor SDK not served here.
package com.facetec.sdk;

public enum FaceTecSDKStatus {
    NEVER_INITIALIZED, INITIALIZED, KEY_EXPIRED_OR_INVALID, DEVICE_LOCKED_OUT
}
