/*
 * Runs a full-screen launch screen that lists other apps, shows Facebook native and interstitial
 * ads plus an AdMob interstitial, and opens SplashActivity2 when the skip row is tapped. onCreate
 * wires the views, both tab bars and the ad objects. App lists arrive in two ways. Online, they
 * come through the AppNetworkLoader callbacks. Offline, they are rebuilt from JSON strings cached
 * in preferences, and initContent picks which path by network state. Both paths store results in
 * static AppConfig lists, which the adapters and onItemClick read back. onResume registers a
 * ReloadReceiver for connectivity changes and onPause unregisters it, so the two calls stay
 * paired.
 */
package brasalia.videocollage.splashexit.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasalia.videocollage.R;
import brasalia.videocollage.activity.SplashActivity2;
import brasalia.videocollage.splashexit.adapter.NewLaunchingAdapter;
import brasalia.videocollage.splashexit.adapter.ServerCategoryAdapter;
import brasalia.videocollage.splashexit.adapter.SplashAdapter;
import brasalia.videocollage.splashexit.adapter.TabPagerAdapter;
import brasalia.videocollage.splashexit.fragment.FragmentFactory;
import brasalia.videocollage.splashexit.model.AppBanner;
import brasalia.videocollage.splashexit.model.AppIcon;
import brasalia.videocollage.splashexit.model.AppInfo;
import brasalia.videocollage.splashexit.model.ServerCategory;
import brasalia.videocollage.splashexit.model.TabItem;
import brasalia.videocollage.splashexit.network.AppNetworkLoader;
import brasalia.videocollage.splashexit.token.RegistrationIntentService;
import brasalia.videocollage.splashexit.util.AppConfig;
import brasalia.videocollage.splashexit.util.ReloadReceiver;
import brasalia.videocollage.splashexit.util.ViewUtils;

