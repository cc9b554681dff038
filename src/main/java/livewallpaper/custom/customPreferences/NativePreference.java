/*
 * A settings-list preference that hosts a native ad inside a RelativeLayout built once in the
 * constructor. init inflates a placeholder item with a spinner and a small label view, sizes the
 * placeholder from the screen's physical diagonal, and centres it. refreshNativeAd later styles a
 * fresh NativeAdView from colour and boolean resources, binds the ad through CustomNativeAdHelper
 * and appends it to that same container. onCreateView hands back the prebuilt container instead of
 * a newly inflated layout.
 */
package livewallpaper.custom.customPreferences;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import livewallpaper.MyApp;
import livewallpaper.R;
import livewallpaper.adsHelpers.CustomNativeAdHelper;

public class NativePreference extends Preference{
    Preference mPreference;
    Activity mActivity;
    View nativeAdHolder;

    RelativeLayout rlParent;
    View mustIncludeView;

    TextView txtNativeAdButtonTitle, txtNativeAdTitle, txtNativeAdText;
    ImageView imgNativeAd;

    RelativeLayout rlMustViewHolder, rlAdTextHolder;
    ProgressBar pbLoading;
    ConstraintLayout clNativeItemRoot;


    public NativePreference(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Kept so it can be passed to CustomNativeAdHelper.prepareNativeAdView when an ad arrives.
        mActivity = MyApp.getActivity(getContext());
        mPreference = this;
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout params are dropped; the holder gets
        // its real params further down, once adWidth is known.
        nativeAdHolder = layoutInflater.inflate(R.layout.native_ad_preference_item, null, false);

        mustIncludeView = layoutInflater.inflate(R.layout.native_ad_preference_must_include_view_layout, null, false);

        imgNativeAd = nativeAdHolder.findViewById(R.id.imgNativeAd);
        txtNativeAdButtonTitle = nativeAdHolder.findViewById(R.id.txtActionButtonTitle);
        txtNativeAdTitle = nativeAdHolder.findViewById(R.id.txtNativeAdTitle);
        txtNativeAdText = mustIncludeView.findViewById(R.id.txtNativeAdText);
        rlMustViewHolder = mustIncludeView.findViewById(R.id.rlMustViewHolder);
        rlAdTextHolder = mustIncludeView.findViewById(R.id.rlAdTextHolder);
        clNativeItemRoot = nativeAdHolder.findViewById(R.id.clNativeItemRoot);
        pbLoading = nativeAdHolder.findViewById(R.id.pgLoading);

        // The label container inside the small view starts hidden, even though its text is set
        // just below.
        rlAdTextHolder.setVisibility(View.GONE);

        txtNativeAdText.setText("Ad");

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int widthInPixels = displayMetrics.widthPixels;
        int heightInPixels = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;

        // densityDpi is a bucketed density, so these inches are approximate. For example,
        // 1080x2340 px at 440 dpi gives about 2.45 by 5.32 inches.
        double widthInInches = (double) widthInPixels / (double) densityDpi;
        double heightInInches = (double) heightInPixels / (double) densityDpi;

        // Continuing the example: sqrt(6.03 + 28.28) is about 5.86 inches, which falls into the
        // else branch below.
        double screenDiagonal = Math.sqrt(Math.pow(widthInInches, 2) + Math.pow(heightInInches, 2));


        // larger screens (diagonal over 6 inches) get a narrower ad relative to screen width
        int lFactor = 7, sFactor = 4;
        int adWidth;
        // Screens over 6 inches get 40% of the pixel width and smaller ones 70%. The 5.86-inch
        // example gives round(1080*7/10) = 756 px.
        if(screenDiagonal > 6){
            adWidth = Math.round((widthInPixels * sFactor)  / 10f);
        }
        else{
            adWidth = Math.round((widthInPixels * lFactor)  / 10f);
        }

        rlParent = new RelativeLayout(getContext());
        rlParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // Fixed ad width and full parent height, centred both ways in rlParent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        nativeAdHolder.setLayoutParams(layoutParams);

        rlParent.addView(nativeAdHolder);
        // addView gives the child RelativeLayout default params, which is why the casts on the
        // next two lines work; the rules pin the small view to the top-right corner over the ad.
        rlParent.addView(mustIncludeView);
        ((RelativeLayout.LayoutParams)mustIncludeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams)mustIncludeView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);

