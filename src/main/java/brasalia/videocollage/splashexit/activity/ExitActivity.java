/*
 * Exit screen with a grid of promoted apps, a confirmation panel that back reveals, a one-time
 * rating prompt and an interstitial ad. The app list comes from AppNetworkLoader through
 * onSplashExit, or from the cached "exit_json" preference when offline, and network results are
 * kept in AppConfig.exitApps. The thank-you dialog on Yes draws up to four random apps from that
 * same shared list. The interstitial is created and requested in onCreate, requested again after
 * each close, and shown on Yes only if it has loaded. As on the category screen, a connectivity
 * receiver is registered in onResume and released in onPause.
 */
package brasalia.videocollage.splashexit.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.adapter.AppListAdapter;
import brasalia.videocollage.splashexit.adapter.SplashAdapter;
import brasalia.videocollage.splashexit.util.AppConfig;
import brasalia.videocollage.splashexit.util.ReloadReceiver;
import brasalia.videocollage.splashexit.network.AppNetworkLoader;
import brasalia.videocollage.splashexit.model.AppInfo;
import brasalia.videocollage.splashexit.smilerating.SmileRating;

public class ExitActivity extends AppCompatActivity implements AppNetworkLoader.SplashExitCallback {
    /**
     * Stays null until loadInterstitial runs; loadAdRequest and showAdIfReady both check for null
     * before using it.
     */
    private InterstitialAd interstitialAd;

    /**
     * Confirmation panel that moves between GONE and VISIBLE: back shows it and No hides it.
     */
    RelativeLayout exitDialog;
    TextView yesButton, noButton, homeButton;
    RecyclerView adRecyclerView;
    LinearLayout privacyPolicyLayout;
    BroadcastReceiver connectivityReceiver;

    /**
     * Static list that is cleared and refilled each time the thank-you dialog is built; its
     * adapter reads from this list.
     */
    public static ArrayList<AppInfo> thankYouItems = new ArrayList<>();

    AppNetworkLoader exitLoader;


    private void showRateDialog(Context context){
        // Set before the dialog appears, so the check in onCreate skips scheduling another prompt
        // for as long as this static flag keeps its value.
        AppConfig.rateDialogShown = true;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_dailog);
        // Back cannot close the dialog; only the close icon or the rate button dismisses it.
        dialog.setCancelable(false);
        ImageView closeRates = dialog.findViewById(R.id.ivCloseRate);
        TextView rateButton = dialog.findViewById(R.id.tv_rateNow);

        final SmileRating smileRating = dialog.findViewById(R.id.ratingView);
        smileRating.setOnSmileySelectionListener(new SmileRating.SmileySelectionListener() {
            @Override
            public void onSmileySelected(int smiley, boolean reselected) {
                String rating;
                // Maps smiley indexes 0 to 4 to labels, with -1 meaning none; for example, 3 logs
                // "Good". Any other value returns without logging.
                switch (smiley) {
                    case 0:
                        rating = "Terrible";
                        break;
                    case 1:
                        rating = "Bad";
                        break;
                    case 2:
                        rating = "Okay";
                        break;
                    case 3:
                        rating = "Good";
                        break;
                    case 4:
                        rating = "Great";
                        break;
                    case -1:
                        rating = "None";
                        break;
                    default:
                        return;
                }
                Log.i(" ", rating);
            }
        });