public class SplashActivity
        extends AppCompatActivity
        implements ServerCategoryAdapter.OnItemClickListener
        , AppNetworkLoader.SplashExitCallback
        , AppNetworkLoader.FeatureCallback
        , AppNetworkLoader.NewLaunchesCallback
        , AppNetworkLoader.ServerCategoryCallback
        , AppNetworkLoader.TopCategoryCallback {

    /**
     * Request code for the storage permission request. onRequestPermissionsResult handles this
     * code itself and passes any other code to super.
     */
    private static final int REQ_PERMISSIONS_CODE = 124;

    /**
     * Replaced on every loadFacebookNativeAd call. Its onAdLoaded reads this field rather than its
     * Ad argument, so the field must still hold the ad that loaded.
     */
    private NativeAd nativeAd;
    /**
     * Holds the inflated native ad. Each newly loaded ad clears it first, and every bottom tab
     * except index 0 hides it.
     */
    private LinearLayout nativeAdContainer;

    /**
     * The like-us and rate-us rows form a two-state highlight. Tapping one row gives it the
     * selected icon and colour and resets the other. Any bottom-tab selection resets both rows to
     * normal.
     */
    LinearLayout likeUsLayout;
    ImageView likeUsIcon;
    TextView likeUsText;
    /**
     * Skip row: tapping it starts SplashActivity2, then tries to show the AdMob interstitial.
     */
    LinearLayout skipLayout;

    /**
     * adsPart, likeUsLayout and rateUsLayout are always hidden together when there are no splash
     * apps, and shown together when some arrive.
     */
    LinearLayout adsPart;
    /**
     * Four-column grid of AppInfo items, filled by showSplashItems.
     */
    RecyclerView adRecyclerView;
    /**
     * Four-column grid of AppIcon items, filled by showNewLaunches.
     */
    RecyclerView newLaunchesRecyclerView;
    /**
     * Each bottom-tab selection of index 0, 1 or 2 shows exactly one of the four ad layouts (1, 4
     * and 2 in that order). The like-us row shows layout 3.
     */
    LinearLayout adLayout1;
    LinearLayout adLayout2;

    LinearLayout adLayout3;
    LinearLayout adLayout4;

    LinearLayout rateUsLayout;
    ImageView rateUsIcon;
    TextView rateUsText;

    /**
     * Created in onCreate before any view setup. Every fetch and every offline parse goes through
     * it, so initContent needs onCreate to have run.
     */
    private AppNetworkLoader dataLoader;
    /**
     * A new receiver is assigned in every onResume and unregistered in onPause.
     */
    private ReloadReceiver connectionReceiver;

    private LinearLayout adUnitView;

    /**
     * Zoom-in ends by starting zoom-out, and zoom-out's end starts nothing, so the dialog text
     * pulses once.
     */
    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;
    private TextView dialogTextView;

    private TabPagerAdapter tabPagerAdapter;
    private CommonTabLayout tabLayout;
    View decorView;
    ViewPager viewPager;
    /**
     * Both lists are built from tabTitles in the same order, one entry per title, so with two
     * titles each list holds two entries. setupTabs relies on this to map a tab position to a
     * page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private String[] tabTitles = {"FEATURED", "TOP"};

    RecyclerView categoryRecyclerView;
    /**
     * Set by onSplashExit: true after any non-empty result, and false after an empty or null
     * splash result. An empty exit result leaves it unchanged.
     */
    private boolean adsLoaded;

    /**
     * Created by loadAdMobInterstitial, loaded by loadAdMobAd and shown by showAdMobInterstitial.
     */
    private InterstitialAd adMobInterstitial;


    /**
     * The interstitial is only created and given its unit id here. Loading happens in loadAdMobAd.
     * onAdClosed() starts a new request through loadAdMobAd, and the other callbacks only call
     * super.
     */
    private void loadAdMobInterstitial(Context context) {

        adMobInterstitial = new InterstitialAd(context);

        adMobInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Loading a fresh ad as soon as one closes keeps one ready for the next skip tap,
                // since an interstitial is shown once per load.
                loadAdMobAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }


    /**
     * Adds permission to the list when it is not granted. Returns false only when it was added and
     * shouldShowRequestPermissionRationale is false, which is the case on a first request or after
     * the user chose not to be asked again. Returns true when the permission is granted, when a
     * rationale is due, or below API 23, where nothing is added.
     */
    private boolean addPermissionIfMissing(List<String> permissionList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
                // Check for Rationale Option
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }


    /**
     * Facebook interstitial. loadFacebookAd does nothing while this is null.
     */
    private com.facebook.ads.InterstitialAd fbInterstitial;


    /**
     * onInterstitialDismissed() calls loadFacebookAd. onCreate also calls
     * loadFacebookAd right after this method.
     */
    private void loadFacebookInterstitial(Context context) {

        // The ad gets this activity as its context. The context argument is used only to read the
        // placement id.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                loadFacebookAd();
            }
        });

    }


    /**
     * The boolean is passed on unchanged and returns as fromExit in onSplashExit.
     */
    private void fetchAdsData(boolean fromExitList) {
        // Both lists come back through the same onSplashExit callback. Only the path differs:
        // exitLinkPath for the exit list, splashLinkPath for the splash list.
        if (fromExitList)
            dataLoader.loadSplashExit(this, AppConfig.exitLinkPath, true);
        else
            dataLoader.loadSplashExit(this, AppConfig.splashLinkPath, false);
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so each call redraws the
     * whole grid from items.
     */
    private void showSplashItems(ArrayList<AppInfo> items) {
        adRecyclerView.setAdapter(new SplashAdapter(this, items));
    }

    /**
     * Like showSplashItems, each call replaces the adapter and redraws the grid in full.
     */
    private void showNewLaunches(ArrayList<AppIcon> items) {
        newLaunchesRecyclerView.setAdapter(new NewLaunchingAdapter(this, items));
    }

    /**
     * Passes this activity twice, as the context and as the OnItemClickListener, so clicks on a
     * category land in onItemClick.
     */
    private void showServerCategories(ArrayList<ServerCategory> items) {
        categoryRecyclerView.setAdapter(new ServerCategoryAdapter(this, items, this));
    }

    /**
     * Shows an untitled, translucent, non-cancelable dialog about auto-start. Its only way out is
     * the OK view, whose finally block dismisses it and records isPermission, so onCreate does not
     * show it again.
     */
    private void showAutoStartDialog(SplashActivity context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_permission);
        // Back cannot close the dialog; only the OK handler's finally block does.
        dialog.setCancelable(false);
        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        dialogTextView = (TextView) dialog.findViewById(R.id.textView);
        // Starting the animation before its listener is attached still works, because the end is
        // reported on a later frame, after the listener below is set.
        dialogTextView.startAnimation(zoomInAnimation);
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains zoom-out after zoom-in. Zoom-out's own listener does nothing, so the
                // pulse stops after one cycle.
                dialogTextView.startAnimation(zoomOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        TextView descriptionView = (TextView) dialog.findViewById(R.id.txtDescription2);
        // Inserts the app name into the description2 format string.
        descriptionView.setText(String.format(getString(R.string.description2), getString(R.string.app_name)));

        TextView okTextView = (TextView) dialog.findViewById(R.id.txtOk);
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a vendor settings screen and opens it with an explicit component or class
                // name. A device that matches none of the checks opens nothing, but the dialog is
                // still dismissed and the preference is still set.
                try {
                    // The first three checks test Build.BRAND and the last two test
                    // Build.MANUFACTURER. The last check is a case-sensitive contains, so a
                    // manufacturer string in another case skips it.
                    if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                        startActivity(intent);
                    } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                        startActivity(intent);
                    } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                        // Tries three activity names in turn, and each failure falls through to
                        // the next. If all three fail, nothing opens and nothing is logged.
                        try {
                            Intent intent = new Intent();
                            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent();
                                intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity");
                                startActivity(intent);
                            } catch (Exception ex) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                                    startActivity(intent);
                                } catch (Exception exx) {

                                }
                            }
                        }
                    } else if (Build.MANUFACTURER.contains("vivo")) {
                        // Same three-step fallback. If the last attempt fails, only the second
                        // attempt's stack trace is printed.
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
                            startActivity(intent);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                                startActivity(intent);
                            } catch (Exception ex) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
                                    startActivity(intent);
                                } catch (Exception exx) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } catch (Exception e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } finally {
                    dialog.dismiss();
                    AppConfig.putBooleanPref(SplashActivity.this, "isPermission", true);
                }
            }
        });

        dialog.show();
    }

    /**
     * Collects the read and write storage permissions that are not yet granted and asks for them
     * in a single requestPermissions call. When both are already granted, nothing is requested and
     * onRequestPermissionsResult is not called.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");
            if (!addPermissionIfMissing(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read Storage");

            // Requests only what is missing. For example, with read granted and write not granted,
            // a one-element array holding the write permission is sent.
            if (permissionsList.size() > 0) {
                requestPermissions(
                        permissionsList.toArray(new String[permissionsList.size()]),
                        REQ_PERMISSIONS_CODE);
                return;
            }
        }
    }


    /**
     * Links the tab strip and the pager both ways: a tab tap moves the pager, and a page change
     * selects the matching tab. It needs fragments, tabEntities, tabLayout and viewPager to be
     * filled first, which onCreate does just before calling it.
     */
    private void setupTabs() {

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabData(tabEntities);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Opens on page 0, the FEATURED tab.
        viewPager.setCurrentItem(0);
    }

    /**
     * Starts RegistrationIntentService whenever the boolean preference token is false.
     */
    private void registerTokenIfNeeded() {
        // Get token
        if (!AppConfig.getBooleanPref(this, "token")) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Offline source for the splash grid, built from the cached splash_json preference. ac_link
     * and privacy_link overwrite the AppConfig values only when present and non-empty. A data
     * array that parses to null or to no items hides the ad, like and rate sections. Malformed
     * JSON is caught and only printed.
     */
    private void parseSplashJson() {
        String json = AppConfig.getStringPref(this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // optString gives an empty string for a missing key, so the isEmpty test is what
                // keeps the existing link in that case.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }


                // getJSONArray throws when data is absent or not an array. The catch then skips
                // the rest, but the links already copied above stay applied.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // An empty data array skips everything below, so the sections keep their current
                // visibility. This differs from a null or empty parse result, which hides them.
                if (jsonArray.length() != 0) {
                    ArrayList<AppInfo> items = dataLoader.parseAppList(jsonArray);

                    if (items == null) {
                        adsPart.setVisibility(View.GONE);
                        likeUsLayout.setVisibility(View.GONE);
                        rateUsLayout.setVisibility(View.GONE);
                    } else if (items.size() > 0) {
                        showSplashItems(items);

                    } else {
                        adsPart.setVisibility(View.GONE);
                        likeUsLayout.setVisibility(View.GONE);
                        rateUsLayout.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts four separate loads. Each answers through its own callback: onServerCategories,
     * onFeatureApps, onTopApps and onNewLaunches.
     */
    private void fetchAllCategories() {

        dataLoader.loadServerCategories(this, AppConfig.serverCategoryPath);
        dataLoader.loadFeatureCategories(this, AppConfig.featureCategoryPath);
        dataLoader.loadTopCategories(this, AppConfig.topCategoryPath);
        dataLoader.loadNewLaunches(this, AppConfig.newLaunchesPath);
    }

    /**
     * Offline source for the category list, built from server_category_json. It stores the list in
     * AppConfig.serverCategories before showing it, as onItemClick requires. An empty data array
     * keeps the previous list.
     */
    private void parseServerCategoryJson() {
        String json = AppConfig.getStringPref(this, "server_category_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<ServerCategory> items = dataLoader.parseServerCategories(jsonArray);
                    AppConfig.serverCategories = items;
                    showServerCategories(AppConfig.serverCategories);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline source for the featured apps: fills AppConfig.hotApps from feature_category_json and
     * draws nothing on this screen.
     */
    private void parseFeatureCategoryJson() {
        String json = AppConfig.getStringPref(this, "feature_category_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppBanner> items = dataLoader.parseFeatureApps(jsonArray);
                    AppConfig.hotApps = items;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offline source for the top apps: fills AppConfig.topApps from top_category_json and draws
     * nothing on this screen.
     */
    private void parseTopCategoryJson() {
        String json = AppConfig.getStringPref(this, "top_category_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppBanner> items = dataLoader.parseTopApps(jsonArray);
                    AppConfig.topApps = items;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills AppConfig.newLaunches from top_new_launches_json and shows it in the new-launches
     * grid. As in the other parse methods, an empty data array keeps the old list and JSON errors
     * are only printed.
     */
    private void parseTopNewLaunchesJson() {
        String json = AppConfig.getStringPref(this, "top_new_launches_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray.length() != 0) {
                    ArrayList<AppIcon> items = dataLoader.parseNewLaunches(jsonArray);
                    AppConfig.newLaunches = items;
                    showNewLaunches(AppConfig.newLaunches);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Sends a plain AdRequest. It does nothing until loadAdMobInterstitial has created the
     * interstitial, which is why onCreate calls that method first.
     */
    private void loadAdMobAd() {

        if (adMobInterstitial != null) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adMobInterstitial.loadAd(adRequest);

        }
    }


    /**
     * The ad is shown only when the interstitial exists and isLoaded() returns true. Otherwise
     * nothing happens.
     */
    private void showAdMobInterstitial() {

        if (adMobInterstitial != null) {
            if (adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();

            }
        }
    }


    /**
     * Does nothing until loadFacebookInterstitial has created fbInterstitial; onCreate calls the
     * two in that order.
     */
    private void loadFacebookAd() {

        if (fbInterstitial != null) {

            fbInterstitial.loadAd();
        }

    }

    /**
     * The position is used as an index into AppConfig.serverCategories. The adapter must therefore
     * be built from that same list. Every call to showServerCategories here passes
     * AppConfig.serverCategories, which keeps the index and the list in step. The isLongClick flag
     * is not read.
     */
    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        String category = AppConfig.serverCategories.get(position).getName();
        Intent nextIntent = new Intent(this, ActivityCatwiseMore.class);
        nextIntent.putExtra("category", category);
        startActivity(nextIntent);
    }


    @Override
    public void onFeatureApps(ArrayList<AppBanner> items) {
        // A null result becomes an empty list, so initContent's size() checks on AppConfig.hotApps
        // do not meet null.
        AppConfig.hotApps = items == null ? new ArrayList<AppBanner>() : items;
    }

    @Override
    public void onServerCategories(ArrayList<ServerCategory> items) {
        // Stores first and then shows, so the adapter and onItemClick share one list. A null
        // result becomes an empty list, which clears the category view.
        AppConfig.serverCategories = items == null ? new ArrayList<ServerCategory>() : items;
        showServerCategories(AppConfig.serverCategories);
    }

    /**
     * The fromExit flag comes from fetchAdsData and decides which AppConfig list is filled. A
     * non-empty splash list makes the three sections visible and renders them. A non-empty exit
     * list is only stored. A null or empty splash result sets adsLoaded to false and hides the ad,
     * like and rate sections; a null or empty exit result changes nothing.
     */
    @Override
    public void onSplashExit(ArrayList<AppInfo> items, boolean fromExit) {
        if (items != null && items.size() > 0) { // AppSplash
            adsLoaded = true;
            if (!fromExit) {
                if (items != null) {
                    adsPart.setVisibility(View.VISIBLE);
                    likeUsLayout.setVisibility(View.VISIBLE);
                    rateUsLayout.setVisibility(View.VISIBLE);
                } else
                    items = new ArrayList<AppInfo>();
                // Kept in AppConfig so a later initContent can redraw the grid at once from it,
                // before the next fetch returns.
                AppConfig.splashApps = items;
                showSplashItems(AppConfig.splashApps);
            } else { // Exit Apps
                // Only stored here. initContent requests the exit list again only while this list
                // is empty.
                AppConfig.exitApps = items == null ? new ArrayList<AppInfo>() : items;
            }
        } else if (!fromExit) { // Not Loaded
            adsLoaded = false;
            adsPart.setVisibility(View.GONE);
            likeUsLayout.setVisibility(View.GONE);
            rateUsLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onNewLaunches(ArrayList<AppIcon> items) {
        // A null result becomes an empty list, which clears the grid and keeps initContent's
        // size() check on newLaunches from meeting null.
        AppConfig.newLaunches = items == null ? new ArrayList<AppIcon>() : items;
        showNewLaunches(AppConfig.newLaunches);
    }

    @Override
    public void onTopApps(ArrayList<AppBanner> items) {
        // A null result becomes an empty list, as in the other callbacks.
        AppConfig.topApps = items == null ? new ArrayList<AppBanner>() : items;
    }


    /**
     * Online, loads the native ad, registers the token if needed, redraws any lists already held
     * in AppConfig, and then refetches everything. The exit list is fetched only while none is
     * held. Offline, every list is rebuilt from the JSON cached in preferences. It calls size() on
     * the AppConfig lists, so they must be non-null; the callbacks above swap null for empty lists
     * to keep this true.
     */
    public void initContent() {
        if (AppConfig.isNetworkAvailable(this)) {
            loadFacebookNativeAd();
            registerTokenIfNeeded();

            if (AppConfig.splashApps.size() > 0)
                showSplashItems(AppConfig.splashApps);

            // The splash list is always requested, even right after a held copy was drawn, so the
            // fresh result replaces it through onSplashExit.
            fetchAdsData(false);
            if (AppConfig.exitApps.size() <= 0) fetchAdsData(true);

            if (AppConfig.serverCategories.size() > 0)
                showServerCategories(AppConfig.serverCategories);

            if (AppConfig.hotApps.size() > 0) {
            }

            if (AppConfig.topApps.size() > 0) {
            }

            if (AppConfig.newLaunches.size() > 0) {
                showNewLaunches(AppConfig.newLaunches);
            }

            fetchAllCategories();

        } else { // No Network
            parseSplashJson();
            parseServerCategoryJson();
            parseFeatureCategoryJson();
            parseTopCategoryJson();
            parseTopNewLaunchesJson();
        }
    }


    /**
     * Creates a new NativeAd on each call. When the ad loads, it inflates ad_unit into
     * nativeAdContainer and fills the title, social context, body, call-to-action, icon and media
     * from the ad. It then adds an AdChoices view and registers the container for interaction.
     * Load errors are only logged.
     */
    public void loadFacebookNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.native_fb));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);


                // Inflating with the container as parent but attachToRoot false gives the correct
                // layout params without attaching the view. It is added explicitly once the old
                // content has been removed.
                adUnitView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);

                // Clearing first means a repeated load replaces the previous ad rather than
                // stacking below it.
                if (nativeAdContainer != null)
                    nativeAdContainer.removeAllViews();

                nativeAdContainer.addView(adUnitView);
                ImageView nativeAdIcon = (ImageView) adUnitView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adUnitView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adUnitView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adUnitView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adUnitView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adUnitView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // The icon is downloaded into its ImageView by the SDK helper, and the media view
                // is bound to the same ad.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);


                LinearLayout adChoicesContainer = (LinearLayout) adUnitView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(SplashActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);


                // The whole container is the registered view, but only the title and the
                // call-to-action button are listed as clickable.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.i("jj", "onError:n " + error.getErrorCode() + " " + error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Back never closes this screen directly. It starts ExitActivity for a result with request
     * code 1020 and does not call super.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SplashActivity.this, ExitActivity.class);
        startActivityForResult(intent, 1020);


    }

    /**
     * Order matters here. Window features come before setContentView, each ad object is created
     * before its load call, dataLoader exists before any fetch, and fragments and tab entries are
     * filled before setupTabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; otherwise the
        // window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        loadAdMobInterstitial(this);
        loadAdMobAd();

        loadFacebookInterstitial(this);
        loadFacebookAd();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestStoragePermissions();

        dataLoader = new AppNetworkLoader();
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);

        adsPart = (LinearLayout) findViewById(R.id.adspart);
        adLayout1 = (LinearLayout) findViewById(R.id.rl_ad1);
        adLayout2 = (LinearLayout) findViewById(R.id.rl_ad2);
        adLayout3 = (LinearLayout) findViewById(R.id.rl_ad3);
        adLayout4 = (LinearLayout) findViewById(R.id.rl_ad4);
        likeUsLayout = (LinearLayout) findViewById(R.id.likeus);
        likeUsIcon = (ImageView) findViewById(R.id.iv_likeus);
        likeUsText = (TextView) findViewById(R.id.tv_likeus);
        skipLayout = (LinearLayout) findViewById(R.id.ll_skip);
        rateUsLayout = (LinearLayout) findViewById(R.id.rateus);
        rateUsIcon = (ImageView) findViewById(R.id.iv_rateus);
        rateUsText = (TextView) findViewById(R.id.tv_rateus);

        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Starts SplashActivity2 first, then shows the AdMob interstitial only if one has
                // loaded. This activity is not finished, so it stays underneath.
                Intent intent = new Intent(SplashActivity.this, SplashActivity2.class);
                startActivity(intent);
                showAdMobInterstitial();

            }
        });

        likeUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Like-us shows ad layout 3 alone, highlights its own row and resets the rate-us
                // row.
                adLayout3.setVisibility(View.VISIBLE);
                adLayout1.setVisibility(View.GONE);
                adLayout2.setVisibility(View.GONE);
                adLayout4.setVisibility(View.GONE);
                likeUsIcon.setImageResource(R.drawable.ic_like_h);
                likeUsText.setTextColor(getResources().getColor(R.color.selectedcolor));
                rateUsIcon.setImageResource(R.drawable.ic_rateapp);
                rateUsText.setTextColor(getResources().getColor(R.color.normalcolor));

            }
        });
        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {

                rateUsIcon.setImageResource(R.drawable.ic_rateapp_h);
                rateUsText.setTextColor(getResources().getColor(R.color.selectedcolor));
                likeUsIcon.setImageResource(R.drawable.ic_like);
                likeUsText.setTextColor(getResources().getColor(R.color.normalcolor));

                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                // These flags keep the store page out of this task's history and open it as its
                // own document task. The fallback intent carries none of them.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        adRecyclerView = (RecyclerView) findViewById(R.id.ad_inter_recycle_view);
        adRecyclerView.setHasFixedSize(true);
        adRecyclerView.setLayoutFrozen(true);
        // Four columns, so eight splash apps fill two rows and nine spill one app into a third
        // row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        adRecyclerView.setLayoutManager(layoutManager);

        newLaunchesRecyclerView = (RecyclerView) findViewById(R.id.ad_inter_recycle_view1);
        newLaunchesRecyclerView.setHasFixedSize(true);
        newLaunchesRecyclerView.setLayoutFrozen(true);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        newLaunchesRecyclerView.setLayoutManager(layoutManager2);

        categoryRecyclerView = (RecyclerView) findViewById(R.id.category_recycle_view);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setLayoutFrozen(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecyclerView.setLayoutManager(layoutManager1);
        // Entries 0 to 3 of default_preview are read, so the array needs at least four. Each entry
        // must be a colour string that Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        String[] colors = getResources().getStringArray(R.array.default_preview);
        final NavigationTabBar navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
        // Four tabs, index 0 to 3, in the order that onEndTabSelected's branches expect.
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_top),
                        Color.parseColor(colors[0]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_top_h))
                        .title("Apps")
                        .badgeTitle("100+")
                        .build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_creative),
                        Color.parseColor(colors[1]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_creative_h))
                        .title("Category")
                        .badgeTitle("Top Apps")
                        .build()
        );

        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_new),
                        Color.parseColor(colors[2]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_new_h))
                        .title("New Releases")
                        .badgeTitle("New Apps")

                        .build()
        );


        models.add(
                new NavigationTabBar.Model.Builder(
                        getResources().getDrawable(R.drawable.ic_more),
                        Color.parseColor(colors[3]))
                        .selectedIcon(getResources().getDrawable(R.drawable.ic_more_h))
                        .title("More now!")
                        .badgeTitle("Trending apps")
                        .build()
        );

        navigationTabBar.setModels(models);
        // Starts with tab 0 selected.
        navigationTabBar.setModelIndex(0, true);
        navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
            @Override
            public void onStartTabSelected(NavigationTabBar.Model model, int index) {

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onEndTabSelected(NavigationTabBar.Model model, int index) {
                if (index == 0) {
                    nativeAdContainer.setVisibility(View.VISIBLE);
                    adLayout1.setVisibility(View.VISIBLE);
                    adLayout2.setVisibility(View.GONE);
                    adLayout3.setVisibility(View.GONE);
                    adLayout4.setVisibility(View.GONE);

                } else if (index == 1) {
                    nativeAdContainer.setVisibility(View.GONE);
                    adLayout4.setVisibility(View.VISIBLE);
                    adLayout3.setVisibility(View.GONE);
                    adLayout2.setVisibility(View.GONE);
                    adLayout1.setVisibility(View.GONE);
                } else if (index == 2) {
                    nativeAdContainer.setVisibility(View.GONE);
                    adLayout2.setVisibility(View.VISIBLE);
                    adLayout1.setVisibility(View.GONE);
                    adLayout3.setVisibility(View.GONE);
                    adLayout4.setVisibility(View.GONE);
                } else {
                    nativeAdContainer.setVisibility(View.GONE);
                    likeUsIcon.setImageResource(R.drawable.ic_like);
                    likeUsText.setTextColor(getResources().getColor(R.color.normalcolor));
                    rateUsIcon.setImageResource(R.drawable.ic_rateapp);
                    rateUsText.setTextColor(getResources().getColor(R.color.normalcolor));

                    // A link that no activity can handle ends in the toast below rather than a
                    // crash.
                    Uri uri = Uri.parse(AppConfig.acLink);
                    Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(moreAppsIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }


                likeUsIcon.setImageResource(R.drawable.ic_like);
                likeUsText.setTextColor(getResources().getColor(R.color.normalcolor));
                rateUsIcon.setImageResource(R.drawable.ic_rateapp);
                rateUsText.setTextColor(getResources().getColor(R.color.normalcolor));


                // Picking a tab hides its badge; the badges were shown by the staggered runnables
                // posted below.
                model.hideBadge();
            }
        });

        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {


                // Hides the badge of the position the bar reports as the selected page.
                navigationTabBar.getModels().get(position).hideBadge();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // These run after 500 ms. Model i then gets showBadge() after a further i * 100 ms. With
        // four models that is about 500, 600, 700 and 800 ms after onCreate posts this.
        navigationTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBar.getModels().size(); i++) {
                    final NavigationTabBar.Model model = navigationTabBar.getModels().get(i);
                    navigationTabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            model.showBadge();
                        }
                    }, i * 100);
                }
            }
        }, 500);


        // One fragment per title; for example, FEATURED yields newInstance("Switch ViewPager
        // FEATURED").
        for (String tabContent : tabTitles) {
            fragments.add(FragmentFactory.newInstance("Switch ViewPager " + tabContent));
        }


        // One tab entry per title, in the same order as fragments, so tab i matches page i.
        for (String title : tabTitles) {
            tabEntities.add(new TabItem(title));
        }


        decorView = getWindow().getDecorView();
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        // Both widgets are looked up by id from the decor view through ViewUtils; setupTabs needs
        // both of them non-null.
        tabLayout = (CommonTabLayout) ViewUtils.findView(decorView, R.id.tl_3);
        viewPager = (ViewPager) ViewUtils.findView(decorView, R.id.container);

        setupTabs();

        // In this class only the dialog's OK handler sets isPermission, so on matching devices the
        // dialog appears on every launch until OK is tapped.
        boolean isPermissionSpecial = AppConfig.getBooleanPref(this, "isPermission");
        if (!isPermissionSpecial) {
            // Unlike the OK handler, which tests Build.BRAND for some vendors, this test uses
            // Build.MANUFACTURER for all six names, each compared without case.
            boolean needsAutoStartDialog = (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
                    || Build.MANUFACTURER.equalsIgnoreCase("Letv")
                    || Build.MANUFACTURER.equalsIgnoreCase("oppo")
                    || Build.MANUFACTURER.equalsIgnoreCase("vivo")
                    || Build.MANUFACTURER.equalsIgnoreCase("huawei")
                    || Build.MANUFACTURER.equalsIgnoreCase("Honor"));

            if (needsAutoStartDialog) {
                showAutoStartDialog(this);
            }
        }
    }

    /**
     * Pairs with onResume, which registers a new receiver each time. Unregistering here keeps at
     * most one receiver registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(connectionReceiver);
    }

    /**
     * Both storage keys are seeded with PackageManager.PERMISSION_GRANTED, so a permission
     * missing from the result arrays counts as granted. Empty arrays leave both granted and take
     * the granted branch. If either one maps to any other result, a toast is shown and the
     * activity finishes.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSIONS_CODE:
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Each result overwrites the seeded value for its name, which assumes grantResults
                // is at least as long as permissions. For example, results GRANTED and DENIED (-1)
                // for read and write map write to -1, so the toast shows and the activity
                // finishes.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Registers a new ReloadReceiver, built with this activity, for CONNECTIVITY_ACTION on every
     * resume. onPause removes it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connectionReceiver = new ReloadReceiver(this);
        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


}
