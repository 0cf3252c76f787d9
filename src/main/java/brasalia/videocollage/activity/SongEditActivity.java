/*
 * Queries MediaStore audio into a list of maps and shows it. A tap opens the trim panel with the
 * markers at 0 and at the song's duration. Marker drags and D-pad steps arrive through the
 * MarkerListener callbacks and go through moveMarker, which clamps them; updateMarkers then
 * redraws both markers and their time labels from startMs and endMs. Done runs an FFmpeg cut, and
 * its success stores a new AppConfig on MyApplication before the activity finishes.
 */
package brasalia.videocollage.activity;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import brasalia.videocollage.R;
import brasalia.videocollage.config.AppConfig;
import brasalia.videocollage.custom.MarkerView;
import brasalia.videocollage.splashexit.onesignal.MyApplication;
import brasalia.videocollage.util.MediaUtils;

/**
 * Lists the device's songs and trims the picked one between two markers. Done cuts the range into
 * an mp3 under MediaUtils.rootFolder, hands it to the editor through the app config and returns
 * RESULT_OK; Back returns RESULT_CANCELED.
 */
public class SongEditActivity extends AppCompatActivity implements View.OnClickListener, MarkerView.MarkerListener {

    /**
     * The markers stay at least this far apart (a shorter song is taken whole), as the editor only
     * plays cuts longer than one second.
     */
    private static final long MIN_LENGTH = 1000;

