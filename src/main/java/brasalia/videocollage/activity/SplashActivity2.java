/*
 * Home screen that offers a gallery entry and a creations entry and carries three ads. onCreate
 * goes fullscreen and starts loading three ads: a com.facebook.ads interstitial, a native content
 * ad for the fl_adplaceholder frame and a gms interstitial. It then requests permissions through
 * PermissionManager when they are reported missing and wires the two buttons. The gallery button
 * resets state shared with the editing screens, opens AlbumActivity and shows the com.facebook.ads
 * interstitial if it has loaded; the creations button opens MycreationActivity and shows the gms
 * interstitial. Static helpers turn a content or document Uri into a file path through
 * DocumentsContract authorities and the MediaStore DATA column, which the result handling and
 * getImageRotation rely on.
 */
package brasalia.videocollage.activity;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import brasalia.videocollage.R;
import brasalia.videocollage.util.MediaUtils;
import brasalia.videocollage.util.PermissionManager;
import brasalia.videocollage.splashexit.onesignal.MyApplication;

public class SplashActivity2 extends AppCompatActivity {

    private InterstitialAd adMobInterstitial;
    private ImageView creationButton;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private ImageView galleryButton;

    private PermissionManager permissionManager;


    /**
     * Resolves a Uri to a file path, or returns null. Before KitKat the Uri path is returned as
     * is. Document Uris are split by authority, plain content Uris are looked up through
     * getDataColumn and file Uris give their path. Any other scheme or an unrecognized document
     * authority ends in null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (!isKitKat) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // A document id such as primary:DCIM/a.jpg splits into the volume and the relative
                // path, giving the external storage directory plus /DCIM/a.jpg; a non-primary
                // volume yields null, and an id without a colon makes split[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                return !"primary".equalsIgnoreCase(type) ? null : Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a long. A non-numeric id, such as one with
                // a text prefix, cannot be mapped and gives null.
                try {
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri))), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                if (isMediaDocument(uri)) {
                    // For an id like image:42 the type picks the MediaStore table and 42 becomes
                    // the _id selection argument; types other than image, video and audio give
                    // null.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * Queries only the DATA column and returns its value from the first row, or null when the
     * query gives no cursor or no rows. The finally block closes the cursor on every path,
     * including the early return. getColumnIndexOrThrow throws IllegalArgumentException if the
     * provider lacks the column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            if (cursor != null) {
                cursor.close();
                return null;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void handleSelection(String str) {

    }

    /**
     * Compares the authority exactly; a Uri with a null authority gives false, as do the two
     * checks below.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Resolves the path and the EXIF rotation, then starts this same activity for request 300 with
     * them as the "path" and "orientation" extras.
     */
    private void handleSelectedImage(Uri uri) {
        String path = getPathFromUri(getApplicationContext(), uri);
        int imageRotation = getImageRotation(getApplicationContext(), uri, path);
        Intent intent = new Intent(getApplicationContext(), SplashActivity2.class);
        intent.putExtra("path", path);
        intent.putExtra("orientation", imageRotation);
        startActivityForResult(intent, 300);
    }

