/*
 * Lets the user browse device videos by album and pick two to four of them for a collage, then
 * hands their paths and durations to the editor screen. The album list loads first, and the first
 * album's videos fill a grid panel. Tapping an album or "All" slides that panel in and reloads the
 * grid; back, the panel's back icon or a completed swipe hides it again. Grid taps add to the
 * shared selectedVideos list, which a horizontal strip shows and which taps on the strip shrink.
 * FFmpeg is loaded at start-up, and an interstitial ad is kept loaded for the hand-off to the
 * editor.
 */
package brasalia.videocollage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.adapter.AlbumAdapter;
import brasalia.videocollage.adapter.ItemAlbumAdapter;
import brasalia.videocollage.adapter.SelectAdapter;
import brasalia.videocollage.model.AlbumItem;
import brasalia.videocollage.model.VideoItem;
import brasalia.videocollage.task.AllVideosLoader;
import brasalia.videocollage.task.AlbumLoader;
import brasalia.videocollage.task.VideoLoader;
import brasalia.videocollage.swipeback.SwipeBackActivity;
import brasalia.videocollage.swipeback.SwipeBackLayout;
import brasalia.videocollage.util.ScreenSize;

/**
 * Acts as the click listener for its own buttons and for all three adapters, so every user action
 * arrives through the callbacks in this class.
 */
public class AlbumActivity extends SwipeBackActivity implements View.OnClickListener, AlbumAdapter.OnItemClickListener, ItemAlbumAdapter.OnItemAlbumClickListener, SelectAdapter.OnSelectClickListener {

    /**
     * Being static, it can be reached without an instance of this activity. setupViews replaces it
     * with a new empty list and binds selectedAdapter to that same instance, so reassigning it
     * elsewhere would leave the strip showing a stale list.
     */
    public static ArrayList<VideoItem> selectedVideos;
    private RecyclerView albumList;
    private RecyclerView itemList;
    private RecyclerView selectedList;
    private SelectAdapter selectedAdapter;
    private ArrayList<AlbumItem> albums;
    /**
     * Backing list for the grid. Every loader callback clears and refills this same instance
     * instead of replacing it, because videoAdapter keeps the reference.
     */
    private ArrayList<VideoItem> videos;
    private AlbumAdapter albumAdapter;
    private ItemAlbumAdapter videoAdapter;
    private ImageView backButton;
    private ImageView panelBackButton;
    private SwipeBackLayout swipeLayout;
    private LinearLayout allButton;
    private LinearLayout nextButton;
    private TextView selectText;

    private AlbumLoader albumLoader;
    private VideoLoader videoLoader;
    private TextView titleText;
    private int durationMs = 5000;
    private FFmpeg ffmpegRunner;
    private InterstitialAd adInterstitial;
    
    /**
     * Looks up the display name of the media bucket with the given id, with rows sorted newest
     * first by date taken. The loop overwrites the name on each row, so the result comes from the
     * last row read, or is an empty string when no video has that bucket id.
     */
    private String queryBucketName(long id) {
        String bucketName = "";
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        String[] selectionArgs = new String[]{id + ""};
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.BUCKET_ID + "= ?", selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        while (cursor.moveToNext()) {
            bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        }
        return bucketName;
    }

