/*
 * Holds the screen size in pixels, read from the application context's display metrics once, when
 * the class is first used, so that context must already exist and later metric changes are not
 * seen.
 */
package brasalia.videocollage.util;

import brasalia.videocollage.splashexit.onesignal.MyApplication;

public class ScreenSize {
    public static final int screenWidth= MyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    public static final int screenHeight= MyApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;

}
