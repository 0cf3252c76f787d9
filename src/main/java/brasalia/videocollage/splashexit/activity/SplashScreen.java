/*
 * Splash screen that tries to show an interstitial ad before handing over to SplashActivity.
 * shouldShowAd works as a one-time flag: it is set once the ad is requested and cleared by
 * whichever path starts SplashActivity first. That stops the 15-second timeout, the 3-second delay
 * after a failure and the ad-loaded path from each starting it. When the ad loads, SplashActivity
 * starts underneath, the ad is shown on top, and this screen finishes when the ad is closed.
 */
package brasalia.videocollage.splashexit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import brasalia.videocollage.R;

public class SplashScreen extends AppCompatActivity {

    InterstitialAd interstitialAd;
    /**
     * True only while the ad request is pending and no path has yet moved on to SplashActivity.
     */
    boolean shouldShowAd =false;

    private void initUi(){
        setContentView(R.layout.activity_splash_screen);

        // Move on if no ad was shown in time
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 15000 ms, moves on only if the ad has neither shown nor
                // failed-and-proceeded by then; otherwise the flag is already false and this does
                // nothing.
                if(shouldShowAd) {
                    openSplashAndFinish();
                }
            }
        },15000);

        loadAd();

    }

    private void loadAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
        interstitialAd.loadAd(new AdRequest.Builder().build());


        // Marks the request as pending, so both timers and onAdLoaded treat it as not yet handled.
        shouldShowAd = true;

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Waits 3000 ms after a failure before moving on. For example, a failure at 2 s
                // moves on at 5 s, and the 15 s timer then finds the flag false.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(shouldShowAd) {
                            openSplashAndFinish();
                        }
                    }
                },3000);
            }

            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded() && shouldShowAd) {
                    // Starts SplashActivity without finishing this screen, so the ad is shown over
                    // it; this screen finishes later in onAdClosed.
                    openSplashActivity();
                    shouldShowAd = false;
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {

                // Closing the ad ends the splash screen and leaves the SplashActivity that was
                // already started in front.
                finish();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }


    private void openSplashActivity(){
        shouldShowAd = false;
        Intent intent = new Intent(this,SplashActivity.class);
        this.startActivity(intent);
    }

    private void openSplashAndFinish(){
        // Like openSplashActivity but finishes at once, for the paths where no ad will be shown.
        shouldShowAd = false;
        Intent intent = new Intent(this,SplashActivity.class);
        this.startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initUi();

    }




}
