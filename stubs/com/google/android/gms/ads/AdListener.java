// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it loads no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }
}
