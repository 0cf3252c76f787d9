// Stand-in for Facebook Audience Network's Ad: ads here load nothing.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
