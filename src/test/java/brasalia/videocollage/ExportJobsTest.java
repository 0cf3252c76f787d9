/*
 * Drives the app's export, share, saved-video and pager screens end to end under Robolectric,
 * starting each activity from the intent or files it needs. Tests build their clips with Media.
 * setAside parks whatever already sits in the app's Video folder in a temporary folder. Every file
 * written outside tmp goes into made, so cleanUp can delete it, put the parked videos back and
 * reset the static MediaUtils and MyApplication state the next test would otherwise inherit.
 * Background work such as ffmpeg runs and loader threads is awaited by waitFor, which alternates
 * real sleeps with advancing the paused main looper; idle only advances the looper.
 */
package brasalia.videocollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import brasalia.videocollage.activity.EditorActivity;
import brasalia.videocollage.activity.MycreationActivity;
import brasalia.videocollage.activity.PhotoActivity;
import brasalia.videocollage.activity.ShareActivity;
import brasalia.videocollage.activity.SplashActivity2;
import brasalia.videocollage.config.AppConfig;
import brasalia.videocollage.splashexit.onesignal.MyApplication;
import brasalia.videocollage.util.MediaUtils;

/** Export, share, my creations and the video pager, each from its own start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportJobsTest {
    /**
     * The folder exports land in and the saved-video screens read; export asserts that each
     * output's parent equals it.
     */
    static final File VIDEO = new File(MediaUtils.rootFolder, "Video");
    /**
     * Intermediate files an export with a song leaves behind (the concat list, the song file it
     * muxes and the silent video); both test classes delete them after every test, whether or not
     * that test made them.
     */
    static final File[] SCRATCH = {new File(MediaUtils.rootFolder, "audio.txt"), new File(MediaUtils.rootFolder, "audio.mp3"),
            new File(MediaUtils.tempPath, "tempVideo.mp4")};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Files written outside tmp, which the TemporaryFolder rule would not remove; cleanUp deletes
     * each one.
     */
    private final List<File> made = new ArrayList<>();
    /**
     * Null unless setAside ran; cleanUp moves its contents back into VIDEO.
     */
    private File aside;

    /** Moves videos other runs left in the app's folder out of the way until the test ends. */
    private void setAside() throws Exception {
        // The folder comes from tmp, and JUnit runs @After before the rule deletes it, so cleanUp
        // can still move the parked videos back.
        aside = tmp.newFolder();
        move(VIDEO, aside);
    }

    /**
     * Moves each direct entry of from into to under the same name; if from is missing, listFiles
     * gives null and nothing moves, and Files.move throws if to already holds that name.
     */
    private static void move(File from, File to) throws Exception {
        File[] files = from.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Files.move(files[i].toPath(), new File(to, files[i].getName()).toPath());
        }
    }

    @After
    public void cleanUp() throws Exception {
        // SCRATCH is added on every run; delete on a file that does not exist just returns false.
        made.addAll(Arrays.asList(SCRATCH));
        for (File file : made) {
            file.delete();
        }
        // Parked videos go back only after the test's own files are deleted, so a saved name a
        // test reused cannot collide with a parked one.
        if (aside != null) {
            move(aside, VIDEO);
        }
        // Static state later tests would read: the audio switch, the pager's item list and the
        // app's song config.
        MediaUtils.audioEnabled = false;
        MediaUtils.items.clear();
        MyApplication.appConfig = null;
    }

    @Test
    public void exportWritesMp4WithSongOnColourAndVideoOnImageBackground() throws Exception {
        File a = Media.video(tmp.newFile("a.mp4"), 2);
        File b = Media.video(tmp.newFile("b.mp4"), 2);
        // A one-second song with audioEnabled set is what puts an audio stream into the first
        // export; musicUrl and audioPath name the same file.
        AppConfig song = new AppConfig();
        song.musicUrl = song.audioPath = Media.song(tmp.newFile("song.mp3"), 1).getPath();
        song.audioDuration = 1000;
        MyApplication.getInstance().setAppConfig(song);
        MediaUtils.audioEnabled = true;
        // First pass: a colour background, the second swatch in the list, expecting a video and an
        // audio stream in that order.
        EditorActivity editor = editor(a, b);
        editor.findViewById(R.id.ll_background).performClick();
        editor.findViewById(R.id.ll_color).performClick();
        // Lets the colour list lay out so that child 1 exists before it is clicked.
        idle(100);
        ((RecyclerView) editor.findViewById(R.id.rv_color)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("video", "audio"), streams(export(editor)));

        // Second pass on a fresh editor with the same clips: an image background, with only a
        // video stream expected.
        editor = editor(a, b);
        editor.findViewById(R.id.ll_background).performClick();
        idle(100);
        ((RecyclerView) editor.findViewById(R.id.rv_background)).getChildAt(0).performClick();
        idle(100);
        ((RecyclerView) editor.findViewById(R.id.rv_image)).getChildAt(0).performClick();
        View preview = editor.findViewById(R.id.iv_background);
        // Exports only once the chosen image has reached the preview as a bitmap.
        waitFor(() -> preview.getBackground() instanceof BitmapDrawable);
        assertEquals(Arrays.asList("video"), streams(export(editor)));
    }

    @Test
    public void shareScreenPlaysSeeksAndSharesTheVideo() throws Exception {
        // A 5-second clip; ShadowMediaPlayer needs its duration registered before prepare, and the
        // VideoView shadow is given the same 5000 ms.
        File out = Media.video(tmp.newFile("out.mp4"), 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("output", out.getPath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        VideoView video = share.findViewById(R.id.videoView);
        assertEquals(out.getPath(), shadowOf(video).getVideoPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(out.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(out.getPath());
        player.prepare();
        shadowOf(video).setDuration(5000);
        // Firing onPrepared by hand is what fills the seek bar's max and the total-time label.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        SeekBar bar = share.findViewById(R.id.sbVideo);
        TextView now = share.findViewById(R.id.tvDuration1);
        assertEquals(5000, bar.getMax());
        assertEquals("00:05", ((TextView) share.findViewById(R.id.tvDuration)).getText().toString());

        share.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(video.isPlaying());
        // x sits 60% along the track between the paddings; on a 5000 ms bar that is 3000 ms,
        // checked within 100 ms and shown as 00:03.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        idle(300);
        assertEquals(3000, video.getCurrentPosition(), 100);
        assertEquals("00:03", now.getText().toString());
        // Tapping the video itself pauses playback.
        video.performClick();
        assertFalse(video.isPlaying());

        // Instagram is not installed, so only a toast appears and no activity starts.
        share.findViewById(R.id.ivInsta).performClick();
        assertEquals("Please Install Instagram", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(share).getNextStartedActivity());
        // Installing a package named com.whatsapp lets the WhatsApp button send; the started
        // activity wraps the real send intent in EXTRA_INTENT.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(share.getPackageManager()).installPackage(whatsapp);
        share.findViewById(R.id.ivWhatsapp).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(out), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // More sets no package, so any app taking video/mp4 can receive it.
        share.findViewById(R.id.ivMore).performClick();
        sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(null, sent.getPackage());
        assertEquals("video/mp4", sent.getType());

        // Both the home button and back start SplashActivity2 in a new, cleared task; the loop
        // reads the two started intents in order.
        share.findViewById(R.id.home).performClick();
        share.onBackPressed();
        for (int i = 0; i < 2; i++) {
            Intent home = shadowOf(share).getNextStartedActivity();
            assertEquals(SplashActivity2.class.getName(), home.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        }
    }

    @Test
    @Config(shadows = DeviceScanner.class)
    public void myCreationsListsPlaysSharesAndDeletesSavedVideos() throws Exception {
        setAside();
        // Opened before any video is saved, so the empty label must show.
        Activity creations = creations();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.novideotext).getVisibility());
        // saved also registers each file's duration with the retriever shadow, which is where the
        // cell's 00:03 comes from.
        File a = saved("VID_texport_a.mp4", 3);
        File b = saved("VID_texport_b.mp4", 2);
        // A new activity is built so that the folder is read again.
        creations = creations();
        GridView grid = creations.findViewById(R.id.lstList);
        waitFor(() -> grid.getChildCount() == 2);
        View cell = cell(grid, a.getName());
        assertEquals("00:03", ((TextView) cell.findViewById(R.id.txtDuration)).getText().toString());
        cell.findViewById(R.id.imgplay).performClick();
        // Play and share each start a chooser; the intent inside is unpacked from EXTRA_INTENT.
        Intent play = shadowOf(creations).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(a.getPath(), play.getData().getPath());
        cell.findViewById(R.id.imgShare).performClick();
        // Share waits on the scanner callback DeviceScanner posts to the main looper, which idle
        // delivers.
        idle(10);
        Intent sent = shadowOf(creations).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks first: no keeps the file, yes removes the file and its cell.
        cell.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_no).performClick();
        assertTrue(a.exists());
        cell.findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        idle(100);
        assertFalse(a.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // Deleting the last video shows the no-video toast.
        cell(grid, b.getName()).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_yes).performClick();
        assertFalse(b.exists());
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoPagerPagesSharesAndDeletesTheVideoInView() throws Exception {
        MediaStoreProvider.register();
        setAside();
        saved("VID_texport_a.mp4", 2);
        saved("VID_texport_b.mp4", 2);
        // Until storage access is granted the pager is empty, and share and delete have nothing to act on.
        PhotoActivity waiting = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        ViewPager empty = waiting.findViewById(R.id.vp_picture);
        assertEquals(0, empty.getAdapter().getCount());
        waiting.findViewById(R.id.iv_share).performClick();
        waiting.findViewById(R.id.iv_delete).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow grants the permission and the result callback is then called directly, so the
        // same activity fills its pager; the expected count is the folder listing, which includes
        // both saved files.
        waiting.onRequestPermissionsResult(112, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaUtils.listVideoPaths(VIDEO.getPath()).size(), empty.getAdapter().getCount());

        // A second activity, built with the permission already held, fills its pager at start.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        ViewPager pager = photo.findViewById(R.id.vp_picture);
        idle(100);
        assertEquals(MediaUtils.listVideoPaths(VIDEO.getPath()).size(), pager.getAdapter().getCount());
        // Page 1 is compared against MediaUtils.items.get(1), so the pager follows that list's
        // order.
        pager.setCurrentItem(1, false);
        idle(100);
        String shown = MediaUtils.items.get(1).getPath();
        // ViewPager keeps neighbouring pages as children too, so the page shown has to be found by
        // position.
        View page = pageInView(pager);
        assertEquals(shown, shadowOf((VideoView) page.findViewById(R.id.iv_photo)).getVideoPath());
        page.findViewById(R.id.ll_play).performClick();
        assertTrue(((VideoView) page.findViewById(R.id.iv_photo)).isPlaying());

        // A device that targets N or later refuses a file:// URI leaving the app, unless the app allows it.
        StrictMode.enableDeathOnFileUriExposure();
        photo.findViewById(R.id.iv_share).performClick();
        Intent sent = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + shown), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Confirming the dialog removes the file and its page; the page then in view must show the
        // first remaining item.
        photo.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(new File(shown).exists());
        assertEquals(MediaUtils.items.get(0).getPath(), shadowOf((VideoView) pageInView(pager).findViewById(R.id.iv_photo)).getVideoPath());
    }

    /**
     * Picks the child whose left edge equals the scroll offset, and throws rather than returning
     * null so that a missing page fails at once.
     */
    private static View pageInView(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    /**
     * Returns once the grid is either hidden, for no videos, or has an adapter, whichever the
     * loader reaches.
     */
    private Activity creations() throws Exception {
        Activity creations = Robolectric.buildActivity(MycreationActivity.class).setup().get();
        View list = creations.findViewById(R.id.lstList);
        waitFor(() -> list.getVisibility() == View.INVISIBLE || ((GridView) list).getAdapter() != null);
        return creations;
    }

    /**
     * Matches a cell by its title text, which holds the file name; only cells currently laid out
     * are searched.
     */
    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** A video saved in the app's folder, with the duration the device's retriever reports for it. */
    private File saved(String name, int seconds) throws Exception {
        // Written into the real VIDEO folder, so it goes into made for deletion.
        File file = Media.video(new File(VIDEO, name), seconds);
        made.add(file);
        // The key is a Uri parsed from the plain path with the application context, and the
        // duration is in milliseconds, e.g. 3 s as "3000".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    /** The device's media scanner, which reports each scanned file with its content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class DeviceScanner {
        /**
         * Each path gets a content Uri ending in its index plus one. The callback is posted to the
         * main looper rather than run inline, so a test must idle to see it, and a null listener
         * skips the loop entirely.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
            for (int i = 0; done != null && i < paths.length; i++) {
                String path = paths[i];
                Uri uri = Uri.parse("content://media/external/video/media/" + (i + 1));
                new Handler(Looper.getMainLooper()).post(() -> done.onScanCompleted(path, uri));
            }
        }
    }

    /** Clicks Create, follows the LoadingDialog's percentages and returns the mp4 ShareActivity is given. */
    private File export(EditorActivity editor) throws Exception {
        // Waits for the loading dialog's progress view, then samples its text on every poll until
        // ShareActivity is started.
        editor.findViewById(R.id.tv_create).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress) != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        TextView progress = loading.findViewById(R.id.tv_progress);
        List<String> seen = new ArrayList<>();
        // A one-element array so the lambda can hand the started intent out.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            seen.add(progress.getText().toString());
            return (next[0] = shadowOf(editor).getNextStartedActivity()) != null;
        });
        File out = new File(next[0].getStringExtra("output"));
        made.add(out);
        assertFalse(loading.isShowing());
        // The first sample must be Exporting and the last 90% to 100%, which proves progress was
        // shown; the samples form the failure message.
        assertTrue(seen.toString(), seen.get(0).equals("Exporting") && seen.get(seen.size() - 1).matches("(9\\d|100)%"));
        assertEquals(ShareActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(VIDEO, out.getParentFile());
        // Opening the share screen with the same intent checks that it shows the output path.
        Activity share = Robolectric.buildActivity(ShareActivity.class, next[0]).setup().get();
        assertEquals(out.getPath(), ((TextView) share.findViewById(R.id.ic_path)).getText().toString());
        return out;
    }

    /**
     * Each clip is passed with the time "2000" as a string; the editor counts as ready once its
     * grid holds one tile per clip.
     */
    private EditorActivity editor(File... clips) throws Exception {
        ArrayList<CharSequence> paths = new ArrayList<>();
        ArrayList<CharSequence> times = new ArrayList<>();
        for (File clip : clips) {
            paths.add(clip.getPath());
            times.add("2000");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putCharSequenceArrayListExtra("paths", paths).putCharSequenceArrayListExtra("times", times);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        ViewGroup grid = editor.findViewById(R.id.rl_grid);
        waitFor(() -> grid.getChildCount() == clips.length);
        return editor;
    }

    static List<String> streams(File mp4) throws Exception {
        // Runs ffprobe found on the PATH, printing one codec type per stream in file order, e.g.
        // video then audio.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", mp4.getPath()).start();
        List<String> types = new ArrayList<>();
        try (Scanner lines = new Scanner(probe.getInputStream())) {
            while (lines.hasNextLine()) {
                types.add(lines.nextLine().trim());
            }
        }
        // A nonzero exit from ffprobe fails the test instead of returning a partial list.
        assertEquals(0, probe.waitFor());
        return types;
    }

    /**
     * Moves only the paused main looper's clock forward and runs what falls due; no real time
     * passes.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to about 30 s, in real sleeps for ffmpeg and loader threads, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 1500 polls, each with at least 20 ms of real sleep, give the roughly 30 s limit, and
        // each poll idles the looper 20 ms so posted work runs.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1500);
            Thread.sleep(20);
            idle(20);
        }
    }
}
