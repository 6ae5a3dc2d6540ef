/*
 * Stand-in for the ad SDK's AdRequest, which no registry here serves: only the error codes
 * that ToastAdListener matches.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * No AdRequest.Builder here, unlike the SDK.
     */
    private AdRequest() {
    }
}