        rlParent.setBackgroundColor(getContext().getResources().getColor(R.color.settings_screen_native_background_color));

        // Initial loading state. refreshNativeAd changes neither view; it adds a separate
        // NativeAdView to rlParent.
        pbLoading.setVisibility(View.VISIBLE);
        clNativeItemRoot.setVisibility(View.INVISIBLE);

        // Makes the row non-selectable in the preference list.
        setSelectable(false);
    }

    /**
     * A null ad does nothing. Each non-null call inflates and adds one more NativeAdView to
     * rlParent without removing earlier children.
     */
    public void refreshNativeAd(NativeAd nativeAd){
        if(nativeAd != null){
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            NativeAdView nativeAdView = new NativeAdView(getContext());
            View nativeAdItemView = layoutInflater.inflate(R.layout.native_ad_item, null);
            nativeAdView.addView(nativeAdItemView);

            RelativeLayout mediaContainer = nativeAdView.findViewById(R.id.mediaContainer);
            TextView txtTitle = nativeAdView.findViewById(R.id.nativeTitle);
            TextView txtActionButton = nativeAdView.findViewById(R.id.nativeCTA);

            RelativeLayout nativeAdTextHolder = nativeAdView.findViewById(R.id.nativeAdLabelContainer);
            RelativeLayout nativeAdMustInclude = nativeAdView.findViewById(R.id.nativeMustIncludeContainer);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // When this boolean resource is true, all four corners get a 5 dp radius; the eight
            // values are the x and y radius for each corner.
            if(getContext().getResources().getBoolean(R.bool.nativeAdSettingsScreenCtaRadius)){
                gradientDrawable.setCornerRadii(new float[]{CustomNativeAdHelper.dipToPixels(getContext(),5), CustomNativeAdHelper.dipToPixels(getContext(),5),
                        CustomNativeAdHelper.dipToPixels(getContext(),5), CustomNativeAdHelper.dipToPixels(getContext(),5),
                        CustomNativeAdHelper.dipToPixels(getContext(),5), CustomNativeAdHelper.dipToPixels(getContext(),5),
                        CustomNativeAdHelper.dipToPixels(getContext(),5), CustomNativeAdHelper.dipToPixels(getContext(),5)});
            }
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.settings_screen_native_action_button_background_color));
            // An optional 3 dp border in its own colour resource, controlled by a second boolean
            // resource.
            if(getContext().getResources().getBoolean(R.bool.nativeAdSettingsScreenCtaStroke)){
                gradientDrawable.setStroke(CustomNativeAdHelper.dipToPixels(getContext(), 3), ContextCompat.getColor(getContext(), R.color.settings_screen_native_action_button_stroke_color));
            }

            txtActionButton.setBackground(gradientDrawable);
            txtActionButton.setTextColor(ContextCompat.getColor(getContext(), R.color.settings_screen_action_button_text_color));
            txtTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.settings_screen_native_title_text_color));
            nativeAdView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_screen_native_background_color));

            // Binds the ad's assets to the given title, call-to-action, media container and label
            // holder; the third argument is passed as null.
            CustomNativeAdHelper.prepareNativeAdView(nativeAd, nativeAdView, null, mediaContainer, txtTitle
                    , txtActionButton, nativeAdTextHolder, mActivity);
            rlParent.addView(nativeAdView);
        }
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view built by the superclass is discarded; the same prebuilt rlParent is returned on
        // every call.
        super.onCreateView(parent);
        return rlParent;
    }
}
