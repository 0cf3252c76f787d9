/*
 * Plays back a finished video whose path arrives in the "output" intent extra, and offers ways to
 * send it on. onCreate prepares an interstitial ad and resets state shared with other screens.
 * setupViews then binds the views, points the CustomVideoView at the file and registers the
 * listeners. onPlay starts a 100 ms progressUpdater loop on the main-thread Handler that moves the
 * seek bar and time labels; pause, completion, seeking and destruction remove it. Share buttons
 * build ACTION_SEND intents for the file, and home or back leaves for SplashActivity2, showing the
 * interstitial when one has loaded.
 */
package brasalia.videocollage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import brasalia.videocollage.R;
import brasalia.videocollage.custom.CustomVideoView;
import brasalia.videocollage.util.MediaUtils;
import brasalia.videocollage.splashexit.onesignal.MyApplication;

/**
 * Acts as its own click, seek-bar and play/pause listener, so one instance receives every UI
 * event; onClick tells the click sources apart by view id.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomVideoView.PlayPauseListener {

    /**
     * Set by the completion listener and cleared when playback is started from onClick; while it
     * is true, a queued progressUpdater run does nothing and does not repost itself, which ends
     * the tick loop.
     */
    private boolean isCompleted;
    /**
     * Each run copies the player position into currentPosition and into the seek bar, whose max is
     * the duration in milliseconds, refreshes both time labels and schedules itself 100 ms later.
     * The loop lasts until isCompleted is true or removeCallbacks cancels the pending post.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (!ShareActivity.this.isCompleted) {
                ShareActivity.this.currentPosition = ShareActivity.this.videoView.getCurrentPosition();
                // Counts ticks rather than reading the player, so after 30 runs it holds 3000
                // whatever seeks or delays happened.
                ShareActivity.this.elapsedTime = Long.valueOf(ShareActivity.this.elapsedTime.longValue() + 100);
                ShareActivity.this.currentTimeText.setText(MediaUtils.formatDuration(ShareActivity.this.videoView.getCurrentPosition()));
                ShareActivity.this.totalTimeText.setText(MediaUtils.formatDuration(ShareActivity.this.videoView.getDuration()));
                ShareActivity.this.seekBar.setProgress(ShareActivity.this.currentPosition);
                ShareActivity.this.handler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Probes the PackageManager: getPackageInfo throws NameNotFoundException for a package that is
     * not installed, and that is turned into false.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Created on the thread that constructs the activity, so progressUpdater runs on that thread's
     * looper and may touch views.
     */
    private Handler handler = new Handler();

    private InterstitialAd interstitialAd;
    private String outputPath;
    private ImageView playPauseButton;
    private ImageView moreButton,facebookButton,whatsappButton,instaButton;
    private TextView pathText;
    private SeekBar seekBar;
    private ImageView homeButton;
    private TextView currentTimeText,totalTimeText;
    private CustomVideoView videoView;
    /**
     * Boxed counter advanced only by progressUpdater; it starts at 0 and this class never resets
     * it.
     */
    private Long elapsedTime = Long.valueOf(0);
    /**
     * Playback position in milliseconds, written by each tick and by onStopTrackingTouch.
     */
    private int currentPosition;
    private File videoFile;

    /**
     * Order matters: the path must be loaded before bindViews shows it in pathText and before
     * setupVideo opens it, and the views must be bound before setupListeners registers on them.
     */
    private void setupViews() {
        loadOutputPath();
        homeButton = (ImageView) findViewById(R.id.home);

        AlbumActivity.selectedVideos = new ArrayList<>();
        bindViews();
        setupVideo();
        setupListeners();
    }
    /**
     * Treats progress as a percentage of whole seconds and returns milliseconds rounded down to a
     * full second. Progress 50 with duration 125500 ms gives 125500/1000 = 125 s, then 0.5 * 125 =
     * 62.5, truncated to 62 and returned as 62000. A duration under 1000 ms gives 0.
     */
    public int computeSeekPosition(int progress, int duration) {
        return ((int) (((double) progress) / 100.0d * (duration / 1000))) * 1000;
    }
    @Override
    public void onVideoPause() {
        // Stops the tick loop so the seek bar stays at the paused position.
        if (this.handler != null && this.progressUpdater != null) {
            this.handler.removeCallbacks(this.progressUpdater);
        }
        // Fades the play button in over 500 ms. fillAfter keeps it opaque once the animation ends,
        // and the listener makes it VISIBLE as the fade starts, undoing the INVISIBLE that onPlay
        // leaves.
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        this.playPauseButton.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Restarts the ticks and fades the play button out. It becomes INVISIBLE at the end, so it
     * keeps its layout space.
     */
    @Override
    public void onPlay() {
        startProgressUpdates();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        this.playPauseButton.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops ticks while the user drags, so progressUpdater does not pull the thumb back to the
        // player position.
        ShareActivity.this.handler.removeCallbacks(ShareActivity.this.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (ShareActivity.this.handler != null && progressUpdater != null) {
            ShareActivity.this.handler.removeCallbacks(ShareActivity.this.progressUpdater);
        }
        ShareActivity.this.currentPosition = ShareActivity.this.computeSeekPosition(seekBar.getProgress(), ShareActivity.this.videoView.getDuration());
        // onPrepared sets the seek bar max to the duration, so the progress is already a position
        // in milliseconds and goes to seekTo as is.
        ShareActivity.this.videoView.seekTo(seekBar.getProgress());
        // Ticks resume only if the player is still playing; while paused, the bar keeps the
        // position where it was dropped.
        if (ShareActivity.this.videoView.isPlaying()) {
            startProgressUpdates();
        }
    }

    /**
     * Reads the "output" extra; it is null when the launching intent did not supply one.
     */
    private void loadOutputPath() {
        this.outputPath = getIntent().getStringExtra("output");
    }

    /**
     * Binds the player views and the four share buttons; the share buttons get this as listener
     * here and again in setupListeners, where setOnClickListener just replaces it with the same
     * one.
     */
    private void bindViews() {
        this.videoView = (CustomVideoView) findViewById(R.id.videoView);
        this.currentTimeText = (TextView) findViewById(R.id.tvDuration1);
        this.totalTimeText = (TextView) findViewById(R.id.tvDuration);
        this.playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
        this.seekBar = (SeekBar) findViewById(R.id.sbVideo);
        this.pathText = (TextView) findViewById(R.id.ic_path);
        this.pathText.setText(this.outputPath);
        this.moreButton = (ImageView) findViewById(R.id.ivMore);
        this.moreButton.setOnClickListener(this);
        this.facebookButton = (ImageView) findViewById(R.id.ivFacebook);
        this.facebookButton.setOnClickListener(this);
        this.instaButton = (ImageView) findViewById(R.id.ivInsta);
        this.instaButton.setOnClickListener(this);
        this.whatsappButton = (ImageView) findViewById(R.id.ivWhatsapp);
        this.whatsappButton.setOnClickListener(this);
    }

    /**
     * Opens the file named by outputPath; new File throws NullPointerException if the extra was
     * missing.
     */
    private void setupVideo() {
        loadOutputPath();
        this.videoFile = new File(this.outputPath);
        this.videoView.setVideoPath(this.outputPath);
        // Returning true marks every playback error as handled, so MediaPlayer does not go on to
        // call the completion listener for it.
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return true;
            }
        });
    }

    private void setupListeners() {
        this.videoView.setOnPlayPauseListener(this);
        // Runs once the player is prepared: it moves to 100 ms, sizes the seek bar to the duration
        // in milliseconds and fills both time labels. An IllegalStateException from a player in
        // the wrong state is printed and ignored.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                try {
                    mp.seekTo(100);
                    ShareActivity.this.seekBar.setMax(mp.getDuration());
                    ShareActivity.this.computeSeekPosition(mp.getDuration(), mp.getDuration());
                    ShareActivity.this.currentTimeText.setText(MediaUtils.formatDuration(mp.getCurrentPosition()));
                    ShareActivity.this.totalTimeText.setText(MediaUtils.formatDuration(mp.getDuration()));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        // The wrapper view, the video surface and the play button all route to the same play/pause
        // toggle in onClick.
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        findViewById(R.id.ivFacebook).setOnClickListener(this);
        findViewById(R.id.ivWhatsapp).setOnClickListener(this);
        findViewById(R.id.ivInsta).setOnClickListener(this);
        findViewById(R.id.ivMore).setOnClickListener(this);
        this.videoView.setOnClickListener(this);
        this.playPauseButton.setOnClickListener(this);
        this.seekBar.setOnSeekBarChangeListener(this);
        // On completion the tick loop is stopped and kept off through isCompleted, the elapsed
        // label shows the full duration, and the play button fades back in as in onVideoPause.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                ShareActivity.this.isCompleted = true;
                ShareActivity.this.handler.removeCallbacks(ShareActivity.this.progressUpdater);
                ShareActivity.this.currentTimeText.setText(MediaUtils.formatDuration(mp.getDuration()));
                ShareActivity.this.totalTimeText.setText(MediaUtils.formatDuration(mp.getDuration()));
                if (ShareActivity.this.handler != null && ShareActivity.this.progressUpdater != null) {
                    ShareActivity.this.handler.removeCallbacks(ShareActivity.this.progressUpdater);
                }
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillAfter(true);
                ShareActivity.this.playPauseButton.startAnimation(alphaAnimation);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                        ShareActivity.this.playPauseButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        homeButton.setOnClickListener(this);
    }

    /**
     * The listener's onAdClosed() requests a new ad on this same instance, so it can be shown
     * again later.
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
                ShareActivity.this.loadAdRequest();
            }
        });
        return interstitialAd;
    }

    /**
     * Requires interstitialAd to be assigned already; onCreate creates it first, and onAdClosed
     * reloads through here.
     */
    private void loadAdRequest() {
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing when no instance exists or isLoaded() is false. Callers need not check first.
     */
    private void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    public void shareToApp(String packageName, String appName) {
        MediaUtils.allowFileUriExposure();
        Intent videoIntent = new Intent(Intent.ACTION_SEND);
        videoIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ShareActivity.this.videoFile));

        videoIntent.putExtra(Intent.EXTRA_TEXT, ShareActivity.this.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + ShareActivity.this.getPackageName());
        videoIntent.setType("video/mp4");
        if (isPackageInstalled(packageName, ShareActivity.this)) {
            videoIntent.setPackage(packageName);
            ShareActivity.this.startActivity(Intent.createChooser(videoIntent, "Share Video"));
        } else {
            Toast.makeText(ShareActivity.this.getApplicationContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removing the pending post first keeps at most one queued progressUpdater, so calls from both
     * onPlay and onStopTrackingTouch do not double the tick rate.
     */
    public void startProgressUpdates() {
        try {
            this.handler.removeCallbacks(this.progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.handler.postDelayed(this.progressUpdater, 100);
    }

    @Override
    public void onBackPressed() {

        // Does not call super; it starts SplashActivity2 with NEW_TASK and CLEAR_TASK, which clear
        // the task the new activity lands in, and then shows the interstitial if one has loaded.
        Intent intent = new Intent(ShareActivity.this,SplashActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        showInterstitialAd();
    }

    /**
     * Dispatches by view id: three ids share to fixed apps by package name, ivMore opens an
     * unrestricted chooser, home leaves the same way onBackPressed does, and the three playback
     * ids toggle play and pause.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivInsta:
                shareToApp("com.instagram.android","Instagram");

                break;
            case R.id.ivFacebook:
                shareToApp("com.facebook.katana","Facebook");
                break;
            case R.id.ivWhatsapp:
                shareToApp("com.whatsapp","Whatsapp");
                break;
            case R.id.ivMore:
                // Same intent as shareToApp but with no setPackage and no install check, so every
                // app that handles video/mp4 is offered.
                MediaUtils.allowFileUriExposure();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ShareActivity.this.videoFile));
                shareIntent.putExtra(Intent.EXTRA_TEXT, ShareActivity.this.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + ShareActivity.this.getPackageName());
                ShareActivity.this.startActivity(Intent.createChooser(shareIntent, "Share Video"));

                break;
            case R.id.home:

                Intent intent = new Intent(ShareActivity.this,SplashActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                showInterstitialAd();

                break;
            case R.id.list_item_video_clicker:
            case R.id.videoView:
            case R.id.ivPlayPause:
                // Toggles playback; starting also clears isCompleted so that ticks posted by
                // onPlay are not stopped by a completed flag left from the previous run.
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                    return;
                }
                this.videoView.start();
                this.isCompleted = false;
                return;
            default:
        }
    }

    /**
     * The ad object must exist before loadAdRequest uses it, and the layout must be set before
     * setupViews looks up views. The statics in MyApplication, MediaUtils and AlbumActivity are
     * reset to empty values here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        interstitialAd = createInterstitialAd();
        loadAdRequest();

        MyApplication.appConfig = null;
        MediaUtils.audioEnabled = false;
        AlbumActivity.selectedVideos = new ArrayList<>();
        setupViews();


    }

    /**
     * Releases the player and cancels any pending tick, so no progressUpdater run reaches a
     * stopped view after destruction.
     */
    protected void onDestroy() {
        this.videoView.stopPlayback();
        this.handler.removeCallbacks(this.progressUpdater);
        super.onDestroy();
    }

    /**
     * Playback pauses when the activity leaves the foreground; onResume does not restart it, so
     * the user resumes it with a tap.
     */
    protected void onPause() {
        super.onPause();
        this.videoView.pause();
    }

    protected void onResume() {
        super.onResume();
    }
}