    private ListView songList;
    private View trimPanel;
    private FrameLayout rangeLayout;
    private MarkerView startMarker, endMarker;
    private TextView songText, startText, endText;
    private ProgressDialog progressDialog;
    /**
     * Each map holds title, path, duration (a Long in ms) and time (formatted). The adapter shows
     * title and time; the item click and the cut read the rest.
     */
    private ArrayList<Map<String, Object>> songs = new ArrayList<>();
    private Map<String, Object> selectedSong;
    /**
     * touchMs and touchX keep the marker position and finger x from the press, so every drag event
     * is measured from that fixed point instead of adding up rounded per-event steps.
     */
    private long duration, startMs, endMs, touchMs;
    private float touchX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edit);
        songList = (ListView) findViewById(R.id.lv_song);
        trimPanel = findViewById(R.id.ll_trim);
        rangeLayout = (FrameLayout) findViewById(R.id.fl_range);
        startMarker = (MarkerView) findViewById(R.id.mv_start);
        endMarker = (MarkerView) findViewById(R.id.mv_end);
        songText = (TextView) findViewById(R.id.tv_song);
        startText = (TextView) findViewById(R.id.tv_start);
        endText = (TextView) findViewById(R.id.tv_end);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        startMarker.setListener(this);
        endMarker.setListener(this);
        // Shown instead of the list when the query finds no songs.
        songList.setEmptyView(findViewById(R.id.tv_empty));
        loadSongs();
    }

    private void loadSongs() {
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // Rows come sorted by title. The columns are read by index 0 to 2 in projection order, so
        // reordering the projection means changing those indexes too.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves songs empty, and the adapter then shows the empty view.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Map<String, Object> song = new HashMap<>();
                song.put("title", cursor.getString(0));
                song.put("path", cursor.getString(1));
                song.put("duration", cursor.getLong(2));
                song.put("time", MediaUtils.formatDuration(cursor.getLong(2)));
                songs.add(song);
            }
            cursor.close();
        }
        songList.setAdapter(new SimpleAdapter(this, songs, android.R.layout.simple_list_item_2,
                new String[]{"title", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedSong = songs.get(position);
                // The cast holds because loadSongs stored the value from cursor.getLong, boxed as
                // a Long.
                duration = (Long) selectedSong.get("duration");
                // Every pick resets the range to the whole song.
                startMs = 0;
                endMs = duration;
                songText.setText((String) selectedSong.get("title"));
                trimPanel.setVisibility(View.VISIBLE);
                updateMarkers();
            }
        });
    }

    /**
     * Pixels per millisecond: the markers' left edges span the range bar less one marker width.
     */
    private float scale() {
        // Example: bar 1000 px, marker 40 px, duration 240000 ms gives 960 / 240000 = 0.004 px per
        // ms, so the end marker at 240000 ms sits at 960 px and its right edge meets the bar's
        // end.
        return (rangeLayout.getWidth() - startMarker.getWidth()) / (float) duration;
    }

    private void updateMarkers() {
        startMarker.setTranslationX(startMs * scale());
        endMarker.setTranslationX(endMs * scale());
        startText.setText(MediaUtils.formatDuration(startMs));
        endText.setText(MediaUtils.formatDuration(endMs));
    }

    private long position(MarkerView marker) {
        return marker == startMarker ? startMs : endMs;
    }

    /**
     * Keeps both markers within 0..duration with the start before the end.
     */
    private void moveMarker(MarkerView marker, long ms) {
        if (marker == startMarker) {
            // Example: with endMs 5000, a drag to 4500 gives min(4500, 4000) = 4000, so the start
            // stops one second before the end; a negative target gives 0.
            startMs = Math.max(0, Math.min(ms, endMs - MIN_LENGTH));
        } else {
            // Example: with startMs 2000, a drag to 2500 gives max(2500, 3000) = 3000; a target
            // past duration gives duration. For a song under a second the start is forced to 0 and
            // the end to duration.
            endMs = Math.min(duration, Math.max(ms, startMs + MIN_LENGTH));
        }
        updateMarkers();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_done:
                if (selectedSong == null) {
                    Toast.makeText(this, "Select a song", Toast.LENGTH_SHORT).show();
                } else {
                    cutSong();
                }
                break;
        }
    }

    private static String seconds(long ms) {
        // Locale.US keeps a dot as the decimal separator for FFmpeg; for example, 1500 ms gives
        // "1.500".
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    private void cutSong() {
        File folder = new File(MediaUtils.rootFolder);
        folder.mkdirs();
        // Every cut writes the same file name, and -y lets FFmpeg overwrite the previous cut.
        final File output = new File(folder, "music.mp3");
        // -ss placed before -i makes FFmpeg seek in the input, and -t limits the output to this
        // length. Example: start 30000 and end 45000 give -ss 30.000 -t 15.000.
        final long length = endMs - startMs;
        // -vn drops cover art, so the cut holds the audio stream only.
        String[] cmd = {"-y", "-ss", seconds(startMs), "-t", seconds(length), "-i", (String) selectedSong.get("path"),
                "-vn", "-acodec", "libmp3lame", output.getAbsolutePath()};
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the screen stays blocked until onFinish or the catch dismisses the
        // dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            // Results come back through the handler after execute returns, not as its return
            // value.
            FFmpeg.getInstance(this).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    // A fresh AppConfig replaces any earlier song choice as a whole.
                    AppConfig config = new AppConfig();
                    config.musicUrl = output.getAbsolutePath();
                    config.audioPath = output.getAbsolutePath();
                    config.musicName = (String) selectedSong.get("title");
                    // The length of the cut, not of the source song, since the file at audioPath
                    // holds only the cut.
                    config.audioDuration = length;
                    MyApplication.getInstance().setAppConfig(config);
                    MediaUtils.audioEnabled = true;
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(String s) {
                    // On failure the activity stays open, so the user can adjust the range and
                    // press Done again.
                    Toast.makeText(SongEditActivity.this, "Fail", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Runs after either success or failure, so the dialog is always closed once
                    // the command ends.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // a command is already running
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The Back key reports a cancel, the same as the back button in the layout.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onMarkerPressed(MarkerView marker, float rawX) {
        touchX = rawX;
        // The press point is the origin for every later onMarkerDragged of this gesture.
        touchMs = position(marker);
    }

    @Override
    public void onMarkerDragged(MarkerView marker, float rawX) {
        // Example: at 0.004 px per ms, a finger moved 40 px right gives 40 / 0.004 = 10000 ms
        // added to the position at the press.
        moveMarker(marker, touchMs + (long) ((rawX - touchX) / scale()));
    }

    /**
     * One D-pad step moves a marker by one second.
     */
    @Override
    public void onStepLeft(MarkerView marker, int stepSize) {
        // moveMarker clamps the result, so stepping past either limit stops there.
        moveMarker(marker, position(marker) - stepSize * 1000L);
    }

    @Override
    public void onStepRight(MarkerView marker, int stepSize) {
        moveMarker(marker, position(marker) + stepSize * 1000L);
    }

    /**
     * Release, draw, focus, center and key events change nothing here; positions are already set
     * by the drag and step callbacks.
     */
    @Override
    public void onMarkerReleased(MarkerView marker) {
    }

    @Override
    public void onMarkerDraw() {
    }

    @Override
    public void onFocused(MarkerView marker) {
    }

    @Override
    public void onCenterPressed(MarkerView marker) {
    }

    @Override
    public void onKeyReleased() {
    }
}
