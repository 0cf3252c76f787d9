/*
 * Checks the exporter's ffmpeg commands, its progress parsing and song looping, and MediaUtils and
 * ShareActivity helpers, without running ffmpeg. The RecordedFFmpeg shadow stores each command and
 * its response handler in static lists. A test reads the last command it caused and drives the
 * handler's callbacks by hand, so follow-up commands appear only when it does. cleanUp deletes
 * scratch and output files and empties those lists and flags, so one test's commands never reach
 * the next.
 */
package brasalia.videocollage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import brasalia.videocollage.activity.ShareActivity;
import brasalia.videocollage.config.AppConfig;
import brasalia.videocollage.custom.CVideoView;
import brasalia.videocollage.export.VideoExporter;
import brasalia.videocollage.splashexit.onesignal.MyApplication;
import brasalia.videocollage.util.MediaUtils;
import brasalia.videocollage.util.ScreenSize;

/** The rules the export, share and saved-video jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportRulesTest.RecordedFFmpeg.class, instrumentedPackages = "com.github.hiteshsondhi88.libffmpeg")
public class ExportRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Starts with the scratch files; every makeVideo call adds its output path.
     */
    private final List<File> made = new ArrayList<>(Arrays.asList(ExportJobsTest.SCRATCH));

    @After
    public void cleanUp() {
        for (File file : made) {
            file.delete();
        }
        MediaUtils.audioEnabled = false;
        MyApplication.appConfig = null;
        RecordedFFmpeg.commands.clear();
        RecordedFFmpeg.handlers.clear();
    }

    @Test
    public void makeVideoPutsImagesFirstOverlayAfterThemAndBoundsByDuration() {
        VideoExporter exporter = exporter();
        // With the LUT on, #FF8000 becomes lutrgb=255:128:0 on the base, and 7500 ms is written as
        // -t 00:07, with part seconds dropped.
        exporter.setLutEnabled(true);
        exporter.setColorHex("#FF8000");
        exporter.setDuration(7500);
        String[] cmd = makeVideo(exporter, 2);
        int w = ScreenSize.screenWidth;
        assertArrayEquals(new String[]{"-y", "-i", "/in/0.mp4", "-i", "/in/1.mp4", "-filter_complex"}, Arrays.copyOf(cmd, 6));
        // The base is a square nullsrc whose side is the screen width.
        assertTrue(cmd[6], cmd[6].startsWith("nullsrc=size=" + w + "x" + w + ",lutrgb=255:128:0[base];[0:v]scale="));
        // Tiles are overlaid in list order at their margins, tile 0 at 0:10 and tile 1 at 10:20,
        // each result feeding the next overlay until [out].
        assertTrue(cmd[6], cmd[6].endsWith("[base][p0]overlay=0:10[q0];[q0][p1]overlay=10:20[out]"));
        assertEquals("[out]", cmd[Arrays.asList(cmd).indexOf("-map") + 1]);
        assertEquals("00:07", cmd[Arrays.asList(cmd).indexOf("-t") + 1]);
        // The output is VID_ plus eight and six digits under the fixed Video path.
        assertTrue(cmd[cmd.length - 1].matches("/storage/emulated/0/VideoCollage/Video/VID_\\d{8}_\\d{6}\\.mp4"));
        // Another export on the same exporter builds its command afresh.
        assertEquals(cmd.length, makeVideo(exporter, 2).length);

        exporter = exporter();
        // The overlay image becomes the last input, index 3 after three clips, and goes on the
        // base before any tile; with no setDuration, the 5000 passed to makeVideo gives 00:05.
        exporter.setOverlayPath("/in/background.png");
        cmd = makeVideo(exporter, 3);
        assertArrayEquals(new String[]{"-i", "/in/2.mp4", "-i", "/in/background.png", "-filter_complex"}, Arrays.copyOfRange(cmd, 5, 10));
        assertTrue(cmd[10], cmd[10].contains("[base][3:v]overlay=0:0[background];[background][p0]overlay=0:10[q0];"));
        assertEquals("00:05", cmd[Arrays.asList(cmd).indexOf("-t") + 1]);
    }

    @Test
    public void progressIsFfmpegTimeOverDurationInPercent() {
        VideoExporter exporter = exporter();
        exporter.setDuration(5000);
        makeVideo(exporter, 2);
        // The recorded handler is driven by hand, and onStart shows the loading dialog reading
        // Exporting.
        ExecuteBinaryResponseHandler handler = RecordedFFmpeg.handlers.get(0);
        handler.onStart();
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tv_progress);
        assertEquals("Exporting", progress.getText().toString());
        // time= over the duration: 2.50 s of 5000 ms is 50%, and 0.25 s is 05%, padded to two
        // digits.
        handler.onProgress("frame=   62 fps=0.0 q=-1.0 size=     256kB time=00:00:02.50 bitrate= 838.9kbits/s speed=4.9x");
        assertEquals("50%", progress.getText().toString());
        handler.onProgress("frame=    6 fps=0.0 q=-1.0 size=       0kB time=00:00:00.25 bitrate=   0.0kbits/s speed=0.5x");
        assertEquals("05%", progress.getText().toString());
        // After setDuration(150000), 75 s again reads 50%, so the duration is read at each update
        // rather than fixed at start.
        exporter.setDuration(150000);
        handler.onProgress("frame= 1875 fps=250 q=-1.0 size=    2048kB time=00:01:15.00 bitrate= 223.7kbits/s speed=10x");
        assertEquals("50%", progress.getText().toString());
    }

    @Test
    public void songIsRepeatedOnePastTheVideoLengthThenMuxedOverTheSilentVideo() throws Exception {
        // The expected line counts cover songs shorter than the video and one exactly as long.
        assertEquals(4, audioEntries(10000, 4000));
        assertEquals(3, audioEntries(7500, 3500));
        assertEquals(2, audioEntries(8000, 8000));
        // Each audioEntries run records one command, the video written to tempVideo.mp4; the mux
        // command exists at index 3 only after that handler reports success.
        String[] video = RecordedFFmpeg.commands.get(2);
        assertEquals(MediaUtils.tempPath + "/tempVideo.mp4", video[video.length - 1]);
        RecordedFFmpeg.handlers.get(2).onSuccess("");
        String[] mux = RecordedFFmpeg.commands.get(3);
        // The mux takes video from the temp file and audio from audio.mp3, copying both streams
        // and stopping at the shorter one.
        assertArrayEquals(new String[]{"-y", "-i", MediaUtils.tempPath + "/tempVideo.mp4", "-i", MediaUtils.rootFolder + "/audio.mp3",
                "-map", "0:v", "-map", "1:a", "-c", "copy", "-shortest"}, Arrays.copyOf(mux, 12));
        assertTrue(mux[12].startsWith(VideoExporter.outputDir + "VID_"));
    }

    /**
     * Sets a song config, runs one export and returns how many lines the exporter wrote to
     * audio.txt, after checking that the first line names the song.
     */
    private int audioEntries(int videoMs, long songMs) throws Exception {
        AppConfig song = new AppConfig();
        song.audioPath = "/in/song.mp3";
        song.audioDuration = songMs;
        MyApplication.getInstance().setAppConfig(song);
        MediaUtils.audioEnabled = true;
        VideoExporter exporter = exporter();
        exporter.setLutEnabled(true);
        exporter.makeVideo(inputs(2), tiles(exporter, 2), videoMs);
        List<String> entries = Files.readAllLines(new File(MediaUtils.rootFolder, "audio.txt").toPath());
        assertEquals("file '/in/song.mp3'", entries.get(0));
        return entries.size();
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreAny() {
        // 999 ms truncates to 00:00, and hours appear only from 3600000 ms: one digit unpadded as
        // 1:02:05, two digits at ten hours.
        assertEquals("00:00", MediaUtils.formatDuration(999));
        assertEquals("01:05", MediaUtils.formatDuration(65000));
        assertEquals("59:59", MediaUtils.formatDuration(3599999));
        assertEquals("1:02:05", MediaUtils.formatDuration(3725000));
        assertEquals("10:00:00", MediaUtils.formatDuration(36000000));
    }

    @Test
    public void savedVideosAreDirectMp4FilesOverOneKilobyteAndDeleteRecursiveRemovesTrees() throws Exception {
        File folder = tmp.newFolder("Video");
        File a = sized(new File(folder, "a.mp4"), 2000);
        File b = sized(new File(folder, "b.mp4"), 1025);
        sized(new File(folder, "small.mp4"), 1024);
        sized(new File(folder, "note.txt"), 2000);
        sized(new File(folder, "sub/c.mp4"), 2000);
        assertEquals(new HashSet<>(Arrays.asList(a.getPath(), b.getPath())), new HashSet<>(MediaUtils.listVideoPaths(folder.getPath())));
        assertTrue(MediaUtils.listVideoPaths(new File(folder, "missing").getPath()).isEmpty());

        // deletedBytes totals every removed entry's length, both folders' own included, and is
        // static, so it is zeroed first.
        long bytes = folder.length() + new File(folder, "sub").length() + 2000 + 1025 + 1024 + 2000 + 2000;
        MediaUtils.deletedBytes = 0;
        assertTrue(MediaUtils.deleteRecursive(folder));
        assertFalse(folder.exists());
        assertEquals(bytes, MediaUtils.deletedBytes);
        // Deleting a folder that is already gone, or null, returns false.
        assertFalse(MediaUtils.deleteRecursive(folder));
        assertFalse(MediaUtils.deleteRecursive(null));
    }

    @Test
    public void seekPositionIsWholeSecondsOfTheProgressShare() {
        // Built but not set up, since computeSeekPosition needs no views; the percent of the
        // duration is floored to whole seconds, e.g. 33% of 10000 is 3300, giving 3000.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).get();
        assertEquals(5000, share.computeSeekPosition(50, 10500));
        assertEquals(3000, share.computeSeekPosition(33, 10000));
        assertEquals(4000, share.computeSeekPosition(100, 4999));
        assertEquals(0, share.computeSeekPosition(50, 999));
    }

    /**
     * Creates the parent folders and sets the file to exactly bytes long.
     */
    private static File sized(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    private static VideoExporter exporter() {
        // A plain set-up Activity serves as the exporter's context.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        return new VideoExporter(editor);
    }

    private String[] makeVideo(VideoExporter exporter, int count) {
        // Always passes 5000 ms, then reads back the last recorded command, whose final element is
        // the output file to delete.
        exporter.makeVideo(inputs(count), tiles(exporter, count), 5000);
        String[] cmd = RecordedFFmpeg.commands.get(RecordedFFmpeg.commands.size() - 1);
        made.add(new File(cmd[cmd.length - 1]));
        return cmd;
    }

    private static ArrayList<String> inputs(int count) {
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            images.add("/in/" + i + ".mp4");
        }
        return images;
    }

    /** Tiles placed as the editor places them: tile i at (10*i, 10*i+10), 100x100. */
    private static ArrayList<CVideoView> tiles(VideoExporter exporter, int count) {
        ArrayList<CVideoView> tiles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CVideoView tile = new CVideoView(exporter.context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.leftMargin = 10 * i;
            params.topMargin = 10 * i + 10;
            tile.fitToView(100, 100);
            tile.setLayoutParams(params);
            tiles.add(tile);
        }
        return tiles;
    }

    /** Keeps the commands the exporter hands to ffmpeg, and their handlers, instead of running them. */
    @Implements(value = FFmpeg.class, isInAndroidSdk = false)
    public static class RecordedFFmpeg {
        /**
         * Static because Robolectric creates the shadow instance, so tests reach the records
         * through the class; cleanUp clears both lists.
         */
        static final List<String[]> commands = new ArrayList<>();
        static final List<ExecuteBinaryResponseHandler> handlers = new ArrayList<>();

        @Implementation
        protected void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
            commands.add(cmd);
            handlers.add(handler);
        }
    }
}
