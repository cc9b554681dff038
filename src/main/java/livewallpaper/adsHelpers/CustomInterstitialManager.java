/*
 * Keeps one shared interstitial ad cached between screens. initById records the ad unit id and
 * starts a load only when nothing is cached and no load is running. showInterstitialAd shows the
 * cached ad with a callback that clears the cache and requests the next ad. If no ad is ready, it
 * starts a load and returns false. initById has to run before the first show, because reloads
 * reuse the id it stored.
 */
package livewallpaper.adsHelpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Manager to load and show interstitial ads.
 */
@SuppressWarnings({"unused"})
public class CustomInterstitialManager {

    // Created lazily by getInstance and then shared by every caller.
    private static CustomInterstitialManager INSTANCE;
    private final String TAG = "InterstitialManager";
    private InterstitialAd mInterstitialAd;
    // Set before the request and cleared in both load callbacks, so initById calls made while a
    // request is pending do not start a second request.
    private boolean isLoading = false;
    private InterstitialListener listener;
    private String interstitialId = "";

    private CustomInterstitialManager() {
    }

    // Thread safe singleton
    public static synchronized CustomInterstitialManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CustomInterstitialManager();
        }
        return INSTANCE;
    }

    // Initialize the interstitial loading requirements.
    public void initById(Context context, String interstitialId) {
        // The id is overwritten even when no load starts, so later reloads use the most recent id.
        this.interstitialId = interstitialId;
        // Load only when no ad is cached and no load is in progress.
        if (mInterstitialAd == null && !isLoading) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, interstitialId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            isLoading = false;
                            mInterstitialAd = interstitialAd;
                            Log.i(TAG, "onAdLoaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i(TAG, loadAdError.getMessage());
                            isLoading = false;
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    // Returns true only when a cached ad was shown. The listener used inside the callbacks is this
    // parameter, which shadows the field of the same name.
    public boolean showInterstitialAd(final Activity activity, InterstitialListener listener) {
        if (mInterstitialAd != null) {
            //callback listener will be handled in this method
            mInterstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d("TAG", "The ad was dismissed.");
                            if (listener != null)
                                listener.interstitialDismissed();

                            // get the state when interstitial ads was dismissed then start loading again.
                            initById(activity, interstitialId);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d("TAG", "The ad failed to show. Error: " + adError.getMessage());
                            if (listener != null)
                                listener.interstitialFailed();

                            // The broken ad is dropped and the next one loaded.
                            mInterstitialAd = null;
                            initById(activity, interstitialId);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            Log.d("TAG", "The ad was shown.");
                            // Clearing the cache here lets the initById call on dismissal start a
                            // fresh load, because initById loads only when nothing is cached.
                            mInterstitialAd = null;
                        }
                    });
            // The callback is installed before show, so every event of this showing reaches it.
            mInterstitialAd.show(activity);
            return true;
        } else initById(activity, interstitialId);
        return false;
    }

    // Lets callers continue their flow once the ad closes or fails to show.
    public interface InterstitialListener {
        void interstitialDismissed();
        void interstitialFailed();
    }

}
