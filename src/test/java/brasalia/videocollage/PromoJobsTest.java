/*
 * Drives the promo screens end to end under Robolectric. Each test starts a PromoServer, points
 * AppConfig at it and resets the static promo lists, then builds activities and waits until their
 * lists fill. The helpers here are shared with PromoRulesTest: waitFor polls while running
 * main-looper work, count reads list sizes, tap clicks a laid-out list item, and next pops the
 * next started activity. The counts the tests wait for follow from the server's data: five and
 * four apps in the two rows, three categories, five exit apps, and four hot and four top apps.
 */
package brasalia.videocollage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.PromoServer;
import brasalia.videocollage.activity.SplashActivity2;
import brasalia.videocollage.splashexit.activity.ActivityCatwiseMore;
import brasalia.videocollage.splashexit.activity.ExitActivity;
import brasalia.videocollage.splashexit.activity.SplashActivity;
import brasalia.videocollage.splashexit.activity.SplashScreen;
import brasalia.videocollage.splashexit.smilerating.SmileRating;
import brasalia.videocollage.splashexit.token.RegistrationIntentService;
import brasalia.videocollage.splashexit.util.AppConfig;

/** Launch, promo home, category apps, exit, reload on network and token: the promo screens against the promo server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromoJobsTest {

    /**
     * Prefix of every store details link that an app tap is expected to open.
     */
    static final String STORE = "market://details?id=";
    final Application app = RuntimeEnvironment.getApplication();
    PromoServer server;

    @Before
    public void setUp() throws Exception {
        server = PromoServer.start();
        server.pointAppConfig();
        // Promo state is static and outlives a test in the same JVM, so it is reset before each
        // test. Storage is granted up front because SplashActivity requests it while it is
        // missing, as PromoRulesTest shows.
        freshProcess();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each test stops it here.
        server.stop();
    }

    /** The promo lists are static: a new process starts with them empty. */
    static void freshProcess() {
        AppConfig.splashApps = new ArrayList<>();
        AppConfig.exitApps = new ArrayList<>();
        AppConfig.serverCategories = new ArrayList<>();
        AppConfig.featureApps = new ArrayList<>();
        AppConfig.hotApps = new ArrayList<>();
        AppConfig.topApps = new ArrayList<>();
        AppConfig.newLaunches = new ArrayList<>();
        // The rate-dialog flag and the publisher link are process state too, so they are cleared
        // along with the lists.
        AppConfig.rateDialogShown = false;
        AppConfig.acLink = "";
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1500 rounds of 20 ms, about 30 seconds in all. Each round idles the main
        // looper so that results loaders post to it get delivered. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Items in the list's adapter, -1 while it has none. */
    static int count(View root, int id) {
        RecyclerView.Adapter adapter = ((RecyclerView) root.findViewById(id)).getAdapter();
        // -1 means the list has no adapter yet, so nothing has loaded. Tests keep this apart from
        // 0, which means a list that loaded empty.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    static void tap(View root, int listId, int position, int itemId) {
        RecyclerView list = root.findViewById(listId);
        // The holder exists only once that row is laid out, so callers wait on child views or idle
        // the looper before tapping.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(itemId).performClick();
    }

    static Intent next(Activity activity) {
        // Each call pops one started intent, so asserts must follow the order in which activities
        // were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The promo home, opened as the system would with the sticky connectivity broadcast. */
    static SplashActivity promoHome() throws InterruptedException {
        // The broadcast is sticky, so the connectivity receiver gets it as soon as the activity
        // registers it during setup, as it would with a live network.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View ads = home.findViewById(R.id.adspart);
        // The home counts as ready only when every section and the exit, hot and top lists have
        // their full counts, so later asserts run against loaded data.
        waitFor(() -> count(ads, R.id.ad_inter_recycle_view) == 5 && count(ads, R.id.ad_inter_recycle_view1) == 4
                && count(home.findViewById(R.id.rl_ad4), R.id.category_recycle_view) == 3 && AppConfig.exitApps.size() == 5
                && AppConfig.hotApps.size() == 4 && AppConfig.topApps.size() == 4);
        return home;
    }

    @Test
    public void launch() {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), main.getComponent().getClassName());
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, main).setup();
        // The two idles straddle the three-second mark: nothing may have started by 2900 ms, and
        // the promo home must have started by 3100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(next(splash.get()));
        // No ad fills: three seconds after the failure the promo home opens.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SplashActivity.class.getName(), next(splash.get()).getComponent().getClassName());
        // The splash screen finishes itself once it has started the promo home.
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void promoHomeTabsLikeRateAndSkip() throws Exception {
        SplashActivity home = promoHome();
        // An exit list that fails to load leaves the sections the splash list showed.
        home.onSplashExit(null, true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.adspart).getVisibility());
        ViewGroup bar = home.findViewById(R.id.ntb_horizontal);
        // The bar holds four tabs. Index 1 shows the category section in place of rl_ad1, index 2
        // shows rl_ad2, and index 3 opens the publisher search instead of a section.
        assertEquals(4, bar.getChildCount());
        bar.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_ad4).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_ad1).getVisibility());
        bar.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_ad2).getVisibility());
        bar.getChildAt(3).performClick();
        assertEquals("market://search?q=pub:Sample%20Studio", next(home).getDataString());

        // Like us opens the Featured/Top pages
        home.findViewById(R.id.likeus).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_ad3).getVisibility());
        final ViewPager pager = home.findViewById(R.id.container);
        // The test waits for both page views before selecting the second tab.
        waitFor(() -> pager.getChildCount() == 2);
        ((ViewGroup) home.findViewById(R.id.tl_3)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Every page with a view holds four apps, but only the page the user sees is tapped. The
        // looper is idled first so its rows are laid out, and with tab 1 selected that is the Top
        // page.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null) {
                assertEquals(4, count(page.getView(), R.id.category_recycle_view));
                if (page.getUserVisibleHint()) {
                    shadowOf(getMainLooper()).idle();
                    tap(page.getView(), R.id.category_recycle_view, 0, R.id.llselect);
                }
            }
        }
        // The Top page shows the top apps
        assertEquals(STORE + "com.example.beautycamera", next(home).getDataString());

        home.findViewById(R.id.rateus).performClick();
        assertEquals(STORE + app.getPackageName(), next(home).getDataString());
        // Skip leaves the promo flow and starts SplashActivity2.
        home.findViewById(R.id.ll_skip).performClick();
        assertEquals(SplashActivity2.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void categoryApps() throws Exception {
        SplashActivity home = promoHome();
        ((ViewGroup) home.findViewById(R.id.ntb_horizontal)).getChildAt(1).performClick();
        final View categories = home.findViewById(R.id.rl_ad4);
        // This waits on laid-out child views rather than the adapter count, because tap needs a
        // view holder for the row.
        waitFor(() -> ((RecyclerView) categories.findViewById(R.id.category_recycle_view)).getChildCount() == 3);
        tap(categories, R.id.category_recycle_view, 0, R.id.card_servercat);
        Intent open = next(home);
        // The first category card opens ActivityCatwiseMore with the category name as an extra,
        // and the test reuses that intent to build the screen.
        assertEquals("Photo", open.getStringExtra("category"));

        final ActivityCatwiseMore apps = Robolectric.buildActivity(ActivityCatwiseMore.class, open).setup().get();
        waitFor(() -> ((RecyclerView) apps.findViewById(R.id.category_recycle_view)).getChildCount() == 3);
        // Position 2 is the third app of the category, and tapping it opens that app's store page.
        tap(apps.getWindow().getDecorView(), R.id.category_recycle_view, 2, R.id.llselect);
        assertEquals(STORE + "com.example.slideshow", next(apps).getDataString());

        // A category the server has nothing for shows no apps, not the last category's.
        final ActivityCatwiseMore none = Robolectric.buildActivity(ActivityCatwiseMore.class, new Intent().putExtra("category", "None")).setup().get();
        waitFor(() -> count(none.getWindow().getDecorView(), R.id.category_recycle_view) == 0);
    }

    @Test
    public void exit() throws Exception {
        SplashActivity home = promoHome();
        home.onBackPressed();
        // Back from the promo home starts ExitActivity for a result, and the same intent builds
        // both exit screens below.
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        // Home before the rate dialog is due leaves no dialog behind.
        ExitActivity left = Robolectric.buildActivity(ExitActivity.class, open).setup().get();
        left.findViewById(R.id.btnHome).performClick();
        assertEquals(SplashScreen.class.getName(), next(left).getComponent().getClassName());
        // 1500 ms is enough for the rate dialog to appear on the second screen, so its absence
        // here shows that Home left none pending.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(ShadowDialog.getLatestDialog());

        final ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, open).setup().get();
        waitFor(() -> count(exit.getWindow().getDecorView(), R.id.ad_inter_recycle_view) == 5);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.tv_rateNow).performClick();
        assertEquals("Please Select Rating.", ShadowToast.getTextOfLatestToast());
        SmileRating smiles = rate.findViewById(R.id.ratingView);
        // A touch-up at 70 percent of the view's width selects smile 3; before this, Rate now with
        // no selection only showed a toast.
        smiles.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, smiles.getWidth() * 0.7f, 1, 0));
        assertEquals(3, smiles.getSelectedSmile());
        rate.findViewById(R.id.tv_rateNow).performClick();
        // With a rating chosen, Rate now closes the dialog, opens the app's own store page and
        // stores "isRate" as true.
        assertFalse(rate.isShowing());
        assertEquals(STORE + app.getPackageName(), next(exit).getDataString());
        assertTrue(AppConfig.getBooleanPref(app, "isRate"));

        exit.findViewById(R.id.ll_privacypolicy).performClick();
        assertEquals(server.baseUrl() + "/privacy", next(exit).getDataString());

        View panel = exit.findViewById(R.id.exit_dialog);
        // The first Back only shows the confirmation panel; No hides it again. Yes after a second
        // Back shows a thank-you dialog listing four apps.
        exit.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        exit.findViewById(R.id.btnNo).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        exit.onBackPressed();
        exit.findViewById(R.id.btnYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertEquals(4, count(thanks.getWindow().getDecorView(), R.id.thankyou_recycle_view));
        // Home from this state finishes ExitActivity and starts again at SplashScreen.
        exit.findViewById(R.id.btnHome).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(SplashScreen.class.getName(), next(exit).getComponent().getClassName());
    }

    @Test
    public void reloadOnNetwork() throws Exception {
        // No connectivity broadcast has been sent in this test, so after setup none of the three
        // screens has an adapter.
        final SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        Intent music = new Intent().putExtra("category", "Music");
        final ActivityCatwiseMore apps = Robolectric.buildActivity(ActivityCatwiseMore.class, music).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(-1, count(home.findViewById(R.id.adspart), R.id.ad_inter_recycle_view));
        assertEquals(-1, count(exit.getWindow().getDecorView(), R.id.ad_inter_recycle_view));
        assertEquals(-1, count(apps.getWindow().getDecorView(), R.id.category_recycle_view));

        // One plain, non-sticky broadcast reaches all three registered receivers, and each screen
        // loads its own list; the Music category holds two apps.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> count(home.findViewById(R.id.adspart), R.id.ad_inter_recycle_view) == 5
                && count(exit.getWindow().getDecorView(), R.id.ad_inter_recycle_view) == 5
                && count(apps.getWindow().getDecorView(), R.id.category_recycle_view) == 2);
    }

    @Test
    public void token() throws Exception {
        promoHome();
        // The first promo home starts the registration service, and handling its intent sets the
        // "token" preference.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, start).create().handleIntent();
        assertTrue(AppConfig.getBooleanPref(app, "token"));
        shadowOf(app).clearStartedServices();
        promoHome();
        // With that preference set, a second promo home starts no service, so registration runs
        // only once.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
