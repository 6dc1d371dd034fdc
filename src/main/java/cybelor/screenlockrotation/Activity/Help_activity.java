/*
 * Shows the help layout and, while the static StartActivity.fb_main_show1 flag is set, loads a
 * com.facebook.ads interstitial ad. The listener shows the ad as soon as it loads, so it appears
 * over the help screen without further action. Dismissing the ad clears the shared flag, which
 * stops any later help visit in the same process from loading another one. A failed load only logs
 * and leaves the flag set, so the next visit tries again. onDestroy releases the ad object
 * whenever one was created.
 */
package cybelor.screenlockrotation.Activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import cybelor.screenlockrotation.R;

public class Help_activity extends AppCompatActivity {
    private InterstitialAd interstitialAdFB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        if (StartActivity.fb_main_show1) {
            // The placement id comes from string resources; the ad object lives only as long as
            // this activity.
            interstitialAdFB = new InterstitialAd(Help_activity.this,getResources().getString(R.string.fb_interstitial2));
            // Set listeners for the Interstitial Ad
            interstitialAdFB.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Log.e("TAG", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("TAG", "Interstitial ad dismissed.");
                    // Clearing this flag only after dismissal means an ad that was loaded but
                    // never shown still counts as unshown.
                    StartActivity.fb_main_show1=false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                    // Shows the ad right away, since the ad loads asynchronously and becomes ready
                    // only here.
                    interstitialAdFB.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("TAG", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("TAG", "Interstitial ad impression logged!");
                }
            });
            interstitialAdFB.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        // The field stays null when the flag was false at creation, so the check avoids destroying
        // an ad that was never made.
        if (interstitialAdFB != null) interstitialAdFB.destroy();
        super.onDestroy();
    }
}
