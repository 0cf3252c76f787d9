/*
 * Fetches five kinds of app lists from the server with Volley, caches each raw JSON reply in
 * preferences, parses it into model objects and hands the result to the calling Activity through a
 * matching callback interface. Each load method creates its own request queue, sends one GET and
 * stops the queue when the reply or error comes back. Volley delivers that reply on the main
 * thread, where the context is cast to the interface and called, with null for any failure. The
 * splash and exit load alone uses appBaseUrl and appId and also sets AppConfig.privacyLink and
 * acLink; the others append their path to appBaseUrl2.
 */
package brasalia.videocollage.splashexit.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import brasalia.videocollage.splashexit.util.AppConfig;
import brasalia.videocollage.splashexit.model.AppBanner;
import brasalia.videocollage.splashexit.model.AppIcon;
import brasalia.videocollage.splashexit.model.AppInfo;
import brasalia.videocollage.splashexit.model.ServerCategory;

public class AppNetworkLoader {

    /**
     * Each field is assigned the context, cast to its interface, just before a result is
     * delivered, so the context passed to the matching load method must implement that interface,
     * or the cast throws ClassCastException.
     */
    private SplashExitCallback splashExitCallback;
    private ServerCategoryCallback serverCategoryCallback;
    private FeatureCallback featureCallback;
    private TopCategoryCallback topCategoryCallback;
    private NewLaunchesCallback newLaunchesCallback;

    /**
     * isExitScreen echoes the flag given to loadSplashExit, so one Activity can tell splash
     * results from exit results; appData is null on a network, status or parse failure.
     */
    public interface SplashExitCallback {
        void onSplashExit(ArrayList<AppInfo> appData, boolean isExitScreen);
    }

    public interface ServerCategoryCallback {
        void onServerCategories(ArrayList<ServerCategory> serverCategories);
    }

    /**
     * FeatureCallback and TopCategoryCallback both carry AppBanner lists built from the same keys;
     * they differ only in which load method calls them.
     */
    public interface FeatureCallback {
        void onFeatureApps(ArrayList<AppBanner> banners);
    }

    public interface TopCategoryCallback {
        void onTopApps(ArrayList<AppBanner> banners);
    }

    public interface NewLaunchesCallback {
        void onNewLaunches(ArrayList<AppIcon> icons);
    }

