/*
 * Loads native ads and binds a loaded ad into an ad view supplied by the caller. loadNativeAd
 * hands each loaded ad to the listener. The caller then passes that ad and its layout views to
 * prepareNativeAdView. It sets the texts and builds an "AD" badge, registers the headline,
 * call-to-action, icon and a new MediaView with the ad view, and attaches the ad last. dipToPixels
 * converts the badge padding from dp.
 */
package livewallpaper.adsHelpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class CustomNativeAdHelper {

    NativeAdListener listener;

    /**
     * Each call builds a new AdLoader and sends one request; the listener may be null, in which
     * case a loaded ad is dropped.
     */
    public static void loadNativeAd(
            final Activity mActivity,
            final String nativeAdId,
            final NativeAdListener listener) {

        AdLoader adLoader = new AdLoader.Builder(mActivity, nativeAdId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (listener != null)
                            listener.onNativeAdLoaded(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Load failures are ignored.
                    }
                })
                .build();

        AdRequest adRequest = new AdRequest.Builder().build();

        adLoader.loadAd(adRequest);
    }

    /**
     * nativeAd, adCallToAction, badge and activity are used before any null check, so they must be
     * non-null; the headline, icon and media container are optional.
     */
    public static void prepareNativeAdView(
            NativeAd nativeAd,
            NativeAdView adView,
            ImageView adIcon,
            RelativeLayout mediaView,
            TextView adHeadline,
            TextView adCallToAction,
            RelativeLayout badge,
            Activity activity) {

        if(adHeadline != null)
            adHeadline.setText(nativeAd.getHeadline());
        adCallToAction.setText(nativeAd.getCallToAction());

        // Set badge layout dynamically.
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText("AD");
        // 5 dp of padding on every side, e.g. 15 px at density 3.
        int padding = dipToPixels(activity, 5f);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(null, Typeface.BOLD);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // All eight radii are zero, so the badge has square corners.
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        // Translucent black in ARGB form, behind the white label text.
        shape.setColor(Color.parseColor("#77000000"));
        badge.setBackground(shape);
        textView.setTextColor(Color.WHITE);
        // Old children are removed first, so binding the same layout again does not stack badges.
        badge.removeAllViews();
        badge.addView(textView);

        // The asset views are registered and the ad attached only while the activity is not
        // finishing.
        if (!activity.isFinishing()) {
            if (nativeAd != null) {
                // required parts : ad attr mediaview headline | callToAction(button)
                // optional parts : favicon | advertiser | body | stars

                //Add headline
                if(adHeadline != null)
                    adView.setHeadlineView(adHeadline);

                //Add callToAction(button)
                if(adCallToAction != null)
                    adView.setCallToActionView(adCallToAction);

                //Add icon
                if(adIcon != null)
                    adView.setIconView(adIcon);

                //Add mediaView
                if (mediaView != null) {
                    // A new MediaView fills the container each time; removing the container's old
                    // children first keeps only one.
                    MediaView mediaViewObject = new MediaView(activity);
                    mediaViewObject.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mediaView.removeAllViews();
                    mediaView.addView(mediaViewObject);
                    // Registered before setNativeAd, so the ad's media is placed into this view.
                    adView.setMediaView(mediaViewObject);
                }

                // Media content will be automatically populated in the media view once
                // adView.setNativeAd() is called.
                adView.setNativeAd(nativeAd);
            }
        }
    }

    // Returns the number of pixels corresponding to the dip passed in.
    public static int dipToPixels(Context context, float dipValue) {
        // Scales by the display density, e.g. 5 dp at density 2.75 gives 13.75, which rounds to 14
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics()));
    }

    /**
     * loadNativeAd calls only onNativeAdLoaded; its own failure callback has an empty body.
     */
    public interface NativeAdListener {
        void onNativeAdLoaded(NativeAd nativeAd);
        void onNativeAdFailedToLoad(LoadAdError error);
    }

}
