// Stand-in for Facebook Audience Network's InterstitialAdListener: the stand-in ad only ever calls onError (no fill).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
