/*
 * Robolectric tests for the rules beneath the main flows, reusing EditJobsTest's helpers. They
 * cover how many clips the album accepts and in what order, and which preset a clip count gets.
 * They also cover how the border slider moves cell sides and how a cell scales and pans its video.
 * The last two check how SplashActivity2 turns URIs into paths and reads rotation from EXIF. Each
 * test builds fresh activities and checks toasts, intents, labels or cell fractions.
 */
package brasalia.videocollage;

import static brasalia.videocollage.EditJobsTest.cells;
import static brasalia.videocollage.EditJobsTest.click;
import static brasalia.videocollage.EditJobsTest.editor;
import static brasalia.videocollage.EditJobsTest.start;
import static brasalia.videocollage.EditJobsTest.videos;
import static brasalia.videocollage.EditJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import brasalia.videocollage.activity.AlbumActivity;
import brasalia.videocollage.activity.EditorActivity;
import brasalia.videocollage.activity.SplashActivity2;
import brasalia.videocollage.custom.CVideoView;
import brasalia.videocollage.util.ScreenSize;

/** The rules that home, picking videos, editing the collage and adding music rest on. */
@RunWith(RobolectricTestRunner.class)
public class EditRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoToFourVideosMayBeSelected() throws Exception {
        List<String> paths = videos();
        AlbumActivity album = start(AlbumActivity.class, null);
        final RecyclerView grid = album.findViewById(R.id.rv_item_album);
        RecyclerView selected = album.findViewById(R.id.rv_select);
        TextView count = album.findViewById(R.id.tv_select);
        waitFor(() -> grid.getChildCount() == 2);

        // Next is refused with no picks and with one pick; each pass then adds clip0, so the loop
        // leaves clip0 picked twice.
        for (int picks = 0; picks < 2; picks++) {
            album.findViewById(R.id.tv_next).performClick();
            assertEquals("Please, Select more than one videos!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(album).getNextStartedActivity());
            grid.getChildAt(0).performClick();
        }
        // The same video may fill several slots, up to four.
        grid.getChildAt(1).performClick();
        // The picks are now clip0, clip0, clip1, clip0.
        grid.getChildAt(0).performClick();
        // Clearing the toasts makes sure the next check sees the toast of the fifth pick, not an
        // earlier one.
        ShadowToast.reset();
        assertEquals("Video select 4/4", count.getText().toString());
        grid.getChildAt(1).performClick();
        assertEquals("Can not add video. Only maximum 4 video", ShadowToast.getTextOfLatestToast());
        assertEquals("Video select 4/4", count.getText().toString());

        // Removing the second pick keeps the others in order.
        shadowOf(Looper.getMainLooper()).idle();
        selected.getChildAt(1).findViewById(R.id.iv_select).performClick();
        assertEquals("Video select 3/4", count.getText().toString());
        album.findViewById(R.id.tv_next).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        // Removing the second pick leaves clip0, clip1, clip0, and the times follow the clips.
        assertEquals(List.of(paths.get(0), paths.get(1), paths.get(0)), next.getStringArrayListExtra("paths"));
        assertEquals(List.of("2000", "3000", "2000"), next.getStringArrayListExtra("times"));
        // The editor finishing with OK closes the album too.
        shadowOf(album).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(album.isFinishing());
    }

    @Test
    public void presetFollowsClipCount() throws Exception {
        EditorActivity three = editor(3);
        // Three clips get thirds across; 1/3 and 2/3 print as 0.33 and 0.67.
        assertEquals("0.00 0.00 0.33 1.00 | 0.33 0.00 0.33 1.00 | 0.67 0.00 0.33 1.00", cells(three));
        assertEquals("About 4 seconds", ((TextView) three.findViewById(R.id.tv_time)).getText().toString());
        EditorActivity four = editor(4);
        // Four clips get a 2 by 2 grid.
        assertEquals("0.00 0.00 0.50 0.50 | 0.50 0.00 0.50 0.50 | 0.00 0.50 0.50 0.50 | 0.50 0.50 0.50 0.50", cells(four));
        four.findViewById(R.id.ll_layout).performClick();
        click((RecyclerView) four.findViewById(R.id.rv_list), 2);
        // Frame 2 for four clips is a left half and three stacked thirds on the right.
        assertEquals("0.00 0.00 0.50 1.00 | 0.50 0.00 0.50 0.33 | 0.50 0.33 0.50 0.33 | 0.50 0.67 0.50 0.33", cells(four));
    }