    /**
     * The views must be found before setupViews runs, since it attaches adapters and listeners to
     * them.
     */
    private void initViews() {
        albumList = (RecyclerView) findViewById(R.id.rv_album);
        itemList = (RecyclerView) findViewById(R.id.rv_item_album);
        backButton = (ImageView) findViewById(R.id.iv_back);
        panelBackButton = (ImageView) findViewById(R.id.iv_back_2);
        titleText = (TextView) findViewById(R.id.tv_title_2);
        swipeLayout = (SwipeBackLayout) findViewById(R.id.sbl_item_album);
        allButton = (LinearLayout) findViewById(R.id.tv_all);
        nextButton = (LinearLayout) findViewById(R.id.tv_next);
        selectedList = (RecyclerView) findViewById(R.id.rv_select);
        selectText = (TextView) findViewById(R.id.tv_select);
        setClickListeners();
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        panelBackButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Builds the three lists, starts the asynchronous album load, wires the swipe-to-close album
     * panel, loads FFmpeg and sizes the selection strip.
     */
    private void setupViews() {
        swipeLayout.setVisibility(View.VISIBLE);
        // Activity-level swipe-back stays off while the album panel is visible, so a drag from the
        // left edge closes the panel rather than the screen; it is turned back on once the panel
        // goes away.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        setSwipeBackEnabled(false);
        albums = new ArrayList<>();
        albumAdapter = new AlbumAdapter(this, albums);
        albumAdapter.setListener(this);
        albumList.setAdapter(albumAdapter);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(albumList.getContext(), LinearLayoutManager.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_divider);
        dividerItemDecoration.setDrawable(divider);
        albumList.addItemDecoration(dividerItemDecoration);
        videos = new ArrayList<>();
        videoAdapter = new ItemAlbumAdapter(this, videos);
        videoAdapter.setListener(this);
        itemList.setAdapter(videoAdapter);
        // The album's videos are laid out three per row.
        itemList.setLayoutManager(new GridLayoutManager(AlbumActivity.this, 3));
        selectedVideos = new ArrayList<>();
        selectedAdapter = new SelectAdapter(this, selectedVideos);
        selectedAdapter.setListener(this);
        selectedList.setAdapter(selectedAdapter);
        selectedList.setLayoutManager(new LinearLayoutManager(AlbumActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // When the albums arrive, the panel defaults to the first album: its title is looked up by
        // bucket id and its videos are loaded into the grid.
        albumLoader = new AlbumLoader(this, new AlbumLoader.OnAlbumsLoadedListener() {
            @Override
            public void onAlbumsLoaded(ArrayList<AlbumItem> items) {
                albums.addAll(items);
                albumAdapter.notifyDataSetChanged();
                if (items != null && items.size() > 0) {
                    // Show the videos of the first album by default
                    long id = items.get(0).getBucketId();
                    Log.i("jj", "getDataAlbum: " + id);
                    titleText.setText(queryBucketName(id));
                    videoLoader = new VideoLoader(AlbumActivity.this, id, new VideoLoader.OnVideosLoadedListener() {
                        @Override
                        public void onVideosLoaded(ArrayList<VideoItem> items) {
                            // The list is cleared before adding, so results from an earlier load
                            // do not pile up.
                            videos.clear();
                            videos.addAll(items);
                            videoAdapter.notifyDataSetChanged();
                        }
                    });
                    videoLoader.execute();
                }
            }
        });
        albumLoader.execute();
        swipeLayout.setEnableFlingBack(false);
        swipeLayout.setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        swipeLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack(float dragPercent, float moveToward) {
                // A moveToward of 1.0f counts as a finished swipe. The panel is then hidden and
                // activity swipe-back is re-enabled, the same end state as hideAlbumPanel but
                // without the animation.
                if (moveToward == 1.0f) {
                    swipeLayout.setVisibility(View.GONE);
                    setSwipeBackEnabled(true);
                }
            }
        });
        initFFmpeg();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectedList.getLayoutParams();
        // The selection strip is a quarter of the screen width tall, for example 270 px on a 1080
        // px wide screen.
        params.height = ScreenSize.screenWidth / 4;
        selectedList.setLayoutParams(params);
    }

    /**
     * Either a load failure (onFailure) or an FFmpegNotSupportedException shows the blocking
     * dialog.
     */
    private void initFFmpeg() {
        // Only onFailure and onSuccess do anything. A successful load only logs, and nothing else
        // in this class waits on it.
        ffmpegRunner = FFmpeg.getInstance(this);
        try {
            ffmpegRunner.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure() {
                    showUnsupportedDialog();

                }

                @Override
                public void onSuccess() {
                    Log.i("jj", "onSuccess: ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK finishes the activity.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlbumActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Slides the panel in and fills the grid with videos from every album under the title "All".
     */
    private void showAllVideos() {
        swipeLayout.setVisibility(View.VISIBLE);
        swipeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_left));
        AllVideosLoader allVideosLoader = new AllVideosLoader(AlbumActivity.this, new AllVideosLoader.OnVideosLoadedListener() {
            @Override
            public void onVideosLoaded(ArrayList<VideoItem> items) {
                // The same list is cleared and refilled, replacing whatever album was shown
                // before.
                videos.clear();
                videos.addAll(items);
                videoAdapter.notifyDataSetChanged();
            }
        });
        allVideosLoader.execute();
        titleText.setText("All");
        setSwipeBackEnabled(false);
    }

    /**
     * Swipe-back is enabled at once, but the panel becomes GONE only when the slide-out animation
     * ends. Until then onBackPressed still sees the panel as VISIBLE and takes the hide branch
     * again.
     */
    private void hideAlbumPanel() {
        setSwipeBackEnabled(true);
        Animation animOut = AnimationUtils.loadAnimation(AlbumActivity.this, R.anim.translate_right);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                swipeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        swipeLayout.startAnimation(animOut);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the ad object must exist before loadAd uses it, and the views must
        // be found before setupViews wires them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        adInterstitial = createInterstitialAd();
        loadAd();
        initViews();
        setupViews();
    }
    
    /**
     * Builds the interstitial with the ad unit id from resources; of its listener callbacks, only
     * onAdClosed does any work.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // When onAdClosed fires, a new request is made so that another ad can be ready for
                // the next showAd.
                loadAd();
            }
        });
        return interstitialAd;
    }
    
    private void loadAd() {
        AdRequest.Builder request = new AdRequest.Builder();
        adInterstitial.loadAd(request.build());
    }

    /**
     * The ad shows only once a load has finished; otherwise the hand-off to the editor goes ahead
     * without an ad.
     */
    private void showAd() {
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }

    /**
     * Adds the tapped grid video to the selection, up to four. At four, a toast appears and
     * nothing changes. The counter reads like "Video select 3/4".
     */
    @Override
    public void onAlbumVideoClick(int position) {
        if (selectedVideos.size() >= 4) {
            Toast.makeText(this, "Can not add video. Only maximum 4 video", Toast.LENGTH_SHORT).show();
            return;
        }
        // The position indexes the current videos list, so it refers to whichever album or "All"
        // set the grid last loaded.
        selectedVideos.add(videos.get(position));
        selectText.setText("Video select " + selectedVideos.size() + "/4");
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the tapped strip item by position and refreshes the counter; for example, removing
     * one of three leaves "Video select 2/4".
     */
    @Override
    public void onItemClick(int selectPosition) {
        selectedVideos.remove(selectPosition);
        selectedAdapter.notifyDataSetChanged();
        selectText.setText("Video select " + selectedVideos.size() + "/4");
    }

    /**
     * Loads the tapped album's videos into the grid. Here the title comes from the album item
     * itself, not from queryBucketName.
     */
    @Override
    public void onAlbumClick(int position) {
        swipeLayout.setVisibility(View.VISIBLE);
        swipeLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translate_left));
        String name = albums.get(position).getName();
        long id = albums.get(position).getBucketId();
        titleText.setText(name);
        setSwipeBackEnabled(false);
        // A new loader is created on each tap, and its result clears and refills the shared videos
        // list.
        videoLoader = new VideoLoader(AlbumActivity.this, id, new VideoLoader.OnVideosLoadedListener() {
            @Override
            public void onVideosLoaded(ArrayList<VideoItem> items) {
                videos.clear();
                videos.addAll(items);
                videoAdapter.notifyDataSetChanged();
            }
        });
        videoLoader.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1055 is the request code used when EditorActivity is started below; an OK result from it
        // closes this screen too.
        if (resultCode == Activity.RESULT_OK && requestCode == 1055) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the album panel when it is showing, and leaves the activity only when
        // the panel is already gone.
        if (swipeLayout.getVisibility() == View.VISIBLE) {
            hideAlbumPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_back_2:
                hideAlbumPanel();
                break;
            case R.id.tv_all:
                showAllVideos();
                break;
            case R.id.tv_next:
                // At least two videos are required; with zero or one selected, a toast appears and
                // the screen stays.
                if (selectedVideos.size() <= 1) {
                    Toast.makeText(this, "Please, Select more than one videos!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The two lists are parallel: index i in paths and in times describes the same
                // selected video, with each duration sent as text.
                ArrayList<CharSequence> paths = new ArrayList<>();
                ArrayList<CharSequence> times = new ArrayList<>();
                for (int i = 0; i < selectedVideos.size(); i++) {
                    paths.add(selectedVideos.get(i).getPath());
                    times.add(selectedVideos.get(i).getDuration() + "");
                }
                Intent intent = new Intent();
                intent.setClass(this, EditorActivity.class);
                intent.putCharSequenceArrayListExtra("paths", paths);
                intent.putCharSequenceArrayListExtra("times", times);
                startActivityForResult(intent, 1055);
                // showAd is called right after the editor is launched.
                showAd();
                break;
        }
    }
}
