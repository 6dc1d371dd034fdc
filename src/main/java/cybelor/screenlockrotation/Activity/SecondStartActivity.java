/*
 * Shows a full-screen start page whose button opens StartActivity, and shows interstitial ads
 * around that step. On creation it builds and loads an AdMob interstitial. If the static flag
 * MainActivity.fb_main_show is set, it also loads a Facebook interstitial that shows itself as
 * soon as it loads and clears that flag when dismissed. A tap on the button starts StartActivity
 * and then shows the AdMob ad if it has finished loading. Closing the AdMob ad starts another load
 * so a later tap can show one. onDestroy releases the Facebook ad.
 */
package cybelor.screenlockrotation.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import cybelor.screenlockrotation.R;

public class SecondStartActivity extends AppCompatActivity {
    ImageView bt_start;
    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_start);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The field must be assigned before loadAdmobAd runs, because loadAdmobAd dereferences it
        // without a null check.
        mInterstitialAdMob = createAdmobFullAd();

        loadAdmobAd();

        // The flag is static and read again on every creation, so a Facebook ad is requested only
        // while it stays true; the dismiss callback below sets it to false.
        if (MainActivity.fb_main_show) {
            //FB ads
            interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial1));
            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("TAG", "Interstitial ad dismissed.");
                    // Clearing the shared flag stops later creations of this screen from loading
                    // another Facebook ad until the flag is set true again.
                    MainActivity.fb_main_show = false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    // Ad error callback
                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                // The ad is shown the moment it loads, with no user action, so it can appear at
                // any point while this screen is up.
                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad

                    interstitialAdFB.show();

                }

                @Override
                public void onAdClicked(Ad ad) {

                    Log.d("TAG", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("TAG", "Interstitial ad impression logged!");
                }
            });

            // The load starts only after the listener is attached, so onAdLoaded and onError reach
            // that listener.
            interstitialAdFB.loadAd();
        }

        bt_start = findViewById(R.id.bt_start);
        bt_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show admob ads
                startActivity(new Intent(SecondStartActivity.this, StartActivity.class));
                // If the AdMob ad has not finished loading, nothing is shown and the tap only
                // opens StartActivity; there is no waiting or retry here.
                showAdmobInterstitial();
            }
        });

    }

    /**
     * Returns an ad that is configured but not yet loaded; the caller must call loadAdmobAd before
     * showAdmobInterstitial can find it loaded.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {

        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(SecondStartActivity.this);

        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }


            // Reloading on close keeps an ad ready for the next button tap, since a shown
            // interstitial is not shown again.
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.

                loadAdmobAd();

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }
        });

        return mInterstitialAd;

    }

    /**
     * Each call builds a new default AdRequest; the result arrives later through the listener set
     * in createAdmobFullAd.
     */
    private void loadAdmobAd() {

        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {

        // isLoaded stays false until the request from loadAdmobAd completes, so an early tap shows
        // nothing.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }

    }

    @Override
    protected void onDestroy() {
        // interstitialAdFB is assigned only when the flag was set in onCreate, so it can be null
        // here.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        super.onDestroy();
    }
}