        smileRating.setOnRatingSelectedListener(new SmileRating.RatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                Log.i("", "Rated as: " + level + " - " + reselected);
            }
        });


        rateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // -1 means no smiley has been selected
                if (smileRating.getSelectedSmile() == -1){
                    Toast.makeText(ExitActivity.this,"Please Select Rating.",Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());


                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        // Saved only if startActivity returned without throwing, so a failed
                        // launch lets the prompt appear again on a later visit.
                        AppConfig.putBooleanPref(ExitActivity.this, "isRate", true);
                    } catch (Exception e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    } finally {
                        // Runs on both success and failure, so the dialog always closes after a
                        // rating has been selected.
                        dialog.dismiss();
                    }
                }

            }
        });
        closeRates.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showExitItems(ArrayList<AppInfo> items){
        // Builds a new adapter on each call, replacing whatever the grid showed before.
        SplashAdapter adapter = new SplashAdapter(this,items);
        adRecyclerView.setAdapter(adapter);
    }

    @SuppressLint("WrongConstant")
    private void showThankYouDialog(final Context context) {
        final Dialog thankYouDialog = new Dialog(context, android.R.style.Theme_Translucent);
        thankYouDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        thankYouDialog.setContentView(R.layout.dialog_thankyou);
        thankYouDialog.setCancelable(false);

        ImageView done = thankYouDialog.findViewById(R.id.iv_finaldone);

        RecyclerView recyclerView = thankYouDialog.findViewById(R.id.thankyou_recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutFrozen(true);
        // Four columns, the same layout as the main exit grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        thankYouItems.clear();
        // Shuffles the shared AppConfig.exitApps list in place, not a copy, so taking the first
        // four afterwards gives a random pick.
        Collections.shuffle(AppConfig.exitApps);

        // Show at most four randomly picked apps
        if(AppConfig.exitApps.size() >0){
            // Walks the whole list but adds only indexes 0 to 3. For example, 10 apps give 4
            // items, 2 apps give 2, and an empty list leaves the dialog's grid empty.
            for (int i=0;i<AppConfig.exitApps.size();i++){
                if(i<4){
                    thankYouItems.add(AppConfig.exitApps.get(i));
                }
            }

            Log.e("SIZE", ""+thankYouItems.size());
        }

        AppListAdapter adapter = new AppListAdapter(context, thankYouItems);
        recyclerView.setAdapter(adapter);


        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the user to the home screen, finishes this activity and then ends the
                // whole process with System.exit(0).
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                System.exit(0);
                thankYouDialog.dismiss();

            }
        });
        thankYouDialog.show();
    }

    private void loadExitData(boolean isExitScreen) {
        // Passing true marks this as the exit-list request, and the loader hands that same flag
        // back to onSplashExit.
        exitLoader.loadSplashExit(this,AppConfig.exitLinkPath,isExitScreen);
    }

    /**
     * Only creates and configures the ad. Nothing is requested until loadAdRequest runs.
     */
    private void loadInterstitial(Context context) {
        this.interstitialAd = new InterstitialAd(context);
        // The ad unit id comes from the admob_inter string resource, the same one SplashScreen
        // uses.
        this.interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests a new ad as soon as one is closed, so a later Yes tap can show another;
                // the other callbacks only call super.
                ExitActivity.this.loadAdRequest();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }


    private void loadExitJson() {
        // Reads the same cache format as the category screen, a "data" array. It only redraws the
        // grid and leaves AppConfig.exitApps as it was, so the thank-you dialog still uses the
        // last network result.
        String data = AppConfig.getStringPref(this, "exit_json");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jArray = jsonObject.getJSONArray("data");
                if (jArray.length() != 0) {
                    ArrayList<AppInfo> items = exitLoader.parseAppList(jArray);
                    showExitItems(items);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void loadAdRequest() {
        if (this.interstitialAd != null) {
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void showAdIfReady() {
        // Showing only after isLoaded() means a tap before the ad is ready just skips the ad and
        // goes on to the thank-you dialog.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }
    }

    @Override
    public void onSplashExit(ArrayList<AppInfo> items,boolean isExitScreen) {
        // Only exit-list results replace the shared list and redraw the grid. Other results are
        // ignored here.
        if(isExitScreen){
            // A null result becomes an empty list, so the size() checks in refresh and
            // showThankYouDialog never see null.
            AppConfig.exitApps = items == null ? new ArrayList<AppInfo>() : items;
            showExitItems(AppConfig.exitApps);
        }
    }

    public void refresh() {
        // When online, the list in memory is shown and a fresh exit list is requested. When
        // offline, the cached JSON is shown instead.
        if (AppConfig.isNetworkAvailable(ExitActivity.this)) {
            if (AppConfig.exitApps.size() > 0) {
                showExitItems(AppConfig.exitApps);
            }
            loadExitData(true);
        } else {
            loadExitJson();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly: it only reveals the panel when hidden and does
        // nothing while the panel is visible.
        if(exitDialog.getVisibility() == View.GONE){
            exitDialog.setVisibility(View.VISIBLE);
            exitDialog.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_bottom_slide));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);

        exitLoader = new AppNetworkLoader();

        loadInterstitial(ExitActivity.this);
        // Requests the first ad right after it is created, so it can be ready before the user taps
        // Yes.
        loadAdRequest();


        adRecyclerView = (RecyclerView) findViewById(R.id.ad_inter_recycle_view);
        adRecyclerView.setHasFixedSize(true);
        adRecyclerView.setLayoutFrozen(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this,4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        adRecyclerView.setLayoutManager(layoutManager);

        privacyPolicyLayout = (LinearLayout)findViewById(R.id.ll_privacypolicy);

        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(String.valueOf(AppConfig.privacyLink))));
            }
        });


        noButton = (TextView) findViewById(R.id.btnNo);
        yesButton = (TextView) findViewById(R.id.btnYes);
        homeButton = (TextView) findViewById(R.id.btnHome);

        exitDialog = (RelativeLayout) findViewById(R.id.exit_dialog);
        exitDialog.setSelected(true);


        homeButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                // Finishes this screen and starts the app's launcher activity again with
                // CLEAR_TOP, returning the user to the app instead of exiting.
                ExitActivity.this.finish();
                Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getApplicationContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The ad is shown first, then the thank-you dialog is built, so the dialog is
                // waiting behind the ad when the ad closes.
                ExitActivity.this.showAdIfReady();
                ExitActivity.this.showThankYouDialog(ExitActivity.this);
            }
        });


        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hides the panel only when it is visible, using the slide-down animation that
                // matches the slide-up on back.
                if (exitDialog.getVisibility() == View.VISIBLE) {
                    exitDialog.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_bottom_slide_down));
                    exitDialog.setVisibility(View.GONE);
                }
            }
        });

        // Ask for a rating once per session unless the user already rated
        if (!AppConfig.rateDialogShown && !AppConfig.getBooleanPref(ExitActivity.this, "isRate")) {
            // Runs 1500 ms after creation on the main thread's looper, unless this screen has
            // been left or replaced by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!ExitActivity.this.isFinishing() && !ExitActivity.this.isDestroyed()) {
                        ExitActivity.this.showRateDialog(ExitActivity.this);
                    }
                }
            }, 1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the receiver registered in the matching onResume; a new one is created on every
        // resume.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        connectivityReceiver = new ReloadReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }


}
