/*
 * Runs the home screen of a live wallpaper app: it shows a timed loading overlay, lays out and
 * wires the menu labels, and chooses which of four wallpaper services stays enabled. onCreate
 * starts ad initialization and a five-second progress timer in parallel. The timer finishing and
 * the start interstitial load ending, loaded or failed, both call changeLoadingVisibilityToGone,
 * which completes the bar, may show that interstitial, and then fades the overlay away. Taps on
 * the theme and set-wallpaper labels may first show a shared interstitial, and the
 * interstitialDismissed or interstitialFailed callbacks resume the tapped action through the
 * isSetWallpaperClicked flag.
 */
package livewallpaper.screens;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import livewallpaper.MyApp;
import livewallpaper.R;
import livewallpaper.adsHelpers.CustomBannerManager;
import livewallpaper.adsHelpers.CustomInterstitialManager;
import livewallpaper.adsHelpers.CustomNativeAdHelper;
import livewallpaper.custom.customServices.CloverWallpaperService;
import livewallpaper.custom.customServices.RainWallpaperService;
import livewallpaper.custom.customServices.RandomWallpaperService;
import livewallpaper.custom.customServices.SnowWallpaperService;
import livewallpaper.notifications.NotificationsService;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, CustomInterstitialManager.InterstitialListener {
    /**
     * Set in onCreate to 0 when the display is taller than wide, and to 1 otherwise, including
     * square displays.
     */
    int orientation;
    /**
     * Live wallpaper service picked by the particles_mode string and handed to the system
     * wallpaper chooser by goToLWPPreview; it stays null when the mode matches none of the four
     * services.
     */
    ComponentName componentToStart;
    LinearLayout llButtons;
    LayoutInflater mInflater;
    /**
     * Guards nativeRefresh so the native ad block is inserted into llButtons at most once per
     * activity instance.
     */
    boolean isNativeAdAddedToList;
    /**
     * True from onResume until onStop.
     */
    public boolean isInActivity;
    RelativeLayout rlAdViewHolder;
    /**
     * Tag prefixes put on the views nativeRefresh inserts, each followed by the index the view was
     * inserted at.
     */
    String NATIVE_AD_PREFIX = "native_ad_prefix_";
    String EMPTY_SPACE_PREFIX = "native_ad_prefix_";
    FrameLayout flNativeAd;
    FrameLayout frNativeAd;
    /**
     * Starts with all four wallpaper services; onCreate removes the one to keep and disables every
     * component left in the list.
     */
    ArrayList<ComponentName> disableComponents = new ArrayList<>();
    /**
     * Records which ad-gated action was tapped, so the interstitial callbacks open the wallpaper
     * preview (true) or the theme setup screen (false).
     */
    boolean isSetWallpaperClicked = false;
    View moreAppsTopSpaceItem;
    ProgressBar pbLoading;
    CountDownTimer loadingTimer;
    /**
     * Milliseconds of simulated loading progress, advanced by loadingTick on each timer tick;
     * loadingDuration is both the timer length and the bar's max.
     */
    int progressStatus = 0;
    int loadingTick = 60;
    int loadingDuration = 5000;
    /**
     * isPaused holds between onPause and onResume, and isTimerTickFinish records that the
     * five-second timer ran out; either one stops the start interstitial from being shown when the
     * loading bar completes.
     */
    boolean isPaused = false;
    boolean isTimerTickFinish = false;
    ConstraintLayout clRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main_activity_layout);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        llButtons = findViewById(R.id.llButtons);
        rlAdViewHolder = findViewById(R.id.Baner);
        pbLoading = findViewById(R.id.pbLoading);
        clRoot = findViewById(R.id.clRoot);

        // Ad loading waits for SDK initialization: the banner, the start interstitial, the shared
        // interstitial and, if the nativeAdMainScreen flag is on, the native ad are all requested
        // from the completion callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                CustomBannerManager.loadBanner(HomeActivity.this, getString(R.string.adMob_banner_id), rlAdViewHolder);
                loadStartInterstitialWithListener();

                CustomInterstitialManager.getInstance().initById(HomeActivity.this, getString(R.string.adMob_interstitial_id));

                if (getResources().getBoolean(R.bool.nativeAdMainScreen)) {
                    loadNativeAd();
                }
            }
        });
        // The loading timer starts at once, independent of the ad SDK, so the overlay is dismissed
        // after about five seconds even if the start interstitial never reports back.
        animateProgress();

        // LEFT or RIGHT in main_layout_align, in any letter case, aligns every label text to that
        // side, vertically centered; any other value centers them.
        int alignment = Gravity.CENTER;

        if (getString(R.string.main_layout_align).equalsIgnoreCase("LEFT")) {
            alignment = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if (getString(R.string.main_layout_align).equalsIgnoreCase("RIGHT")) {
            alignment = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }

        ((TextView) findViewById(R.id.textView2)).setGravity(alignment);
        ((TextView) findViewById(R.id.textView3)).setGravity(alignment);
        ((TextView) findViewById(R.id.shareLabelT)).setGravity(alignment);
        ((TextView) findViewById(R.id.rateLabelT)).setGravity(alignment);
        ((TextView) findViewById(R.id.moreLabelT)).setGravity(alignment);
        ((TextView) findViewById(R.id.faceLabelT)).setGravity(alignment);
        ((TextView) findViewById(R.id.googleLabelT)).setGravity(alignment);
        ((TextView) findViewById(R.id.twitterLabelT)).setGravity(alignment);
        ((TextView) findViewById(R.id.instagramLabelT)).setGravity(alignment);
        ((TextView) findViewById(R.id.txtPrivacyPolicy)).setGravity(alignment);
        ((TextView) findViewById(R.id.setT)).setGravity(alignment);
        ((TextView) findViewById(R.id.txtWithdrawConsent)).setGravity(alignment);

        // Counts the social labels hidden below; the Facebook label is hidden only when both its
        // page id and its channel are empty.
        int itemCount = 0;

        //hide face label if not fill
        if (getString(R.string.faceID).equalsIgnoreCase("") && getString(R.string.faceChannel).equalsIgnoreCase("")) {
            findViewById(R.id.faceLabelT).setVisibility(View.GONE);
            findViewById(R.id.faceLabelTSpace).setVisibility(View.GONE);
            itemCount++;
        }

        //hide twitter label if not fill
        if (getString(R.string.twitterUserName).equalsIgnoreCase("")) {
            findViewById(R.id.twitterLabelT).setVisibility(View.GONE);
            findViewById(R.id.twitterLabelTSpace).setVisibility(View.GONE);
            itemCount++;
        }

        //hide instagram label if not fill
        if (getString(R.string.instagramChannel).equalsIgnoreCase("")) {
            findViewById(R.id.instagramLabelT).setVisibility(View.GONE);
            findViewById(R.id.instagramLabelTSpace).setVisibility(View.GONE);
            itemCount++;
        }

        //setup weight for empty linear layout
        View emptySpace = findViewById(R.id.emptySpace);
        // The spacer takes back the room of the hidden labels: its weight is 10 for each hidden
        // label beyond the first, so 0 or 1 hidden gives 0, 2 gives 10 and 3 gives 20.
        LinearLayout.LayoutParams emptySpaceParams = (LinearLayout.LayoutParams) emptySpace.getLayoutParams();
        emptySpaceParams.weight = (itemCount > 0 ? (itemCount - 1) : itemCount) * 10;

        disableComponents.add(new ComponentName(getApplicationContext(), RandomWallpaperService.class));
        disableComponents.add(new ComponentName(getApplicationContext(), RainWallpaperService.class));
        disableComponents.add(new ComponentName(getApplicationContext(), SnowWallpaperService.class));
        disableComponents.add(new ComponentName(getApplicationContext(), CloverWallpaperService.class));

        // The matching service is taken out of the list and kept enabled. remove is called once on
        // the untouched list, so indices 0 to 3 follow the add order above. With no match,
        // componentToStart stays null and all four services are disabled.
        if (getString(R.string.particles_mode).equalsIgnoreCase("RANDOM")) {
            componentToStart = disableComponents.remove(0);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("RAIN")) {
            componentToStart = disableComponents.remove(1);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("SNOW")) {
            componentToStart = disableComponents.remove(2);
        } else if (getString(R.string.particles_mode).equalsIgnoreCase("CLOVER")) {
            componentToStart = disableComponents.remove(3);
        }

        // DONT_KILL_APP lets the enabled state of the unused services change without the system
        // killing this running process.
        PackageManager pm = getApplicationContext().getPackageManager();
        for (ComponentName component : disableComponents) {
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }


        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();

        mainL = findViewById(R.id.main);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // The diagonal in pixels divided by dots per inch gives the approximate screen diagonal in
        // inches; for example, 1080 x 1920 at 480 dpi gives about 2203 / 480 = 4.6, which is below
        // 6, so the activity is locked to portrait.
        double d = Math.sqrt((width * width) + (height * height));

        inches = d / metrics.densityDpi;
        if (inches < 6) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (metrics.widthPixels < metrics.heightPixels)
            orientation = 0;
        else
            orientation = 1;


        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        // The notification alarm is started on first launch (PrviPut missing or true) and whenever
        // the stored versionCode is below 100; both keys are then written, so later launches skip
        // this block.
        prviPut = prefs.getBoolean("PrviPut", true);
        int oldVersion = prefs.getInt("versionCode", 1);
        if (prviPut || oldVersion < 100) {
            NotificationsService myService = new NotificationsService(this);
            myService.startAlarm();
            prviPut = false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PrviPut", prviPut);
            editor.putInt("versionCode", 100);
            editor.commit();
            editor.apply();
        }

        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        txtPrivacyPolicy.setTextColor(getResources().getColor(R.color.privacyPolicyTextColorHome));
        txtPrivacyPolicy.setText(R.string.privacyPolicyText);
        txtPrivacyPolicy.setOnClickListener(this);

        themeR = findViewById(R.id.themeR);
        themeR.setOnClickListener(this);
        rateLabelT = findViewById(R.id.rateLabelT);
        rateLabelT.setOnClickListener(this);
        shareLabelT = findViewById(R.id.shareLabelT);
        shareLabelT.setOnClickListener(this);
        moreLabelT = findViewById(R.id.moreLabelT);
        moreLabelT.setOnClickListener(this);
        faceLabelT = findViewById(R.id.faceLabelT);
        if (faceLabelT != null) {
            faceLabelT.setOnClickListener(this);
        }
        twitterLabelT = findViewById(R.id.twitterLabelT);
        if (twitterLabelT != null) {
            twitterLabelT.setOnClickListener(this);
        }
        setT = findViewById(R.id.setT);
        setT.setOnClickListener(this);
        instagramLabelT = findViewById(R.id.instagramLabelT);
        if (instagramLabelT != null) {
            instagramLabelT.setOnClickListener(this);
        }
        // nativeRefresh shrinks the height of this spacer when the native ad is inserted.
        moreAppsTopSpaceItem = findViewById(R.id.moreAppsTopSpaceItem);

        // The withdraw-consent text gets the same color as the privacy policy link but starts
        // hidden.
        txtWithdrawConsent = findViewById(R.id.txtWithdrawConsent);
        txtWithdrawConsent.setTextColor(getResources().getColor(R.color.privacyPolicyTextColorHome));
        txtWithdrawConsent.setVisibility(View.GONE);


    }

    /**
     * Fills pbLoading over loadingDuration ms with a CountDownTimer that ticks every loadingTick
     * ms, adding 60 per tick, so 5000 of progress takes about 83 ticks. When the timer finishes on
     * its own, it sets isTimerTickFinish before dismissing the overlay, and that flag blocks the
     * start interstitial.
     */
    private void animateProgress() {
        pbLoading.setMax(loadingDuration);
        progressStatus = 0;
        loadingTimer = new CountDownTimer(loadingDuration, loadingTick) {
            public void onTick(long millisUntilFinished) {
                progressStatus += loadingTick;
                // Keeps the bar from being set beyond its max if extra ticks arrive.
                if (progressStatus <= loadingDuration) {
                    pbLoading.setProgress(progressStatus);
                }
            }

            public void onFinish() {
                isTimerTickFinish = true;
                changeLoadingVisibilityToGone();
            }
        }.start();
    }

    /**
     * Called when the timer finishes and on both outcomes of the start interstitial load.
     * Cancelling the timer first stops its ticks and its own onFinish from competing with this
     * animation. The bar then runs from its current value to max over one second; for example, an
     * ad that loads after about two seconds leaves progress near 2000, so the bar sweeps from 2000
     * to 5000.
     */
    private void changeLoadingVisibilityToGone() {
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        int start = 0;
        int end = 0;
        // Without a bar both ends stay 0, and the animation only adds a one-second delay.
        if (pbLoading != null) {
            start = pbLoading.getProgress();
            end = pbLoading.getMax();
        }
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Listeners are removed so this end handler does its work once.
                animator.removeAllListeners();
                // The start interstitial is shown only while the activity is not paused and only
                // when the ad result arrived before the timer ran out; an ad that loads later is
                // kept in startInterstitial but not shown here.
                if (!isPaused && !isTimerTickFinish) {
                    if (startInterstitial != null) {
                        startInterstitial.show(HomeActivity.this);
                    }
                }
                // Half a second after the bar completes, and after the interstitial, if any, was
                // asked to show, the overlay starts fading out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateLoadingContainer();
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (pbLoading != null) {
                    pbLoading.setProgress((int) animator.getAnimatedValue());
                }
            }
        });
        animator.start();
    }

    /**
     * Fades the loading container clRoot to transparent over 300 ms, then sets it GONE so it no
     * longer takes touches or layout space.
     */
    private void animateLoadingContainer() {
        if (clRoot != null) {
            clRoot.animate().alpha(0.0f).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The listener is cleared because a view's ViewPropertyAnimator keeps it for
                    // later animations on the same view.
                    clRoot.animate().setListener(null);
                    clRoot.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            clRoot.animate().start();
        }
    }

    /**
     * Routes every label tap by view id. Taps on theme and set-wallpaper are ad-gated; the other
     * branches open external pages, mostly trying an app-specific URI first with a web fallback,
     * and show a toast when nothing can handle the intent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.themeR) {
            isSetWallpaperClicked = false;

            // changeThemeFrequency works as a percentage: nextInt(100) yields 0 to 99, so a value
            // of 30 tries the ad on 30 of the 100 outcomes, and 100 or more always tries it. If
            // showInterstitialAd returns false, the setup screen opens at once; otherwise
            // interstitialDismissed or interstitialFailed opens it later.
            if (getResources().getInteger(R.integer.changeThemeFrequency) > new Random().nextInt(100)) {
                if (!CustomInterstitialManager.getInstance().showInterstitialAd(this, this)) {
                    changeWallpaperTheme();
                }
            } else {
                changeWallpaperTheme();
            }
        } else if (id == R.id.rateLabelT) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.shareLabelT) {
            // Shares this package's store link as plain text through the system chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            try {
                startActivity(Intent.createChooser(sendIntent, null));
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.moreLabelT) {
            MyApp.handleMoreApps(getApplicationContext());
        } else if (id == R.id.faceLabelT) {
            facebookPageOpen();
        } else if (id == R.id.twitterLabelT) {
            try {
                // Tries the Twitter app's user URI first, then the web profile.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + getString(R.string.twitterUserName))));
            } catch (ActivityNotFoundException anfe) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + getString(R.string.twitterUserName)));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.setT) {
            isSetWallpaperClicked = true;
            // Same percentage rule as the theme branch, using setWallpaperFrequency, with the
            // wallpaper preview as the follow-up action.
            if (getResources().getInteger(R.integer.setWallpaperFrequency) > new Random().nextInt(100)) {
                if (!CustomInterstitialManager.getInstance().showInterstitialAd(this, this)) {
                    goToLWPPreview();
                }
            } else {
                goToLWPPreview();
            }
        } else if (id == R.id.instagramLabelT) {
            Uri uri = Uri.parse("http://instagram.com/_u/" + getString(R.string.instagramChannel));
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

            // Pinning the package limits the intent to the Instagram app; checkIntent tells
            // whether that app can resolve it, and if not the plain profile URL is opened by any
            // handler.
            instagramIntent.setPackage("com.instagram.android");

            if (checkIntent(getApplicationContext(), instagramIntent)) {
                try {
                    startActivity(instagramIntent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.instagram_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + getString(R.string.instagramChannel)));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.instagram_error), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.txtPrivacyPolicy) {
            String url = getString(R.string.privacyPolicyUrl);
            // Nothing happens when privacyPolicyUrl is empty.
            if (url != null && url.length() > 0) {
                try {
                    Intent privIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(privIntent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.privacy_policy_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void facebookPageOpen() {
        Intent facIntent = new Intent(Intent.ACTION_VIEW);
        if (!getString(R.string.faceID).equalsIgnoreCase("")) {
            facIntent.setData(Uri.parse("fb://page/" + getString(R.string.faceID)));
        } else {
            String url = getString(R.string.faceChannel).startsWith("http") ? getString(R.string.faceChannel) : "https://www.facebook.com/" + getString(R.string.faceChannel);
            facIntent.setData(Uri.parse(url));
        }

        try {
            startActivity(facIntent);
        } catch (Exception e) {
            String url = getString(R.string.faceChannel).startsWith("http") ? getString(R.string.faceChannel) : "https://www.facebook.com/" + getString(R.string.faceChannel);
            facIntent.setData(Uri.parse(url));
            try {
                startActivity(facIntent);
            } catch (Exception e2) {
                Toast.makeText(this, getString(R.string.fb_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY, so the
     * caller can pick its fallback before startActivity is attempted.
     */
    private boolean checkIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Opens the system live wallpaper screen with componentToStart as the extra, where the user
     * can preview and apply it.
     */
    private void goToLWPPreview() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentToStart);

        try {
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.wallpaper_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens SetupActivity, either directly from a theme tap or after the shared interstitial
     * closes or fails.
     */
    private void changeWallpaperTheme() {
        Intent setupIntent = new Intent(this, SetupActivity.class);
        try {
            startActivity(setupIntent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.errorChangeTheme), Toast.LENGTH_SHORT).show();
        }
    }

    private void removeViewFromParent(ViewGroup parentView, String... prefix) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            if (parentView.getChildAt(i) != null && parentView.getChildAt(i).getTag() != null) {
                for (int j = 0; j < prefix.length; j++) {
                    if (((String) parentView.getChildAt(i).getTag()).startsWith(prefix[j])) {
                        parentView.removeViewAt(i);
                        break;
                    }
                }
                removeViewFromParent(parentView, prefix);
            }
        }
    }

    /**
     * Requests one native ad; on success nativeRefresh inserts it into the button list, and a
     * failed load leaves the list unchanged.
     */
    private void loadNativeAd() {
        AdLoader adLoader = new AdLoader.Builder(this, getString(R.string.adMob_native_id))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        nativeRefresh(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Inserts the loaded ad into llButtons as a top spacer, the ad frame and a bottom spacer, the
     * spacers each two space_item_height tall, near the middle of the existing children. It acts
     * only for a non-null ad and only once, as guarded by isNativeAdAddedToList.
     */
    private void nativeRefresh(NativeAd nativeAd) {
        int linearChildCount = llButtons.getChildCount();
        if (nativeAd != null && !isNativeAdAddedToList) {
            int lastAdded = 0;
            frNativeAd = new FrameLayout(this);
            View nativeAdView = mInflater.inflate(R.layout.native_ad_item_small, null);

            NativeAdView adView = new NativeAdView(this);
            adView.addView(nativeAdView);

            RelativeLayout mediaContainer = adView.findViewById(R.id.mediaContainer);
            TextView titleTextView = adView.findViewById(R.id.nativeTitle);
            TextView actionTextView = adView.findViewById(R.id.nativeCTA);
            RelativeLayout nativeAdLabelContainer = adView.findViewById(R.id.nativeAdLabelContainer);
            RelativeLayout nativeMustIncludeContainer = adView.findViewById(R.id.nativeMustIncludeContainer);

            for (int i = 0; i < linearChildCount; i++) {
                // The slot is (childCount - 3) / 2 with integer division: with 15 children the
                // three views go to indices 6, 7 and 8, pushing the old child 6 down to 9.
                // lastAdded is still 0 here because the loop breaks after the first insertion.
                if (i == (linearChildCount - 3) / 2) {
                    View topTransparentView = new View(this);
                    topTransparentView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.space_item_height)) * 2));

                    View bottomTransparentView = new View(this);
                    bottomTransparentView.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.space_item_height)) * 2));

                    // Each tag is the prefix plus the view's insertion index, so in the 15-child
                    // example the ad frame is tagged with index 7.
                    topTransparentView.setTag(EMPTY_SPACE_PREFIX + String.valueOf(i + lastAdded));
                    frNativeAd.setTag(NATIVE_AD_PREFIX + String.valueOf(i + 1 + lastAdded));
                    bottomTransparentView.setTag(EMPTY_SPACE_PREFIX + String.valueOf(i + 2 + lastAdded));

                    llButtons.addView(topTransparentView, i + lastAdded);
                    llButtons.addView(frNativeAd, i + 1 + lastAdded);
                    llButtons.addView(bottomTransparentView, i + 2 + lastAdded);

                    lastAdded += 3;
                    isNativeAdAddedToList = true;
                    // The Facebook spacer row is removed once the ad block is in place.
                    llButtons.removeView(findViewById(R.id.faceLabelTSpace));
                    break;
                }
            }
            // The space above the more-apps item shrinks to half a space_item_height while the ad
            // block is present.
            moreAppsTopSpaceItem.getLayoutParams().height = (int) getResources().getDimension(R.dimen.space_item_height) / 2;

            // Call-to-action background: a rectangle in the configured color, getting 5 dp corners
            // and a 3 dp stroke each only when its boolean resource is on.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            if (getResources().getBoolean(R.bool.nativeAdMainScreenCtaRadius)) {
                float corner = CustomNativeAdHelper.dipToPixels(this, 5);
                shape.setCornerRadii(new float[]{corner, corner, corner, corner, corner, corner, corner, corner});
            }
            shape.setColor(ContextCompat.getColor(this, R.color.first_screen_native_action_button_background_color));
            if (getResources().getBoolean(R.bool.nativeAdMainScreenCtaStroke)) {
                shape.setStroke(CustomNativeAdHelper.dipToPixels(this, 3),
                        ContextCompat.getColor(this, R.color.first_screen_native_action_button_stroke_color));
            }
            actionTextView.setBackground(shape);
            actionTextView.setTextColor(ContextCompat.getColor(this, R.color.first_screen_native_action_button_text_color));
            titleTextView.setTextColor(ContextCompat.getColor(this, R.color.first_screen_native_title_text_color));
            adView.setBackgroundColor(ContextCompat.getColor(this, R.color.first_screen_native_background_color));



            // The ad goes to CustomNativeAdHelper together with the views looked up above, and the
            // NativeAdView is added to the frame afterwards. If no slot index matched, the frame
            // is filled but never attached to llButtons.
            CustomNativeAdHelper.prepareNativeAdView(nativeAd, adView, null, mediaContainer, titleTextView, actionTextView,
                    nativeAdLabelContainer, this);
            frNativeAd.addView(adView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isPaused is cleared on resume, so a start interstitial result arriving afterwards can
        // still be shown.
        isInActivity = true;
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        isInActivity = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean prviPut;

    LinearLayout mainL;
    public static String SHARED_PREFS_NAME;
    /**
     * Approximate screen diagonal in inches, computed in onCreate.
     */
    double inches;

    RelativeLayout themeR;
    TextView rateLabelT, shareLabelT, moreLabelT, faceLabelT, twitterLabelT, setT, txtPrivacyPolicy, txtWithdrawConsent, instagramLabelT;
    /**
     * Set by the load callback below and shown, at most, when the loading animation ends.
     */
    InterstitialAd startInterstitial;

    /**
     * Loads the start interstitial when none is held. Success stores it for
     * changeLoadingVisibilityToGone, failure leaves it null, and either outcome dismisses the
     * loading overlay.
     */
    private void loadStartInterstitialWithListener() {
        if (startInterstitial == null) {
            InterstitialAd.load(this, getString(R.string.adMob_start_interstitial_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    startInterstitial = interstitialAd;
                    changeLoadingVisibilityToGone();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    startInterstitial = null;
                    changeLoadingVisibilityToGone();
                }
            });
        }
    }

    /**
     * Continues the tapped action after the shared interstitial is closed, so the user still
     * reaches the preview or the setup screen.
     */
    @Override
    public void interstitialDismissed() {
        if (isSetWallpaperClicked) {
            goToLWPPreview();
        } else {
            changeWallpaperTheme();
        }
    }

    /**
     * A failed interstitial leads to the same follow-up action as a dismissed one.
     */
    @Override
    public void interstitialFailed() {
        if (isSetWallpaperClicked) {
            goToLWPPreview();
        } else {
            changeWallpaperTheme();
        }
    }
}
