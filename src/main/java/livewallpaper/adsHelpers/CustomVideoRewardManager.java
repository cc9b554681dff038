/*
 * Keeps one shared rewarded ad cached and sends its events to a single stored listener.
 * loadVideoReward stores the unit id and listener, then requests an ad only when none is cached.
 * When the ad loads, it attaches a full-screen callback that clears the cache and requests the
 * next ad after a dismissal or a failed show. showVideoReward plays the cached ad and passes the
 * earned reward to whichever listener is stored at that moment. If no ad is cached, it starts a
 * load and returns false.
 */
package livewallpaper.adsHelpers;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Manager to load and show rewarded video ads.
 */
@SuppressWarnings({"unused"})
public class CustomVideoRewardManager {

    // Created lazily by getInstance and then shared by every caller.
    private static CustomVideoRewardManager INSTANCE;
    private final String TAG = "VideoRewardManager";
    private RewardedAd mRewardedAd;
    // Replaced on every loadVideoReward call, so events go to the most recent caller.
    private RewardedVideoListener listener;
    private String videoRewardId = "";

    private CustomVideoRewardManager() {
    }

    // Thread safe singleton
    public static synchronized CustomVideoRewardManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CustomVideoRewardManager();
        }
        return INSTANCE;
    }


    public void loadVideoReward(final Activity activity, String videoRewardId, RewardedVideoListener listener) {
        // Stored even when an ad is already cached, so a screen calling this takes over the
        // listener without sending another request.
        this.videoRewardId = videoRewardId;
        this.listener = listener;
        // Load only when no ad is cached.
        if (mRewardedAd == null) {

            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(activity, videoRewardId,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                            Log.d(TAG, "onAdFailedToLoad");
                            // Attached as soon as the ad loads, so it is in place before any show.
                            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(TAG, "Ad was shown.");
                                    // Cleared on show, so isVideoAvailable turns false and the
                                    // same ad cannot be shown twice; the next request is made on
                                    // dismissal or on a later show attempt.
                                    mRewardedAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.d(TAG, "Ad failed to show. Error: " + adError.getMessage());
                                    // The broken ad is dropped and the next one loaded.
                                    mRewardedAd = null;
                                    // Reads the field rather than a captured value, so the
                                    // listener registered last is notified.
                                    if(CustomVideoRewardManager.this.listener != null)
                                        CustomVideoRewardManager.this.listener.onVideoAdFailedToShowFullScreenContent();
                                    loadVideoReward(activity, videoRewardId, CustomVideoRewardManager.this.listener);
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed; start loading the next one.
                                    Log.d(TAG, "Ad was dismissed.");
                                    if(CustomVideoRewardManager.this.listener != null)
                                        CustomVideoRewardManager.this.listener.onVideoAdDismissedFullScreenContent();
                                    // Reloads with the activity captured on the first load and the
                                    // latest listener, so the next reward reaches the open screen.
                                    loadVideoReward(activity, videoRewardId, CustomVideoRewardManager.this.listener);
                                }
                            });
                        }
                    });
        }
    }

    // Returns true only when a cached ad is shown; otherwise it starts a load with the stored id
    // and listener and returns false.
    public boolean showVideoReward(final Activity activity) {
        if (mRewardedAd != null) {
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // The field is read when the reward arrives, so a listener swapped in after
                    // the show started still gets the reward.
                    if (listener != null) {
                        listener.onUserEarnedReward();
                    }
                }
            });
            return true;
        }
        loadVideoReward(activity, videoRewardId, listener);
        return false;
    }

    // False while a load is pending, after a failed load, and from the moment an ad starts showing
    // until the next load completes.
    public boolean isVideoAvailable() {
        return mRewardedAd != null;
    }

    // onUserEarnedReward is called from showVideoReward, and the other two from the full-screen
    // callback attached at load time.
    public interface RewardedVideoListener{
        void onUserEarnedReward();
        void onVideoAdFailedToShowFullScreenContent();
        void onVideoAdDismissedFullScreenContent();
    }
}
