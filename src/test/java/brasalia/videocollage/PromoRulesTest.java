/*
 * Checks the rules beneath the promo screens, using the same server setup and helpers as
 * PromoJobsTest. It covers which JSON fields each parser requires and that lists reload from
 * stored responses when offline. It also covers how the home looks when the server is down, the
 * storage and PermissionManager permission checks, and the autostart dialog shown once on listed
 * manufacturers.
 */
package brasalia.videocollage;

import static android.os.Looper.getMainLooper;
import static brasalia.videocollage.PromoJobsTest.count;
import static brasalia.videocollage.PromoJobsTest.next;
import static brasalia.videocollage.PromoJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.PromoServer;
import brasalia.videocollage.splashexit.activity.ActivityCatwiseMore;
import brasalia.videocollage.splashexit.activity.ExitActivity;
import brasalia.videocollage.splashexit.activity.SplashActivity;
import brasalia.videocollage.splashexit.network.AppNetworkLoader;
import brasalia.videocollage.splashexit.network.CategoryLoader;
import brasalia.videocollage.splashexit.util.AppConfig;
import brasalia.videocollage.util.PermissionManager;

/** The rules under the promo jobs: parsers, the offline cache, permissions, the autostart dialog. */
@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest {

    static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    final Application app = RuntimeEnvironment.getApplication();
    PromoServer server;

    @Before
    public void setUp() throws Exception {
        server = PromoServer.start();
        server.pointAppConfig();
        PromoJobsTest.freshProcess();
        // Storage is granted by default; the permission tests deny it themselves.
        shadowOf(app).grantPermissions(READ, WRITE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A good entry followed by one without key. */
    static JSONArray without(String key) throws Exception {
        // Every field the parsers read is set to "x", so only the removed key can make an entry
        // invalid.
        JSONObject entry = new JSONObject();
        for (String field : new String[] {"application_name", "application_link", "package_name", "icon_link", "banner",
                "server_category_name", "server_category_banner"}) {
            entry.put(field, "x");
        }
        // Copying through toString makes the first element independent of entry, so the removal
        // below changes only the second element.
        JSONArray array = new JSONArray().put(new JSONObject(entry.toString()));
        entry.remove(key);
        return array.put(entry);
    }

    @Test
    public void parsersGiveNullOnAMissingField() throws Exception {
        AppNetworkLoader loader = new AppNetworkLoader();
        CategoryLoader categories = new CategoryLoader();
        // A size of 2 means the parser tolerates the missing field and keeps the entry; null means
        // it rejects the whole array, not just the bad entry. For example, parseAppList keeps an
        // entry without banner but returns null when application_link or icon_link is missing.
        assertEquals(2, loader.parseAppList(without("banner")).size());
        assertNull(loader.parseAppList(without("application_link")));
        assertNull(loader.parseAppList(without("icon_link")));
        assertEquals(2, loader.parseServerCategories(without("application_name")).size());
        assertNull(loader.parseServerCategories(without("server_category_banner")));
        assertEquals(2, loader.parseFeatureApps(without("icon_link")).size());
        assertNull(loader.parseFeatureApps(without("package_name")));
        assertNull(loader.parseTopApps(without("banner")));
        assertEquals(2, loader.parseNewLaunches(without("banner")).size());
        assertNull(loader.parseNewLaunches(without("icon_link")));
        assertEquals(2, categories.parseCategories(without("icon_link")).size());
        assertNull(categories.parseCategories(without("application_name")));
        // An empty array gives an empty list, not null.
        assertEquals(0, categories.parseCategories(new JSONArray()).size());
    }

    @Test
    public void offlineListsComeFromTheCachedJson() throws Exception {
        // This online run stores the server responses that the offline half reads back; the Games
        // category holds two apps.
        PromoJobsTest.promoHome();
        Intent games = new Intent().putExtra("category", "Games");
        final ActivityCatwiseMore online = Robolectric.buildActivity(ActivityCatwiseMore.class, games).setup().get();
        waitFor(() -> count(online.getWindow().getDecorView(), R.id.category_recycle_view) == 2);

        // A later start without a network: the sticky broadcast reloads from the stored responses.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing the static lists as well as the network means any list that fills afterward can
        // only come from what the first half stored.
        PromoJobsTest.freshProcess();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        ActivityCatwiseMore apps = Robolectric.buildActivity(ActivityCatwiseMore.class, games).setup().get();
        // A single idle, with no polling, must be enough to fill every list from the stored data.
        shadowOf(getMainLooper()).idle();
        View ads = home.findViewById(R.id.adspart);
        assertEquals(5, count(ads, R.id.ad_inter_recycle_view));
        assertEquals(4, count(ads, R.id.ad_inter_recycle_view1));
        assertEquals(3, count(home.findViewById(R.id.rl_ad4), R.id.category_recycle_view));
        assertEquals(4, AppConfig.hotApps.size());
        assertEquals(4, AppConfig.topApps.size());
        assertEquals("market://search?q=pub:Sample%20Studio", AppConfig.acLink);
        assertEquals(5, count(exit.getWindow().getDecorView(), R.id.ad_inter_recycle_view));
        assertEquals(2, count(apps.getWindow().getDecorView(), R.id.category_recycle_view));
        // The second featured app keeps its package name, so list order survives the round trip
        // through storage.
        assertEquals("com.example.wordquest", AppConfig.featureApps.get(1).getPackageName());
    }

    @Test
    public void withoutThePromoServerTheSectionsHideAndListsAreEmpty() throws Exception {
        // The server is stopped before the broadcast, so every request the screens make fails.
        server.stop();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Failure leaves loaded but empty lists (0, not -1) and hides the ad section.
        waitFor(() -> home.findViewById(R.id.adspart).getVisibility() == View.GONE
                && count(home.findViewById(R.id.rl_ad4), R.id.category_recycle_view) == 0
                && count(home.findViewById(R.id.adspart), R.id.ad_inter_recycle_view1) == 0);
        assertEquals(View.GONE, home.findViewById(R.id.likeus).getVisibility());
        // The like and rate entries are hidden along with the ad section.
        assertEquals(View.GONE, home.findViewById(R.id.rateus).getVisibility());
    }

    @Test
    public void storagePermissionsAskedWhileMissingAndDenialCloses() {
        shadowOf(app).denyPermissions(READ, WRITE);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Request code 124 asks for read and then write, in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertArrayEquals(new String[] {READ, WRITE}, request.requestedPermissions);
        home.onRequestPermissionsResult(124, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(home.isFinishing());
        // Any denied result finishes the activity with a toast, while both granted keeps it open.
        home.onRequestPermissionsResult(124, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));

        shadowOf(app).grantPermissions(READ, WRITE);
        // With both permissions granted, a new promo home requests nothing.
        assertNull(shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getLastRequestedPermission());
    }

    @Test
    public void permissionsNeededWhileAnyOfWriteCameraAndAudioIsDenied() {
        shadowOf(app).denyPermissions(READ, WRITE);
        PermissionManager manager = new PermissionManager(app);
        // READ stays denied throughout this test, yet the last check passes, so needsPermissions
        // only looks at write, camera and record audio.
        assertTrue(manager.needsPermissions());
        String[] three = {WRITE, "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        for (String permission : three) {
            // Each round grants all three and then denies one, so that one permission alone must
            // keep needsPermissions true.
            shadowOf(app).grantPermissions(three);
            shadowOf(app).denyPermissions(permission);
            assertTrue(manager.needsPermissions());
        }
        shadowOf(app).grantPermissions(three);
        assertFalse(manager.needsPermissions());
    }

    @Test
    public void autostartDialogOnceOnListedMakers() {
        ShadowBuild.setManufacturer("samsung");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // A manufacturer that is not on the list gets no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setBrand("xiaomi");
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A listed manufacturer, set as both manufacturer and brand, gets a dialog naming the app.
        // OK dismisses it and opens an activity in the security center package.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView description = dialog.findViewById(R.id.txtDescription2);
        assertTrue(description.getText().toString().contains("Video Collage"));
        dialog.findViewById(R.id.txtOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("com.miui.securitycenter", next(home).getComponent().getPackageName());

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The latest dialog is still the first one, so a later start shows no second dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