    @Test
    public void borderMovesFlaggedSides() throws Exception {
        EditorActivity editor = editor(2);
        SeekBar border = editor.findViewById(R.id.sb_outer);
        // Every side of these cells is flagged, with the cells' own border at the slider's middle.
        border.setProgress(0);
        // The inset is (50 - progress) / 1000 of the square per side: 0 gives 0.05, 30 gives 0.02,
        // and 100 gives -0.05. Each width loses twice that, so at 30 a half is 0.50 - 0.04 = 0.46.
        assertEquals("0.05 0.05 0.40 0.90 | 0.55 0.05 0.40 0.90", cells(editor));
        border.setProgress(30);
        assertEquals("0.02 0.02 0.46 0.96 | 0.52 0.02 0.46 0.96", cells(editor));
        border.setProgress(100);
        // A negative inset pushes cells past the square and into each other: the second starts at
        // 0.45, before the first ends at 0.55.
        assertEquals("-0.05 -0.05 0.60 1.10 | 0.45 -0.05 0.60 1.10", cells(editor));
        border.setProgress(50);
        assertEquals("0.00 0.00 0.50 1.00 | 0.50 0.00 0.50 1.00", cells(editor));

        // Another frame is laid out from its own shapes, whatever the slider held.
        border.setProgress(0);
        editor.findViewById(R.id.ll_layout).performClick();
        click((RecyclerView) editor.findViewById(R.id.rv_list), 2);
        // Choosing a frame puts the slider back to 50.
        assertEquals(50, border.getProgress());
        assertEquals("0.00 0.00 0.67 1.00 | 0.67 0.00 0.33 1.00", cells(editor));
        border.setProgress(0);
        // This frame splits 2/3 and 1/3; at 0 each loses 0.10, giving 0.57 and 0.23, and the
        // second starts at 0.67 + 0.05 = 0.72.
        assertEquals("0.05 0.05 0.57 0.90 | 0.72 0.05 0.23 0.90", cells(editor));
    }