    /**
     * Turns each element of the array into an AppInfo. An empty array gives an empty list. A null
     * array, an element that is not an object or a missing key stops the loop, and the whole
     * result becomes null rather than a partial list: with three entries where the second lacks
     * icon_link, the caller gets null.
     */
    public ArrayList<AppInfo> parseAppList(JSONArray dataArray) {
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        AppInfo appInfo;
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                appInfo = new AppInfo();
                appInfo.setName(dataArray.getJSONObject(i).getString("application_name"));
                appInfo.setLink(dataArray.getJSONObject(i).getString("application_link"));
                appInfo.setIcon(dataArray.getJSONObject(i).getString("icon_link"));
                appInfos.add(appInfo);
            }
        } catch (Exception e) {
            appInfos = null;
        }
        return appInfos;
    }

    /**
     * Requests the splash list when isExitScreen is false and the exit list when it is true.
     * Results normally arrive later through SplashExitCallback. If creating the queue or request
     * throws, the outer catch calls the callback with null before this method returns.
     */
    public void loadSplashExit(final Context context, String linkPath, final boolean isExitScreen) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            JSONObject jsonObject = new JSONObject();
            // The URL is appBaseUrl, then the link path, then a slash and appId; with
            // splashLinkPath it ends in that path followed by /180.
            String url = AppConfig.appBaseUrl + linkPath + "/" + AppConfig.appId;
            // An empty JSON object is given as the body of this GET; a reply that is not a JSON
            // object makes Volley call the error listener instead.
            requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The queue serves this one request, so its threads end once the answer is in.
                    requestQueue.stop();
                    try {
                        Log.e("reponse splsh exit", " hr " + response.toString());
                        // The raw reply is cached under exit_json or splash_json before status is
                        // checked, so a status-false reply also replaces the earlier cached copy.
                        if (response != null) {
                            if (isExitScreen) {
                                AppConfig.putStringPref(context, "exit_json", response.toString());
                            } else {
                                AppConfig.putStringPref(context, "splash_json", response.toString());
                            }
                            // A missing status, privacy_link, ac_link or data key throws
                            // JSONException, which the catch below turns into a null delivery;
                            // privacyLink may already be updated when only ac_link is missing.
                            if (response.getBoolean("status")) {
                                AppConfig.privacyLink = response.getString("privacy_link");
                                AppConfig.acLink = response.getString("ac_link");
                                // parseAppList returns null for any malformed element, and that
                                // null reaches the callback just like a request failure.
                                JSONArray dataArray = response.getJSONArray("data");
                                if (dataArray != null) {
                                    splashExitCallback = (SplashExitCallback) context;
                                    splashExitCallback.onSplashExit(parseAppList(dataArray), isExitScreen);
                                }
                            } else {
                                splashExitCallback = (SplashExitCallback) context;
                                splashExitCallback.onSplashExit(null, isExitScreen);
                            }
                        } else {
                            splashExitCallback = (SplashExitCallback) context;
                            splashExitCallback.onSplashExit(null, isExitScreen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        splashExitCallback = (SplashExitCallback) context;
                        splashExitCallback.onSplashExit(null, isExitScreen);
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures, non-success HTTP codes, timeouts and replies that are not a
                // JSON object arrive here.
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    splashExitCallback = (SplashExitCallback) context;
                    splashExitCallback.onSplashExit(null, isExitScreen);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            splashExitCallback = (SplashExitCallback) context;
            splashExitCallback.onSplashExit(null, isExitScreen);
        }
    }

    /**
     * Builds ServerCategory objects with the same all-or-nothing rule as parseAppList: one bad
     * element makes the whole result null.
     */
    public ArrayList<ServerCategory> parseServerCategories(JSONArray dataArray) {
        ArrayList<ServerCategory> serverCategories = new ArrayList<>();
        ServerCategory serverCategory;
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                serverCategory = new ServerCategory();
                serverCategory.setName(dataArray.getJSONObject(i).getString("server_category_name"));
                serverCategory.setBanner(dataArray.getJSONObject(i).getString("server_category_banner"));
                serverCategories.add(serverCategory);
            }
        } catch (Exception e) {
            serverCategories = null;
        }
        return serverCategories;
    }

    /**
     * Fetches server categories from appBaseUrl2 plus linkPath, with no app id added. It caches
     * the raw reply under server_category_json and reports through ServerCategoryCallback, passing
     * null on any failure; the context must implement that interface.
     */
    public void loadServerCategories(final Context context, String linkPath) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            JSONObject jsonObject = new JSONObject();
            String url = AppConfig.appBaseUrl2 + linkPath;
            requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    try {
                        Log.e("reponse ServerCat", " hr " + response.toString());
                        if (response != null) {
                            // Cached before status is checked, so a failure reply overwrites the
                            // last good copy as well.
                            AppConfig.putStringPref(context, "server_category_json", response.toString());
                            if (response.getBoolean("status")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray != null) {
                                serverCategoryCallback = (ServerCategoryCallback) context;
                                serverCategoryCallback.onServerCategories(parseServerCategories(dataArray));
                            }
                        } else {
                                serverCategoryCallback = (ServerCategoryCallback) context;
                                serverCategoryCallback.onServerCategories(null);
                            }
                        } else {
                            serverCategoryCallback = (ServerCategoryCallback) context;
                            serverCategoryCallback.onServerCategories(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        serverCategoryCallback = (ServerCategoryCallback) context;
                        serverCategoryCallback.onServerCategories(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    serverCategoryCallback = (ServerCategoryCallback) context;
                    serverCategoryCallback.onServerCategories(null);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            serverCategoryCallback = (ServerCategoryCallback) context;
            serverCategoryCallback.onServerCategories(null);
        }
    }

    /**
     * Maps application_name, package_name and banner into AppBanner. parseTopApps uses the same
     * keys, so both lists share one shape. One malformed element makes the whole list null.
     */
    public ArrayList<AppBanner> parseFeatureApps(JSONArray dataArray) {
        ArrayList<AppBanner> featureApps = new ArrayList<>();
        AppBanner featuredApp;
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                featuredApp = new AppBanner();
                featuredApp.setName(dataArray.getJSONObject(i).getString("application_name"));
                featuredApp.setPackageName(dataArray.getJSONObject(i).getString("package_name"));
                featuredApp.setBanner(dataArray.getJSONObject(i).getString("banner"));
                featureApps.add(featuredApp);
            }
        } catch (Exception e) {
            featureApps = null;
        }
        return featureApps;
    }

    /**
     * Loads the feature list from appBaseUrl2 plus linkPath, caches it under
     * feature_category_json, and hands the parsed banners, or null on failure, to FeatureCallback.
     */
    public void loadFeatureCategories(final Context context, String linkPath) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            JSONObject jsonObject = new JSONObject();
            String url = AppConfig.appBaseUrl2 + linkPath;
            requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    try {
                        Log.e("reponse FeatureCat", " hr " + response.toString());
                        if (response != null) {
                            AppConfig.putStringPref(context, "feature_category_json", response.toString());
                            // A false status and a missing status key both end in
                            // onFeatureApps(null): the first through the else branch, the second
                            // through the catch.
                            if (response.getBoolean("status")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray != null) {
                                featureCallback = (FeatureCallback) context;
                                featureCallback.onFeatureApps(parseFeatureApps(dataArray));
                            }
                            } else {
                                featureCallback = (FeatureCallback) context;
                                featureCallback.onFeatureApps(null);
                            }
                        } else {
                            featureCallback = (FeatureCallback) context;
                            featureCallback.onFeatureApps(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        featureCallback = (FeatureCallback) context;
                        featureCallback.onFeatureApps(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    featureCallback = (FeatureCallback) context;
                    featureCallback.onFeatureApps(null);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            featureCallback = (FeatureCallback) context;
            featureCallback.onFeatureApps(null);
        }
    }

    /**
     * Uses the same keys and the same null-on-any-bad-element rule as parseFeatureApps; an empty
     * data array gives an empty, non-null list.
     */
    public ArrayList<AppBanner> parseTopApps(JSONArray dataArray) {
        ArrayList<AppBanner> topApps = new ArrayList<>();
        AppBanner topApp;
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                topApp = new AppBanner();
                topApp.setName(dataArray.getJSONObject(i).getString("application_name"));
                topApp.setPackageName(dataArray.getJSONObject(i).getString("package_name"));
                topApp.setBanner(dataArray.getJSONObject(i).getString("banner"));
                topApps.add(topApp);
            }
        } catch (Exception e) {
            topApps = null;
        }
        return topApps;
    }

    /**
     * Loads the top list for TopCategoryCallback and caches the raw reply under top_category_json.
     * Apart from the key, path and callback, it follows loadFeatureCategories step for step.
     */
    public void loadTopCategories(final Context context, String linkPath) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            JSONObject jsonObject = new JSONObject();
            String url = AppConfig.appBaseUrl2 + linkPath;
            requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    try {
                        Log.e("reponse TopsCat", " hr " + response.toString());
                        if (response != null) {
                            AppConfig.putStringPref(context, "top_category_json", response.toString());
                            if (response.getBoolean("status")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray != null) {
                                topCategoryCallback = (TopCategoryCallback) context;
                                topCategoryCallback.onTopApps(parseTopApps(dataArray));
                            }
                            } else {
                                topCategoryCallback = (TopCategoryCallback) context;
                                topCategoryCallback.onTopApps(null);
                            }
                        } else {
                            topCategoryCallback = (TopCategoryCallback) context;
                            topCategoryCallback.onTopApps(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        topCategoryCallback = (TopCategoryCallback) context;
                        topCategoryCallback.onTopApps(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                    topCategoryCallback = (TopCategoryCallback) context;
                    topCategoryCallback.onTopApps(null);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            topCategoryCallback = (TopCategoryCallback) context;
            topCategoryCallback.onTopApps(null);
        }
    }

    /**
     * Reads application_name, package_name and icon_link into AppIcon; icon_link is the same key
     * parseAppList uses for the icon of AppInfo.
     */
    public ArrayList<AppIcon> parseNewLaunches(JSONArray dataArray) {
        ArrayList<AppIcon> newLaunches = new ArrayList<>();
        AppIcon newLaunch;
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                newLaunch = new AppIcon();
                newLaunch.setName(dataArray.getJSONObject(i).getString("application_name"));
                newLaunch.setPackageName(dataArray.getJSONObject(i).getString("package_name"));
                newLaunch.setIcon(dataArray.getJSONObject(i).getString("icon_link"));
                newLaunches.add(newLaunch);
            }
        } catch (Exception e) {
            newLaunches = null;
        }
        return newLaunches;
    }

    /**
     * Loads newly launched apps for NewLaunchesCallback and caches the raw reply under
     * top_new_launches_json; every failure path delivers null.
     */
    public void loadNewLaunches(final Context context, String linkPath) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            JSONObject jsonObject = new JSONObject();
            String url = AppConfig.appBaseUrl2 + linkPath;
            requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    requestQueue.stop();
                    try {
                        Log.e("reponse NewLaunching", " hr " + response.toString());
                        if (response != null) {
                            AppConfig.putStringPref(context, "top_new_launches_json", response.toString());
                            if (response.getBoolean("status")) {
                                JSONArray dataArray = response.getJSONArray("data");
                                if (dataArray != null) {
                                    newLaunchesCallback = (NewLaunchesCallback) context;
                                    newLaunchesCallback.onNewLaunches(parseNewLaunches(dataArray));
                                }
                            } else {
                                newLaunchesCallback = (NewLaunchesCallback) context;
                                newLaunchesCallback.onNewLaunches(null);
                            }
                        } else {
                            newLaunchesCallback = (NewLaunchesCallback) context;
                            newLaunchesCallback.onNewLaunches(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        newLaunchesCallback = (NewLaunchesCallback) context;
                        newLaunchesCallback.onNewLaunches(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls either the response listener or the error listener for a
                    // request, so each one stops the queue itself.
                    requestQueue.stop();
                    newLaunchesCallback = (NewLaunchesCallback) context;
                    newLaunchesCallback.onNewLaunches(null);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
            newLaunchesCallback = (NewLaunchesCallback) context;
            newLaunchesCallback.onNewLaunches(null);
        }
    }
}
