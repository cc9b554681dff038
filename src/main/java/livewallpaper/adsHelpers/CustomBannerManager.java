package livewallpaper.adsHelpers;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Manager to load adaptive banner ads.
 */
@SuppressWarnings({"unused"})
public class CustomBannerManager {


    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size expects the width in dp, so pixels are divided by density; 1080 px at
        // density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);


        // Get adaptive ad size and return for setting on the ad view.

        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    // The banner is loaded before it is attached to the layout; each call adds another AdView, so
    // repeated calls stack banners.
    public static void loadBanner(Activity activity, String bannerId, RelativeLayout bannerLayout) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(bannerId);
        adView.setAdSize(getAdSize(activity));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        bannerLayout.addView(adView);
    }
}
