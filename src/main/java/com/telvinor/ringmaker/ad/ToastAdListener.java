/*
 * Subclasses the Google Mobile Ads AdListener, so an ad view given this object receives its load,
 * load-failure, open, close and leave-application events. Load failures are split by AdRequest
 * error code in a switch.
 */
package com.telvinor.ringmaker.ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {

    public ToastAdListener(Context context) {
        super();
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Codes other than the four listed constants match no case and leave the switch without
        // effect.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:

                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:

                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:

                break;
            case AdRequest.ERROR_CODE_NO_FILL:

                break;
        }
    }

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdLeftApplication() {

    }

}
