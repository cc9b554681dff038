/*
 * Launches the home screen from the launcher intent before each test and checks what it shows and
 * where each button leads. A click's result is the activity intent it started, read after the main
 * looper has run. Resolution is checked only where a test narrows it, so the fallback from app
 * addresses to web addresses and then to an error toast can be followed step by step.
 */
package livewallpaper.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import livewallpaper.R;
import livewallpaper.adsHelpers.CustomInterstitialManager;
import livewallpaper.custom.customServices.CloverWallpaperService;
import livewallpaper.custom.customServices.RainWallpaperService;
import livewallpaper.custom.customServices.RandomWallpaperService;
import livewallpaper.custom.customServices.SnowWallpaperService;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void launch() {
        // Clearing the interstitial manager's static instance keeps one from an earlier test from
        // being reused by this launch.
        ReflectionHelpers.setStaticField(CustomInterstitialManager.class, "INSTANCE", null);
        home = Robolectric.buildActivity(HomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Three seconds of delayed main-thread work are let run, so the tests see the screen as it
        // is once that time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private Intent click(int id) {
        // Clearing first makes a null result mean this click started nothing.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Only the given addresses resolve from now on; anything else makes startActivity throw. */
    private void onlyResolvable(String... uris) {
        // Once checking is on, the screen's error toasts show wherever startActivity finds no
        // match.
        shadowOf(app).checkActivities(true);
        for (String uri : uris) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "viewer";
            info.activityInfo.name = "Viewer";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
        }
    }

    private void assertView(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void homeScreenLoadsAdsAndOffersOnlyTheChosenWallpaper() {
        // After three seconds the root is gone, progress reads 5000, and the banner holds an
        // AdView as its first child.
        assertEquals(View.GONE, home.findViewById(R.id.clRoot).getVisibility());
        assertEquals(5000, home.pbLoading.getProgress());
        assertTrue(((RelativeLayout) home.findViewById(R.id.Baner)).getChildAt(0) instanceof AdView);

        LinearLayout rows = home.findViewById(R.id.llButtons);
        // The native ad frame sits among the button rows, and no view with id faceLabelTSpace is
        // left there.
        assertEquals(rows, home.frNativeAd.getParent());
        assertTrue(home.frNativeAd.getChildAt(0) instanceof NativeAdView);
        assertNull(rows.findViewById(R.id.faceLabelTSpace));

        assertEquals(Gravity.CENTER, ((TextView) home.findViewById(R.id.setT)).getGravity());
        assertEquals(View.GONE, home.findViewById(R.id.instagramLabelT).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.twitterLabelT).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        PackageManager pm = app.getPackageManager();
        // Of the four wallpaper services, only SnowWallpaperService keeps its default state; the
        // other three are disabled.
        for (Class<?> service : new Class<?>[]{RandomWallpaperService.class, RainWallpaperService.class, CloverWallpaperService.class}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(app, service)));
        }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                pm.getComponentEnabledSetting(new ComponentName(app, SnowWallpaperService.class)));
    }

    @Test
    public void onlyTheFirstLaunchSchedulesTheUnlockAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The launch in the @Before method scheduled this alarm, so the null below can only mean
        // the second launch added none.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm()); // taken off the list

        // This second launch shares the application and its preferences with the first one.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void setWallpaperOpensThePreviewOfTheChosenServiceOrSaysItCannot() {
        Intent preview = click(R.id.setT);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(app, SnowWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // With no arguments nothing resolves, so the preview intent fails and the screen shows
        // wallpaper_error instead.
        onlyResolvable();
        assertNull(click(R.id.setT));
        assertEquals(home.getString(R.string.wallpaper_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() {
        assertEquals(new ComponentName(app, SetupActivity.class), click(R.id.themeR).getComponent());
    }

    @Test
    public void storeRowsOpenTheStoreThenTheWebThenSayTheyCannot() {
        String pkg = app.getPackageName();
        assertView("market://details?id=" + pkg, click(R.id.rateLabelT));
        assertView("market://search?q=pub:WallpaperStudio", click(R.id.moreLabelT));
        // Share sends a chooser, and the intent inside it carries this package's https store page
        // as its text.
        Intent share = click(R.id.shareLabelT).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, share.getStringExtra(Intent.EXTRA_TEXT));

        // Once only the http store pages resolve, the market-scheme intents fail and both rows
        // fall back to those pages.
        onlyResolvable("http://play.google.com/store/apps/details?id=" + pkg,
                "http://play.google.com/store/search?q=pub:WallpaperStudio");
        assertView("http://play.google.com/store/apps/details?id=" + pkg, click(R.id.rateLabelT));
        assertView("http://play.google.com/store/search?q=pub:WallpaperStudio", click(R.id.moreLabelT));

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)), "viewer");
        // With neither form resolvable, the rate row starts nothing and shows gp_error.
        assertNull(click(R.id.rateLabelT));
        assertEquals(home.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialRowsOpenTheAppThenTheWebThenSayTheyCannot() {
        assertView("twitter://user?screen_name=KittensWallpaper", click(R.id.twitterLabelT));
        assertView("https://www.facebook.com/KittensLiveWallpaper", click(R.id.faceLabelT));
        // The instagramLabelT row starts with a web address, so when that does not resolve, only
        // its error toast is left.
        assertView("http://instagram.com/", click(R.id.instagramLabelT));

        // Only the twitterLabelT web page resolves, so that row falls back to it, while faceLabelT
        // and instagramLabelT start nothing and each shows its own error string.
        onlyResolvable("https://twitter.com/#!/KittensWallpaper");
        assertView("https://twitter.com/#!/KittensWallpaper", click(R.id.twitterLabelT));
        assertNull(click(R.id.faceLabelT));
        assertEquals(home.getString(R.string.fb_error), ShadowToast.getTextOfLatestToast());
        assertNull(click(R.id.instagramLabelT));
        assertEquals(home.getString(R.string.instagram_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPolicyOpensItsAddress() {
        assertView(home.getString(R.string.privacyPolicyUrl), click(R.id.txtPrivacyPolicy));
    }
}