    @Test
    public void fitToViewFillsTheCellAndCentresTheOverflow() throws Exception {
        EditorActivity editor = editor(2);
        CVideoView cell = (CVideoView) ((ViewGroup) editor.findViewById(R.id.rl_grid)).getChildAt(0);
        // As placed with no video size reported, the frame is the cell, cropped from its corner.
        assertEquals(0, cell.getVideoX());
        assertEquals(0, cell.getVideoY());
        assertEquals(cell.getHeight(), cell.getScaledVideoHeight());

        // A landscape video, as its player's size callback reports it, in the tall cell the
        // border slider leaves: scaled to the cell height and centred across.
        ReflectionHelpers.setField(cell, "videoWidth", 1920f);
        ReflectionHelpers.setField(cell, "videoHeight", 1080f);
        ((SeekBar) editor.findViewById(R.id.sb_outer)).setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        int w = cell.getWidth();
        int h = cell.getHeight();
        // Border 0 takes 0.05 off the top and the bottom, so the cell is 0.9 of the square high,
        // within a pixel.
        assertEquals(ScreenSize.screenWidth * 9 / 10, h, 1);
        assertEquals(h, cell.getScaledVideoHeight());
        assertEquals(1920f * h / 1080, cell.getScaledVideoWidth(), 1);
        // Example with a 1000 px square: h = 900 and w = 400, so the scaled width is 1920 × 900 /
        // 1080 = 1600 and videoX = (1600 - 400) / 2 = 600.
        assertEquals((cell.getScaledVideoWidth() - w) / 2f, cell.getVideoX(), 1);
        assertEquals(0, cell.getVideoY());

        // A drag pans across; a later tap leaves the frame where the drag put it.
        int centred = cell.getVideoX();
        cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // A finger moving 40 px left raises videoX above its centred value.
        cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 10, 0));
        cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 10, 0));
        int panned = cell.getVideoX();
        assertTrue(panned > centred);
        // A down and up with no move is a tap and leaves videoX where it is.
        cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 10, 0));
        assertEquals(panned, cell.getVideoX());

        // A portrait video in the wide cell of the second frame: scaled to the width, centred down.
        ReflectionHelpers.setField(cell, "videoWidth", 1080f);
        ReflectionHelpers.setField(cell, "videoHeight", 1920f);
        editor.findViewById(R.id.ll_layout).performClick();
        // Picking a frame resets the border to 50, so the stacked cell is the full width and half
        // the square high.
        click((RecyclerView) editor.findViewById(R.id.rv_list), 1);
        shadowOf(Looper.getMainLooper()).idle();
        w = cell.getWidth();
        h = cell.getHeight();
        assertEquals(ScreenSize.screenWidth / 2, h);
        assertEquals(w, cell.getScaledVideoWidth());
        assertEquals(1920f * w / 1080, cell.getScaledVideoHeight(), 1);
        // With a 1000 px width the video is 1920 × 1000 / 1080 ≈ 1778 high, so videoY ≈ (1778 -
        // 500) / 2 = 639.
        assertEquals((cell.getScaledVideoHeight() - h) / 2f, cell.getVideoY(), 1);
        assertEquals(0, cell.getVideoX());

        // A cell given a file itself plays it through its own player.
        CVideoView own = new CVideoView(editor);
        String clip = videos().get(0);
        // The player reports 2000 ms because this media info is registered for the clip before the
        // clip is set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        own.setDataSource(clip);
        // Idling runs the tasks the player posted before the seek.
        shadowOf(Looper.getMainLooper()).idle();
        own.seekTo(500);
        assertEquals(2000, own.getDuration());
    }

    @Test
    public void pathFromUri() throws Exception {
        List<String> paths = videos();
        Context context = RuntimeEnvironment.getApplication();
        // The device's document providers.
        for (String authority : new String[]{"com.android.externalstorage.documents", "com.android.providers.media.documents",
                "com.android.providers.downloads.documents"}) {
            ResolveInfo info = new ResolveInfo();
            info.providerInfo = new ProviderInfo();
            info.providerInfo.authority = authority;
            info.providerInfo.packageName = authority;
            info.providerInfo.name = "Documents";
            // DocumentsContract recognises a document URI only when a provider for its authority
            // answers this interface, so each authority is registered here.
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        }
        assertEquals("/sdcard/a.mp4", SplashActivity2.getPathFromUri(context, Uri.parse("file:///sdcard/a.mp4")));
        // Media-store id 1 resolves to the first clip, document video:3 to the third, and an
        // unknown id 9 to null.
        assertEquals(paths.get(0), SplashActivity2.getPathFromUri(context, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1)));
        assertEquals(paths.get(2), SplashActivity2.getPathFromUri(context, DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:3")));
        assertNull(SplashActivity2.getPathFromUri(context, DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:9")));
        // A primary root maps under external storage; any other root, an http URI and this
        // downloads id give null.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.jpg", SplashActivity2.getPathFromUri(context, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:DCIM/a.jpg")));
        assertNull(SplashActivity2.getPathFromUri(context, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:DCIM/a.jpg")));
        assertNull(SplashActivity2.getPathFromUri(context, Uri.parse("http://127.0.0.1/a.mp4")));
        assertNull(SplashActivity2.getPathFromUri(context, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageRotationFromExif() throws Exception {
        SplashActivity2 home = start(SplashActivity2.class, null);
        // These are pairs of EXIF orientation and expected degrees; orientation 2, a mirror, still
        // gives 0.
        int[][] cases = {{1, 0}, {3, 180}, {6, 90}, {8, 270}, {2, 0}};
        for (int[] c : cases) {
            File photo = folder.newFile("p" + c[0] + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // A real 8 by 8 JPEG gives ExifInterface a file it can write the orientation into.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + c[0]);
            exif.saveAttributes();
            assertEquals(c[1], home.getImageRotation(home, Uri.fromFile(photo), photo.getPath()));
        }
        File plain = folder.newFile("plain.jpg");
        // A file with no EXIF, here an empty one, and a null path both give 0.
        assertEquals(0, home.getImageRotation(home, Uri.fromFile(plain), plain.getPath()));
        assertEquals(0, home.getImageRotation(home, Uri.parse("file:///none.jpg"), null));
    }
}
