/*
 * Holds state shared by the whole splash and exit feature: server base URLs and paths, the app id,
 * links filled in from the splash or exit reply, and static lists that fragments and adapters read
 * directly. Its helpers check connectivity and read and write string and boolean values in one
 * private SharedPreferences file, named by the app_name string resource. AppNetworkLoader writes
 * raw replies through putStringPref; because the fields are static, every screen in the process
 * sees the same lists and links.
 */
package brasalia.videocollage.splashexit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.model.AppBanner;
import brasalia.videocollage.splashexit.model.AppIcon;
import brasalia.videocollage.splashexit.model.AppInfo;
import brasalia.videocollage.splashexit.model.ServerCategory;

public class AppConfig {

    public static boolean dataLoaded = false;
    public static boolean rateDialogShown = false;
    public static String appId = "180";
    public static String appBaseUrl = "http://appserver.example/app/service";
    public static String imageBaseUrl = "http://appserver.example/app/images/";
    public static String aadharLinkPath = "/GS/link_aadharcard_to_mobile";

    public static String appBaseUrl2 = "http://appserver.example/app/app";
    public static String splashLinkPath = "/app_link/link_aadharcard_to_mobile_splash";
    public static String exitLinkPath = "/app_link/link_aadharcard_to_mobile_exit";

    public static String serverCategoryPath = "/serverCategory";
    public static String serverCategoryAppDataPath = "/serverCategoryAppData?";

    public static String featureCategoryPath = "/featureCategory";
    public static String topCategoryPath = "/topCategory";
    public static String newLaunchesPath = "/newLaunches";

    /**
     * Both stay empty until a successful splash or exit reply sets them in AppNetworkLoader.
     */
    public static String privacyLink = "";
    public static String acLink = "";

    /**
     * None of the methods here fill these lists; HotFragment and TopAppsFragment index hotApps and
     * topApps by adapter position, so those two must not change while their grids are shown.
     */
    public static ArrayList<AppInfo> splashApps = new ArrayList<>();
    public static ArrayList<AppInfo> exitApps = new ArrayList<>();
    public static ArrayList<ServerCategory> serverCategories = new ArrayList<>();
    public static ArrayList<AppBanner> featureApps = new ArrayList<>();
    public static ArrayList<AppBanner> hotApps = new ArrayList<>();
    public static ArrayList<AppBanner> topApps = new ArrayList<>();
    public static ArrayList<AppIcon> newLaunches = new ArrayList<>();
    public static ArrayList<String> categoryNames = new ArrayList<>();

    /**
     * Returns false when there is no active network or it is not connected; the result is a boxed
     * Boolean, which unboxes when used in a condition.
     */
    public static Boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A null context or a missing key both read as the empty string.
     */
    public static String getStringPref(Context context, String key) {
        if (context != null) {
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getString(key, "");
        }
        return "";
    }

    /**
     * commit writes to disk before returning; unlike the getters, this needs a non-null context.
     */
    public static void putStringPref(Context context, String key, String val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putString(key, val);
        editor.commit();
    }

    public static void putBooleanPref(Context context, String key, boolean val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * A missing key or a null context reads as false.
     */
    public static boolean getBooleanPref(Context context, String key) {
        if (context != null) {
            return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean(key, false);
        }
        return false;
    }
}
