/*
 * Shows the wallpaper settings screen, backed by the shared preferences file named in
 * HomeActivity, and loads either the rain XML or the default preference XML. Ads are wired around
 * it: a banner, a native ad inserted as a preference, a rewarded video that unlocks a background,
 * and interstitials shown at random on setting changes and on exit. It also listens for the unlock
 * broadcast from NotificationsReceiver and passes the background number on to an open background
 * dialog. onCreate sets up the preference screen and the receiver that the other methods rely on,
 * so it has to run first.
 */
package livewallpaper.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Random;

import livewallpaper.MyApp;
import livewallpaper.R;
import livewallpaper.adsHelpers.CustomBannerManager;
import livewallpaper.adsHelpers.CustomInterstitialManager;
import livewallpaper.adsHelpers.CustomNativeAdHelper;
import livewallpaper.adsHelpers.CustomVideoRewardManager;
import livewallpaper.custom.customPreferences.BackgroundSelectionDialogPreference;
import livewallpaper.custom.customPreferences.MoreAppsPreference;
import livewallpaper.custom.customPreferences.NativePreference;
import livewallpaper.custom.customPreferences.PrivacyPolicyPreference;
import livewallpaper.custom.customPreferences.WithdrawPreference;

public class SetupActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        BackgroundSelectionDialogPreference.IBackgroundsDialogChanges,
        CustomNativeAdHelper.NativeAdListener,
        CustomVideoRewardManager.RewardedVideoListener,
        CustomInterstitialManager.InterstitialListener {

    final String TAG = "SettingsActivity";

    ListPreference speed;
    ListPreference density;
    CheckBoxPreference parallax;
    ListPreference rainDensity;
    ListPreference rainSpeed;
    ListPreference dropsDensity;
    ListPreference dropsSpeed;
    CheckBoxPreference raindrops;
    CheckBoxPreference optionSettings;
    CheckBoxPreference optionEnableParticles;
    Preference moreApps;
    SharedPreferences prefs;
    BroadcastReceiver mReceiver;
    IntentFilter intentFilter;

    WithdrawPreference withdrawPreference;

    MoreAppsPreference moreAppsPreference;

    /**
     * Screen diagonal in inches, computed in onCreate from the display metrics.
     */
    double inches;

    PrivacyPolicyPreference privacyPolicyPreference;
    PreferenceScreen mPreferenceScreen;

    BackgroundSelectionDialogPreference bgDialog;
    int brojac;
    NativePreference nativeAdPreference;
    boolean isNativeAdAdded = false;
    /**
     * Set only in onBackPressed; the interstitial callbacks finish the activity only when it is
     * true, so ads shown after setting changes don't close the screen.
     */
    boolean isBackPressedClicked = false;
    boolean isFullVideoWatched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);

        CustomBannerManager.loadBanner(this,
                getString(R.string.adMob_banner_id),
                findViewById(R.id.rlAdViewHolder));

        // init interstitial
        CustomInterstitialManager.getInstance().initById(this,
                getString(R.string.adMob_interstitial_id));

        // load native ad
        if (getResources().getBoolean(R.bool.nativeAdSettingsScreen)) {
            CustomNativeAdHelper.loadNativeAd(this,
                    getString(R.string.adMob_native_id), this);
        }

        // load video
        if (getResources().getBoolean(R.bool.videoRewardEnabled)) {
            CustomVideoRewardManager.getInstance().loadVideoReward(this,
                    getString(R.string.adMob_video_reward_id), this);
        }

        // Diagonal pixels divided by density dpi: 1080x1920 at 420 dpi gives sqrt(1080²+1920²) ≈
        // 2203 px, about 5.2 inches. That is below 6.0, so the screen is locked to portrait;
        // larger screens may rotate.
        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        double diagonalPixels = Math.sqrt(metrics.widthPixels * metrics.widthPixels
                + metrics.heightPixels * metrics.heightPixels);
        double dpi = metrics.densityDpi;
        inches = diagonalPixels / dpi;

        if (inches < 6.0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        prefs = getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // When the "Brojac" key is absent, the value defaults to MyApp's TOTAL_NUM_OF_BGDS minus
        // NUM_OF_NOTIFICATIONS.
        brojac = prefs.getInt("Brojac", MyApp.TOTAL_NUM_OF_BGDS - MyApp.NUM_OF_NOTIFICATIONS);

        // The file has to be named before addPreferencesFromResource, so that the loaded
        // preferences read and write HomeActivity's file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(HomeActivity.SHARED_PREFS_NAME);
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        // The particles_mode string picks the XML. Keys missing from the loaded XML make
        // findPreference return null, which is why the lookups below are checked before use.
        if (getString(R.string.particles_mode).equalsIgnoreCase("RAIN")) {
            addPreferencesFromResource(R.xml.wp_settings_rain
            );
        } else {
            addPreferencesFromResource(R.xml.wp_settings
            );
        }

        // The title comes from R.string.optionParallax in code; this is the same preference later
        // stored in parallax.
        final CheckBoxPreference optionParallax = (CheckBoxPreference) findPreference("optionParallax");
        if (optionParallax != null) {
            optionParallax.setTitle(getResources().getString(R.string.optionParallax));
        }

        speed = (ListPreference) findPreference("optionSnowSpeed");
        density = (ListPreference) findPreference("optionSnowDensity");
        parallax = (CheckBoxPreference) findPreference("optionParallax");
        rainDensity = (ListPreference) findPreference("optionRainDensity");
        rainSpeed = (ListPreference) findPreference("optionRainSpeed");
        dropsDensity = (ListPreference) findPreference("optionRainDropsDensity");
        dropsSpeed = (ListPreference) findPreference("optionRainDropsSpeed");
        raindrops = (CheckBoxPreference) findPreference("Raindrops");
        optionSettings = (CheckBoxPreference) findPreference("optionSettings");
        optionEnableParticles = (CheckBoxPreference) findPreference("optionEnableParticles");
        // for other apps
        moreApps = findPreference("more_apps");
        if (moreApps != null) {
            moreApps
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Called with the application context rather than the activity.
                            MyApp.handleMoreApps(getApplicationContext());
                            return true;
                        }
                    });
        }

        bgDialog = (BackgroundSelectionDialogPreference) findPreference("optionBackground");

        // Shared by all the speed and density lists: each accepted change may show an
        // interstitial, and returning true lets the new value be saved.
        Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                prefChangeAction();
                return true;
            }
        };

        if (rainDensity != null) {
            rainDensity.setOnPreferenceChangeListener(listener);
        }
        if (rainSpeed != null) {
            rainSpeed.setOnPreferenceChangeListener(listener);
        }
        if (dropsDensity != null) {
            dropsDensity.setOnPreferenceChangeListener(listener);
        }
        if (dropsSpeed != null) {
            dropsSpeed.setOnPreferenceChangeListener(listener);
        }
        if (speed != null) {
            speed.setOnPreferenceChangeListener(listener);
        }
        if (speed != null) {
            density.setOnPreferenceChangeListener(listener);
        }

        // The action is the package name plus MyApp.CUSTOM_INTENT_ACTION, which matches the
        // broadcast that NotificationsReceiver sends.
        intentFilter = new IntentFilter(getPackageName() + MyApp.CUSTOM_INTENT_ACTION);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String bgToUnlock = intent.getStringExtra(MyApp.BGD_TO_UNLOCK_INDEX);
                if (bgToUnlock == null) {
                    return;
                }
                // The number after the first "bg" is parsed: "bg7" gives prefixIndex 0 and broj 7,
                // and broj - 1 = 6 goes to the dialog. A name without "bg" is ignored, and a
                // suffix that isn't a plain integer makes parseInt throw.
                int prefixIndex = bgToUnlock.indexOf("bg");
                if (prefixIndex == -1) {
                    return;
                }
                int broj = Integer.parseInt(bgToUnlock.substring(prefixIndex + 2));
                // Only a dialog that is currently showing gets updated.
                if (bgDialog != null &&
                        bgDialog.isShowing()) {
                    bgDialog.unlockBackgroundOnNotificationReceived(broj - 1);
                }
            }
        };

        // register receiver
        ContextCompat.registerReceiver(this, mReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Assigned before the two setup calls below, which look up categories on this screen.
        mPreferenceScreen = getPreferenceScreen();
        // init privacy policy preference
        setupPrivacyPolicyPreference();
        setupMoreAppsPreference();
    }

    /**
     * Adds the privacy policy item to the "privacyPolicy" category of the loaded XML; the null
     * check keeps a repeated call from adding it twice.
     */
    private void setupPrivacyPolicyPreference() {
        if (privacyPolicyPreference == null) {
            privacyPolicyPreference = new PrivacyPolicyPreference(this);
            privacyPolicyPreference.setKey("privacyPolicyPreference");
            PreferenceCategory predef = (PreferenceCategory)
                    mPreferenceScreen.findPreference("privacyPolicy");
            predef.addPreference(privacyPolicyPreference);
        }

    }

    /**
     * Same pattern as the privacy item, targeting the "recommended" category.
     */
    private void setupMoreAppsPreference() {
        if (moreAppsPreference == null) {
            moreAppsPreference = new MoreAppsPreference(this);
            moreAppsPreference.setKey("moreAppsPreference");
            PreferenceCategory predef = (PreferenceCategory)
                    mPreferenceScreen.findPreference("recommended");
            predef.addPreference(moreAppsPreference);
        }

    }

    private void prefChangeAction() {
        // changeSettingsFrequency is a percentage: the random number is uniform in 0..99, so a
        // value of 30 shows the ad on about 30% of changes, 0 never and 100 always.
        int frequency = getResources().getInteger(R.integer.changeSettingsFrequency);
        if (frequency > new Random().nextInt(100)) {
            // The activity is the listener, so a dismissal reaches interstitialDismissed; that
            // method won't finish the screen here, because isBackPressedClicked stays false unless
            // back was pressed.
            CustomInterstitialManager.getInstance().showInterstitialAd(this, this);
        }
    }

    /**
     * Registered on the prefs in onCreate and unregistered in onDestroy, but it acts on no key.
     */
    @Override
    public void onSharedPreferenceChanged
            (SharedPreferences sharedPreferences,
             String key) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity is not finishing, e.g. moving to the background, the receiver stays
        // registered until onDestroy.
        if (isFinishing()) {
            // Unregistered here when finishing, or in onDestroy otherwise, which pairs with the
            // single registration in onCreate.
            unregisterReceiver(mReceiver);
            // Nulling the field makes onDestroy skip a second unregisterReceiver call, which would
            // throw for a receiver that is no longer registered.
            mReceiver = null;
        }

    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, pairing with the registration made in onCreate.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        isBackPressedClicked = true;
        // Uses the same percentage test as prefChangeAction but with exitSettingsFrequency, so 50
        // shows an ad on about half of back presses.
        int frequency = getResources().getInteger(R.integer.exitSettingsFrequency);
        if (frequency > new Random().nextInt(100)) {

            // When showInterstitialAd returns false, no ad appears and the screen closes at once;
            // otherwise interstitialDismissed or interstitialFailed calls finish once the ad ends.
            if (!CustomInterstitialManager.getInstance().showInterstitialAd(this, this)) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void addNativeAdPreference() {

        if (nativeAdPreference == null) {
            nativeAdPreference = new NativePreference(this);
            // just set key for our program reference
            nativeAdPreference.setKey("nativeAdPreference");
            // Order 1 places the ad near the top. The null check keeps at most one ad preference,
            // so later loads only refresh it.
            nativeAdPreference.setOrder(1);
            mPreferenceScreen.addPreference(nativeAdPreference);
            isNativeAdAdded = true;
        }
    }

    /**
     * Resets the flag and the field so that the next onNativeAdLoaded adds a fresh preference; a
     * null screen or a null preference only skips the removal.
     */
    public void removePreference(Preference mPreference) {
        isNativeAdAdded = false;
        if (mPreferenceScreen != null &&
                mPreference != null) {
            mPreferenceScreen.removePreference(mPreference);
        }
        nativeAdPreference = null;
    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onBackgroundChosen() {
        prefChangeAction();
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        // A null ad adds nothing; otherwise the preference is created on the first load and then
        // filled with the ad.
        if (nativeAd != null) {
            addNativeAdPreference();
            nativeAdPreference.refreshNativeAd(nativeAd);
        }
    }

    @Override
    public void onNativeAdFailedToLoad(LoadAdError adError) {
        // The failure is only logged, and the screen stays without a native ad.
        Log.d(TAG, adError.getMessage());
    }

    @Override
    public void onUserEarnedReward() {
        // The flag is set even when bgDialog is null, but the unlock and its toast happen only
        // when a dialog exists.
        isFullVideoWatched = true;
        if (bgDialog != null) {
            bgDialog.unlockBackgroundOnWatchedVideo();
            Toast.makeText(this,
                    getString(R.string.background_unlocked_by_watching_video),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onVideoAdFailedToShowFullScreenContent() {
        // Only a message is shown; nothing is unlocked.
        Toast.makeText(this,
                getString(R.string.video_reward_error),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVideoAdDismissedFullScreenContent() {

    }

    @Override
    public void interstitialDismissed() {
        // Completes the back press that was held back while the ad was showing.
        if (isBackPressedClicked) {
            finish();
        }
    }

    @Override
    public void interstitialFailed() {
        // A failed ad also finishes the screen after a back press, so the exit still takes place.
        if (isBackPressedClicked) {
            finish();
        }
    }
}
