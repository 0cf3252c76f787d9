// Stand-in for AdMob's formats.NativeAd: only the type; the stand-in loader never delivers one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
