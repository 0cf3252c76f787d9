package brasalia.videocollage;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import appserver.PromoServer;
import brasalia.videocollage.splashexit.activity.*;
import brasalia.videocollage.splashexit.smilerating.SmileRating;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTpromoDrive {
    Application app = RuntimeEnvironment.getApplication();
    int n;

    void settle(int ms) throws Exception {
        for (int i = 0; i < ms / 20; i++) { Thread.sleep(20); shadowOf(getMainLooper()).idle(); }
    }

    void shot(View root, String name) throws Exception {
        StringBuilder t = new StringBuilder(); texts(root, t);
        System.out.println("SHOT " + (++n) + " " + name + t);
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(String.format("/tmp/shots-tpromo/%02d-%s.png", n, name))) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    void texts(View v, StringBuilder t) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) t.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), t);
    }

    @Test
    public void drive() throws Exception {
        PromoServer server = PromoServer.start();
        server.pointAppConfig();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, main).setup().get();
        settle(200);
        shot(splash.getWindow().getDecorView(), "SplashScreen");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("after splash: " + next + " finishing=" + splash.isFinishing());
        SplashActivity home = (SplashActivity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        settle(3000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle(500);
        System.out.println("started service: " + shadowOf(app).peekNextStartedService());
        shot(home.getWindow().getDecorView(), "home-apps");
        ViewGroup bar = home.findViewById(R.id.ntb_horizontal);
        bar.getChildAt(1).performClick(); settle(1500);
        shot(home.getWindow().getDecorView(), "home-category");
        bar.getChildAt(2).performClick(); settle(1500);
        shot(home.getWindow().getDecorView(), "home-newreleases");
        home.findViewById(R.id.likeus).performClick(); settle(1500);
        shot(home.getWindow().getDecorView(), "home-likeus-featured");
        ((ViewGroup) home.findViewById(R.id.tl_3)).getChildAt(1).performClick(); settle(1500);
        shot(home.getWindow().getDecorView(), "home-likeus-top");
        home.findViewById(R.id.rateus).performClick();
        System.out.println("rate us: " + shadowOf(home).getNextStartedActivity());
        bar.getChildAt(3).performClick();
        System.out.println("more now: " + shadowOf(home).getNextStartedActivity());
        bar.getChildAt(1).performClick(); settle(500);
        RecyclerView cats = home.findViewById(R.id.rl_ad4).findViewById(R.id.category_recycle_view);
        cats.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent catIntent = shadowOf(home).getNextStartedActivity();
        System.out.println("category: " + catIntent + " " + catIntent.getExtras());
        ActivityCatwiseMore cat = Robolectric.buildActivity(ActivityCatwiseMore.class, catIntent).setup().get();
        settle(2000);
        shot(cat.getWindow().getDecorView(), "catwise-Music");
        ((RecyclerView) cat.findViewById(R.id.category_recycle_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        System.out.println("cat tap: " + shadowOf(cat).getNextStartedActivity());
        home.findViewById(R.id.ll_skip).performClick();
        System.out.println("skip: " + shadowOf(home).getNextStartedActivity());

        home.onBackPressed();
        Intent ex = shadowOf(home).getNextStartedActivityForResult().intent;
        System.out.println("back: " + ex);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, ex).setup().get();
        settle(1500);
        shot(exit.getWindow().getDecorView(), "exit");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500)); settle(300);
        Dialog rate = ShadowDialog.getLatestDialog();
        shot(rate.getWindow().getDecorView(), "exit-rate");
        SmileRating s = rate.findViewById(R.id.ratingView);
        s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, s.getWidth() * 0.9f, 1, 0));
        settle(200);
        shot(rate.getWindow().getDecorView(), "exit-rate-great");
        rate.findViewById(R.id.ivCloseRate).performClick();
        exit.findViewById(R.id.ll_privacypolicy).performClick();
        System.out.println("privacy: " + shadowOf(exit).getNextStartedActivity());
        exit.onBackPressed(); settle(600);
        shot(exit.getWindow().getDecorView(), "exit-panel");
        exit.findViewById(R.id.btnYes).performClick(); settle(1500);
        Dialog thanks = ShadowDialog.getLatestDialog();
        shot(thanks.getWindow().getDecorView(), "exit-thankyou");

        // offline, new process
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PromoJobsTest.freshProcess();
        server.stop();
        SplashActivity off = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(1500);
        shot(off.getWindow().getDecorView(), "offline-home");
        ActivityCatwiseMore offCat = Robolectric.buildActivity(ActivityCatwiseMore.class, catIntent).setup().get();
        settle(1500);
        shot(offCat.getWindow().getDecorView(), "offline-catwise");
        ExitActivity offExit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        settle(1500);
        shot(offExit.getWindow().getDecorView(), "offline-exit");
    }
}
