/*
 * Drives the app from its launcher activity through the screens it opens by itself under virtual
 * time, capturing each one. Once the server and connectivity broadcast are in place, the launcher
 * intent is resolved and built. A loop of 60 steps then advances the main looper 500 ms per step,
 * 30 s in all. Whenever an explicit activity intent appears, the current screen is captured,
 * paused and stopped, and the new one is built. The last screen is captured once the loop ends.
 */
package brasalia.videocollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import appserver.PromoServer;

/**
 * Starts the app in its host, Robolectric, as a device would: the promo server stand-in on
 * 127.0.0.1, the sticky connectivity broadcast, then the manifest's launcher activity. Virtual
 * time passes as a waiting user's would; each screen that comes up is printed with its visible
 * texts and drawn to target/start/NN-Activity.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        PromoServer server = PromoServer.start();
        server.pointAppConfig();
        Application app = RuntimeEnvironment.getApplication();
        // Being sticky, the broadcast also reaches receivers the app registers later for this
        // action.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first matching activity is used; if there is none, get(0) throws.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, launcher.activityInfo.name);
        ActivityController<? extends Activity> screen = launch(main);
        int shots = 0;
        for (int step = 0; step < 60; step++) {
            // The real pause gives background threads time to post their results before virtual
            // time moves on.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component names no class to build, so it is only printed.
            if (next != null && next.getComponent() == null) {
                System.out.println("-> " + next);
            } else if (next != null) {
                // The screen is captured before pause and stop, so the image shows it as the user
                // left it.
                show(screen.get(), ++shots);
                screen.pause().stop();
                screen = launch(next);
            }
        }
        show(screen.get(), ++shots);
        server.stop();
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // Building needs the class itself, and asSubclass fails for a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Prints the activity and its visible texts and writes a PNG of its window. */
    static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + texts);
        // createBitmap rejects a zero size, so a window that is not yet laid out still yields a 1
        // by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // A first draw starts the images' cross-fades, which end before the second.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // Screen number 3 gives a name like target/start/03-SomeActivity.png.
        File file = new File("target/start/" + String.format("%02d-", number) + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree adds
        // nothing.
        if (!view.isShown()) {
            return;
        }
        // Buttons count too, being TextViews; texts come in depth-first order, each after " | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
