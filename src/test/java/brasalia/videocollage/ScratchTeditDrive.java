package brasalia.videocollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import brasalia.videocollage.activity.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTeditDrive {
    int n;

    @Test
    public void drive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MediaStoreProvider.register();
        File dir = new File("target/tedit-media").getAbsoluteFile();
        for (int i = 0; i < 3; i++) {
            File v = Media.video(new File(dir, "cam" + i + ".mp4"), 2 + i);
            MediaStoreProvider.addVideo(v.getPath(), i < 2 ? 1 : 2, i < 2 ? "Camera" : "Clips", (2 + i) * 1000);
        }
        File song = Media.song(new File(dir, "tone.mp3"), 6);
        MediaStoreProvider.addAudio(song.getPath(), "Tone", 6000);

        ActivityController<SplashActivity2> home = Robolectric.buildActivity(SplashActivity2.class).setup();
        idle(); shot(home.get());
        home.get().findViewById(R.id.iv_glry).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("next " + next);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, next).setup().get();
        RecyclerView grid = album.findViewById(R.id.rv_item_album);
        waitFor(() -> grid.getChildCount() > 0);
        shot(album);
        RecyclerView albums = album.findViewById(R.id.rv_album);
        System.out.println("albums " + albums.getAdapter().getItemCount() + " grid " + grid.getAdapter().getItemCount() + " title " + ((TextView) album.findViewById(R.id.tv_title_2)).getText());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        idle(); shot(album);
        album.findViewById(R.id.tv_next).performClick();
        next = shadowOf(app).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
        ActivityController<EditorActivity> ec = Robolectric.buildActivity(EditorActivity.class, next).setup();
        EditorActivity editor = ec.get();
        ViewGroup cells = editor.findViewById(R.id.rl_grid);
        waitFor(() -> cells.getChildCount() == 2);
        idle(); shot(editor);
        editor.findViewById(R.id.ll_layout).performClick();
        RecyclerView presets = editor.findViewById(R.id.rv_list);
        waitFor(() -> presets.getChildCount() > 0 && ((android.widget.ImageView) presets.getChildAt(0).findViewById(R.id.iv_list)).getDrawable() != null);
        System.out.println("presets " + presets.getAdapter().getItemCount());
        java.util.List<brasalia.videocollage.config.Template> ts = org.robolectric.util.ReflectionHelpers.getField(editor, "presets");
        for (brasalia.videocollage.config.Template t : ts) for (brasalia.videocollage.config.AssetItem a : t.getAssets()) { StringBuilder sb = new StringBuilder(t.getNumber() + " " + a.getAssetPath()); for (brasalia.videocollage.config.ShapeCell c : a.getShapes()) sb.append(" [" + c.getSize() + " " + c.isLeft() + c.isTop() + c.isRight() + c.isBottom() + " " + c.getX() + "," + c.getY() + " " + c.getWidth() + "x" + c.getHeight() + "]"); System.out.println(sb); }
        for (int i = 0; i < cells.getChildCount(); i++) { View c = cells.getChildAt(i); System.out.println("cell " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight()); }
        shot(editor);
        presets.getChildAt(1).performClick(); idle();
        for (int i = 0; i < cells.getChildCount(); i++) { View c = cells.getChildAt(i); System.out.println("cell " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight()); }
        editor.findViewById(R.id.ll_border).performClick();
        ((android.widget.SeekBar) editor.findViewById(R.id.sb_outer)).setProgress(100); idle();
        for (int i = 0; i < cells.getChildCount(); i++) { View c = cells.getChildAt(i); System.out.println("cell " + c.getLeft() + "," + c.getTop() + " " + c.getWidth() + "x" + c.getHeight()); }
        shot(editor);
        editor.findViewById(R.id.ll_background).performClick();
        editor.findViewById(R.id.ll_color).performClick(); idle();
        RecyclerView colors = editor.findViewById(R.id.rv_color);
        colors.getChildAt(2).performClick(); idle(); shot(editor);
        RecyclerView cats = editor.findViewById(R.id.rv_background);
        System.out.println("cats " + cats.getAdapter().getItemCount() + " children " + cats.getChildCount());
        editor.findViewById(R.id.ll_background).performClick();
        waitFor(() -> cats.getChildCount() > 0); shot(editor);
        cats.getChildAt(0).performClick(); idle();
        RecyclerView imgs = editor.findViewById(R.id.rv_image);
        System.out.println("imgs " + imgs.getAdapter().getItemCount());
        waitFor(() -> imgs.getChildCount() > 0);
        imgs.getChildAt(0).performClick();
        android.widget.ImageView bgv = editor.findViewById(R.id.iv_background);
        waitFor(() -> bgv.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        shot(editor);
        editor.findViewById(R.id.ll_music).performClick();
        Intent songIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<SongEditActivity> sc = Robolectric.buildActivity(SongEditActivity.class, songIntent).setup();
        SongEditActivity songAct = sc.get();
        idle(); shot(songAct);
        ListView list = songAct.findViewById(R.id.lv_song);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(); shot(songAct);
        songAct.findViewById(R.id.tv_done).performClick();
        waitFor(() -> songAct.isFinishing());
        System.out.println("result " + shadowOf(songAct).getResultCode());
        String cut = brasalia.videocollage.splashexit.onesignal.MyApplication.appConfig.musicUrl;
        System.out.println("cut " + cut + " " + new File(cut).length());
        ShadowMediaMetadataRetriever.addMetadata(cut, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cut), new ShadowMediaPlayer.MediaInfo(6000, 0));
        shadowOf(editor).receiveResult(songIntent, Activity.RESULT_OK, null);
        idle();
        android.media.MediaPlayer mp = org.robolectric.util.ReflectionHelpers.getField(editor, "musicPlayer");
        System.out.println("player " + mp + " " + (mp != null && mp.isPlaying()));
    }

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!c.call() && System.currentTimeMillis() < end) { Thread.sleep(20); idle(); }
        if (!c.call()) throw new AssertionError("timeout");
    }

    void shot(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("/tmp/shots-tedit/" + (++n) + "-" + a.getClass().getSimpleName() + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