    /**
     * Looks up both buttons after setContentView. Each click starts its screen first and only then
     * tries to show an interstitial, which does nothing if none has loaded.
     */
    private void setupClickListeners() {
        this.galleryButton = (ImageView) findViewById(R.id.iv_glry);
        this.galleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clears the app config, the selected video list and the audio flag before
                // AlbumActivity starts, the same reset ShareActivity performs.
                MyApplication.appConfig = null;
                AlbumActivity.selectedVideos = new ArrayList<>();
                MediaUtils.audioEnabled = false;
                Intent intent = new Intent(SplashActivity2.this, AlbumActivity.class);
                SplashActivity2.this.startActivity(intent);

                SplashActivity2.this.showFacebookAd();
            }
        });
        this.creationButton = (ImageView) findViewById(R.id.iv_mycreation);
        this.creationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SplashActivity2.this.startActivity(new Intent(SplashActivity2.this, MycreationActivity.class));

                SplashActivity2.this.showAdMobAd();
            }
        });
    }

    private void handleNoSelection() {
        handleSelection(null);
    }

    /**
     * Requests a native ad with the native advanced unit id. Only content ads are handled,
     * VideoOptions asks for video to start unmuted, and a load failure is only logged with its
     * error code.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_advance));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                // Inflates ad_content, registers each asset view with the NativeContentAdView and
                // fills the text views from the ad; the casts rely on the layout using TextViews
                // and ImageViews for these ids.
                FrameLayout frameLayout = (FrameLayout) SplashActivity2.this.findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) SplashActivity2.this.getLayoutInflater().inflate(R.layout.ad_content, null);
                adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                adView.setImageView(adView.findViewById(R.id.contentad_image));
                adView.setBodyView(adView.findViewById(R.id.contentad_body));
                adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
                adView.setLogoView(adView.findViewById(R.id.contentad_logo));
                adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));
                ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(contentAd.getBody());
                ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
                ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());
                List<NativeAd.Image> images = contentAd.getImages();
                // Only the first image is shown; when there is none, the image view keeps what the
                // layout gives it.
                if (images.size() > 0) {
                    ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }
                NativeAd.Image logo = contentAd.getLogo();
                // A missing logo is hidden with INVISIBLE, which keeps its space in the layout.
                if (logo == null) {
                    adView.getLogoView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                    adView.getLogoView().setVisibility(View.VISIBLE);
                }
                // setNativeAd links the ad to the view after its assets are set, and clearing the
                // frame first keeps a single ad in the placeholder if this callback runs again.
                adView.setNativeAd(contentAd);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("h", "Failed to load native ad:: " + errorCode);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates the com.facebook.ads interstitial with the fb_inter placement and starts loading it.
     * Only dismissal has behavior and onError is empty, so a failed load is not retried.
     */
    private void loadFacebookAd() {
        this.fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_inter));
        this.fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Repeats the loadAd() call made at the end of loadFacebookAd.
                SplashActivity2.this.fbInterstitialAd.loadAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }
        });
        this.fbInterstitialAd.loadAd();
    }

    /**
     * Shows through show() only when isAdLoaded() returns true; otherwise nothing happens.
     */
    private void showFacebookAd() {
        if (this.fbInterstitialAd != null && this.fbInterstitialAd.isAdLoaded()) {
            this.fbInterstitialAd.show();
        }
    }

    /**
     * Builds the gms interstitial for the admob_inter unit; the caller must assign it to
     * adMobInterstitial before requestAdMobAd runs, since that method reads the field.
     */
    private InterstitialAd createAdMobAd() {
        InterstitialAd adMobAd = new InterstitialAd(this);
        adMobAd.setAdUnitId(getString(R.string.admob_inter));
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Reuses the same AdMob instance by requesting another ad from onAdClosed().
                SplashActivity2.this.requestAdMobAd();
            }
        });
        return adMobAd;
    }

    private void requestAdMobAd() {
        this.adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows only an ad that has finished loading; a null field or an unfinished load makes this a
     * no-op.
     */
    private void showAdMobAd() {
        if (this.adMobInterstitial != null && this.adMobInterstitial.isLoaded()) {
            this.adMobInterstitial.show();
        }
    }

    /**
     * Returns the rotation in degrees from the file's EXIF orientation tag: ORIENTATION_ROTATE_90
     * gives 90, ORIENTATION_ROTATE_180 gives 180 and ORIENTATION_ROTATE_270 gives 270. Any
     * exception, such as a null path making new File throw NullPointerException or an unreadable
     * file, is printed and 0 is returned.
     */
    public int getImageRotation(Context context, Uri uri, String path) {
        int rotate = 0;
        try {
            // Notifies observers registered on the Uri that its content changed before the EXIF
            // data is read.
            context.getContentResolver().notifyChange(uri, null);
            int orientation = new ExifInterface(new File(path).getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Any value not matched below, including ORIENTATION_NORMAL for a missing tag, stays 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
            return rotate;
        } catch (Exception e) {
            e.printStackTrace();
            return rotate;
        }
    }

    /**
     * Only RESULT_OK is handled. A Uri is taken only for request 2; every other request code
     * goes to handleNoSelection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri selectedImage = null;
            if (requestCode == 2 && data != null) {
                selectedImage = data.getData();
                if (selectedImage == null) {
                    handleNoSelection();
                }
            }
            if (selectedImage != null) {
                handleSelectedImage(selectedImage);
            } else {
                handleNoSelection();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The window flags are set before the layout. All three ads start loading before a button can
     * be tapped, and adMobInterstitial is assigned before requestAdMobAd reads it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which makes the window's features fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREEN hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash2);
        loadFacebookAd();
        loadNativeAd();
        this.adMobInterstitial = createAdMobAd();
        requestAdMobAd();
        this.permissionManager = new PermissionManager(this);
        // Permissions are requested only when PermissionManager reports them missing;
        // setupClickListeners runs either way, without waiting for the user's answer.
        if (this.permissionManager.needsPermissions()) {
            this.permissionManager.requestAndMarkChecked();
        }
        setupClickListeners();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks through PermissionManager instead of reading grantResults, and only logs on
        // success; a denial has no effect here.
        if (!this.permissionManager.needsPermissions()) {
            Log.i("hr", "onRequestPermissionsResult: success");
        }
    }
}
