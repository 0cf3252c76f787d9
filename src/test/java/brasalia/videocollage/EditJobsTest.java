/*
 * Robolectric tests that run the app's home, album picker, collage editor and song cutter through
 * their real activities and check screens, started intents and shared settings. EditRulesTest also
 * uses the static helpers here. videos registers three generated clips in MediaStoreProvider, and
 * start builds an activity through resume. waitFor idles the main looper until a condition holds,
 * and editor opens EditorActivity over some clips and waits for its cells and frame list. cells
 * turns cell layout params into fractions of the square.
 */
package brasalia.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import brasalia.videocollage.activity.AlbumActivity;
import brasalia.videocollage.activity.EditorActivity;
import brasalia.videocollage.activity.MycreationActivity;
import brasalia.videocollage.activity.SongEditActivity;
import brasalia.videocollage.activity.SplashActivity2;
import brasalia.videocollage.config.AppConfig;
import brasalia.videocollage.splashexit.onesignal.MyApplication;
import brasalia.videocollage.util.MediaUtils;
import brasalia.videocollage.util.ScreenSize;

/** Home, pick videos, edit collage and add music, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {
    /**
     * The path is absolute, so the paths handed to the app and compared in assertions don't depend
     * on the working directory.
     */
    static final File MEDIA = new File("target/tedit").getAbsoluteFile();

    /** Real mp4s of 2, 3 and 4 s: the first two in bucket 1 "Camera", the third in bucket 2 "Clips". */
    static List<String> videos() throws Exception {
        MediaStoreProvider.register();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(MEDIA, "clip" + i + ".mp4");
            // Clips are kept between runs and only made when missing; i = 0, 1, 2 gives 2, 3 and 4
            // seconds.
            if (!file.exists()) {
                Media.video(file, 2 + i);
            }
            // Durations go in as milliseconds: clip2 is registered at 4000 in bucket 2.
            MediaStoreProvider.addVideo(file.getPath(), i < 2 ? 1 : 2, i < 2 ? "Camera" : "Clips", (2 + i) * 1000);
            paths.add(file.getPath());
        }
        return paths;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 s of real time; the condition is tested before any wait, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Each pass gives background threads 20 ms of real time, then runs the main-looper
            // tasks they posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An editor over the given number of clips (2 to 4 s long), once its cells are placed. */
    static EditorActivity editor(int clips) throws Exception {
        List<String> all = videos();
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < clips; i++) {
            // Paths wrap past the three clips: four clips give clip0, clip1, clip2, clip0.
            paths.add(all.get(i % all.size()));
            times.add((2 + i) * 1000 + "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putStringArrayListExtra("paths", paths).putStringArrayListExtra("times", times);
        final EditorActivity editor = start(EditorActivity.class, intent);
        final ViewGroup grid = editor.findViewById(R.id.rl_grid);
        // Both the grid's cells and the frame list have to be filled, since tests go on to use
        // either.
        waitFor(() -> grid.getChildCount() == clips && ((RecyclerView) editor.findViewById(R.id.rv_list)).getAdapter().getItemCount() > 0);
        return editor;
    }

    /** Left, top, width and height of each collage cell as fractions of the square, to 0.01. */
    static String cells(EditorActivity editor) {
        ViewGroup grid = editor.findViewById(R.id.rl_grid);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) grid.getChildAt(i).getLayoutParams();
            // The collage is a square of screen width, so every value, height included, is divided
            // by the width: a leftMargin of 540 on a 1080 width reads 0.50.
            float w = ScreenSize.screenWidth;
            // Locale.US keeps the decimal point a dot on any host locale.
            cells.add(String.format(Locale.US, "%.2f %.2f %.2f %.2f", p.leftMargin / w, p.topMargin / w, p.width / w, p.height / w));
        }
        return String.join(" | ", cells);
    }

    static void click(RecyclerView list, int position) throws Exception {
        // getChildAt counts attached rows, so the wait is for the row at that index to be laid
        // out; the index matches the adapter position only while the list is unscrolled.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    @Test
    public void homeOpensGalleryAndCreations() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity2 home = start(SplashActivity2.class, null);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The ad stand-ins report no fill: the native ad frame stays empty.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.fl_adplaceholder)).getChildCount());

        // These values are set before the tap to show that opening the gallery resets both: the
        // config to null and audio to off.
        MyApplication.appConfig = new AppConfig();
        MediaUtils.audioEnabled = true;
        home.findViewById(R.id.iv_glry).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // creations screen.
        assertEquals(AlbumActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyApplication.appConfig);
        assertFalse(MediaUtils.audioEnabled);
        home.findViewById(R.id.iv_mycreation).performClick();
        assertEquals(MycreationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickVideosFromAlbums() throws Exception {
        List<String> paths = videos();
        final AlbumActivity album = start(AlbumActivity.class, null);
        final RecyclerView albums = album.findViewById(R.id.rv_album);
        final RecyclerView grid = album.findViewById(R.id.rv_item_album);
        TextView title = album.findViewById(R.id.tv_title_2);
        // The first album's videos are shown at once.
        waitFor(() -> albums.getChildCount() == 2 && grid.getChildCount() == 2);
        assertEquals("Camera", title.getText().toString());
        assertEquals("2", ((TextView) albums.getChildAt(0).findViewById(R.id.tv_number)).getText().toString());

        albums.getChildAt(1).performClick();
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("Clips", title.getText().toString());
        // The 4000 ms clip is shown as 00:04.
        assertEquals("00:04", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        album.findViewById(R.id.tv_all).performClick();
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals("All", title.getText().toString());

        grid.getChildAt(0).performClick();
        // In the All list clip0 and clip2 sit at rows 0 and 2, so these taps pick the first and
        // third clip, in that order.
        grid.getChildAt(2).performClick();
        assertEquals("Video select 2/4", ((TextView) album.findViewById(R.id.tv_select)).getText().toString());
        album.findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), next.getStringArrayListExtra("paths"));
        // Times are the clips' stored durations in milliseconds, as strings.
        assertEquals(Arrays.asList("2000", "4000"), next.getStringArrayListExtra("times"));

        // The ffmpeg check passes with the host's ffmpeg: no "not supported" dialog.
        waitFor(() -> ShadowLog.getLogsForTag("jj").stream().anyMatch(l -> l.msg.equals("onSuccess: ")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Swiping the video panel away to the right uncovers the albums; Back then leaves.
        View panel = album.findViewById(R.id.sbl_item_album);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x = 5 and moves right in 20 px steps until it is 40 px past the
        // panel's width.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 100, 0));
        for (int x = 20; x <= panel.getWidth() + 40; x += 20) {
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(album.isFinishing());
        // With the panel gone, Back finishes the activity.
        album.onBackPressed();
        assertTrue(album.isFinishing());
    }

    @Test
    public void editCollage() throws Exception {
        EditorActivity editor = editor(2);
        // Two clips start as the left and right halves of the square.
        assertEquals("0.00 0.00 0.50 1.00 | 0.50 0.00 0.50 1.00", cells(editor));
        assertEquals("About 3 seconds", ((TextView) editor.findViewById(R.id.tv_time)).getText().toString());

        editor.findViewById(R.id.ll_layout).performClick();
        RecyclerView frames = editor.findViewById(R.id.rv_list);
        assertEquals(View.VISIBLE, frames.getVisibility());
        // Two clips are offered three frames; the one at index 1 stacks the halves.
        assertEquals(3, frames.getAdapter().getItemCount());
        click(frames, 1);
        assertEquals("0.00 0.00 1.00 0.50 | 0.00 0.50 1.00 0.50", cells(editor));

        editor.findViewById(R.id.ll_border).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_border_cf).getVisibility());
        ((SeekBar) editor.findViewById(R.id.sb_outer)).setProgress(0);
        // Progress 0 moves every cell side in by 0.05 of the square, inner sides too: each half
        // loses 0.10 of height, going from 0.50 to 0.40, and the second starts at 0.55.
        assertEquals("0.05 0.05 0.90 0.40 | 0.05 0.55 0.90 0.40", cells(editor));

        final View background = editor.findViewById(R.id.iv_background);
        editor.findViewById(R.id.ll_background).performClick();
        click((RecyclerView) editor.findViewById(R.id.rv_background), 1);
        click((RecyclerView) editor.findViewById(R.id.rv_image), 0);
        // The chosen image is set later, so the wait is for the background to become a bitmap.
        waitFor(() -> background.getBackground() instanceof BitmapDrawable);

        editor.findViewById(R.id.ll_background).performClick();
        editor.findViewById(R.id.ll_color).performClick();
        click((RecyclerView) editor.findViewById(R.id.rv_color), 2);
        int colour = editor.getResources().getIntArray(R.array.list_color)[2];
        // The background takes the colour at index 2 of list_color.
        assertEquals(colour, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void addMusic() throws Exception {
        // A 6 s tone on disk; its media-store row is added once the editor is open.
        Media.song(new File(MEDIA, "tone.mp3"), 6);
        final List<MediaPlayer> players = new ArrayList<>();
        // The host's players refuse calls made in a wrong state the way a device's do.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        EditorActivity editor = editor(2);
        MediaStoreProvider.addAudio(new File(MEDIA, "tone.mp3").getPath(), "Tone", 6000);

        editor.findViewById(R.id.ll_music).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        // A started activity is only recorded, so the song screen is built here from the recorded
        // intent.
        final SongEditActivity songs = start(SongEditActivity.class, request.intent);
        ListView list = songs.findViewById(R.id.lv_song);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Tone", ((TextView) songs.findViewById(R.id.tv_song)).getText().toString());
        // The end label starts at the song's full 6 s.
        assertEquals("00:06", ((TextView) songs.findViewById(R.id.tv_end)).getText().toString());

        // D-pad right on the start marker moves it by a second; the end marker is dragged left.
        View start = songs.findViewById(R.id.mv_start);
        View end = songs.findViewById(R.id.mv_end);
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        long t = SystemClock.uptimeMillis();
        // The end marker is dragged from x = 200 to 130, which is 70 px left.
        end.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 10, 0));
        end.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 130, 10, 0));
        float pxPerMs = (songs.findViewById(R.id.fl_range).getWidth() - start.getWidth()) / 6000f;
        // Pixels per millisecond are the track width less one marker width, over 6000 ms. With a
        // 620 px track and 20 px markers that is 0.1, so the drag removes 700 ms. The cut then
        // lasts 6000 - 700 - 1000 = 4300 ms and ends at 5300.
        long length = 6000 + (long) (-70 / pxPerMs) - 1000;
        assertEquals("00:01", ((TextView) songs.findViewById(R.id.tv_start)).getText().toString());
        assertEquals(MediaUtils.formatDuration(1000 + length), ((TextView) songs.findViewById(R.id.tv_end)).getText().toString());

        songs.findViewById(R.id.tv_done).performClick();
        // Done finishes the screen only later, so the test waits for it.
        waitFor(songs::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        AppConfig config = MyApplication.appConfig;
        assertEquals("Tone", config.musicName);
        assertEquals(length, config.audioDuration);
        assertTrue(MediaUtils.audioEnabled);
        long cutMs = probeMs(config.audioPath);
        // ffprobe measures the written file, which must be within 100 ms of the chosen length.
        assertTrue(cutMs + " ms", Math.abs(cutMs - length) < 100);

        // The host's retriever and player know the cut as a device's would.
        ShadowMediaMetadataRetriever.addMetadata(config.musicUrl, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + cutMs);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(config.musicUrl), new ShadowMediaPlayer.MediaInfo((int) cutMs, 0));
        // Delivering the result is what makes the editor load and play the song.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        MediaPlayer music = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(config.musicUrl), shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        // A song picked again takes the place of the first, whose player is let go.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The second pick releases the first player, leaving it in END, and the newest one plays.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertTrue(players.get(players.size() - 1).isPlaying());
    }

    static long probeMs(String path) throws Exception {
        // ffprobe must be on the host's PATH; these flags print only the duration in seconds, such
        // as 4.300000, which becomes 4300 ms.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).start();
        // The output is read to its end before waitFor, so a full pipe can't stall the process.
        String out = new String(probe.getInputStream().readAllBytes()).trim();
        probe.waitFor();
        return (long) (Double.parseDouble(out) * 1000);
    }
}
