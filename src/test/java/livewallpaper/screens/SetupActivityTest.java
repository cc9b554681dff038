/*
 * Drives the settings screen under Robolectric and checks what a user would see: the banner and
 * preference rows, saving a picked option, interstitials on changes and on back, the background
 * chooser with its locks, rewarded-video unlocks, and the store and policy links with their
 * fallbacks. Before each test, the static INSTANCE field of both ad managers is cleared. Each test
 * then opens a fresh activity through open, which also runs the main looper until it is idle. Taps
 * on rows go through tap, so the list view routes them as on a device. idle is called after each
 * step whose outcome is queued on the main looper, before that outcome is asserted.
 */
package livewallpaper.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import livewallpaper.R;
import livewallpaper.adsHelpers.CustomInterstitialManager;
import livewallpaper.adsHelpers.CustomVideoRewardManager;
import livewallpaper.custom.customPreferences.MoreAppsPreference;
import livewallpaper.custom.customPreferences.NativePreference;
import livewallpaper.custom.customPreferences.PrivacyPolicyPreference;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * The application context the activities run in; the shared preferences and resource strings
     * checked below are read through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void resetAdManagers() {
        // The fields are set by name, so renaming INSTANCE in either manager makes every test fail
        // at run time rather than at compile time.
        ReflectionHelpers.setStaticField(CustomInterstitialManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(CustomVideoRewardManager.class, "INSTANCE", null);
    }

    private SharedPreferences prefs() {
        // Uses the same file name and mode as HomeActivity.SHARED_PREFS_NAME, so values the screen
        // saves there can be read here.
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted work such as a dialog closing or an
        // ad callback has happened before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SetupActivity open() {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle after it runs what those steps posted.
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        idle();
        return activity;
    }

    // Taps a settings row: the list view hands the tap to the PreferenceScreen, as on a device.
    private static void tap(SetupActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity, because the adapter's items are the Preference objects
            // themselves; the matching position is what performItemClick needs.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // Fails instead of returning quietly, so a key missing from the screen shows up as a clear
        // failure.
        fail(key + " is not listed");
    }

    private static View row(SetupActivity activity, String key) {
        // Builds a new row view for the preference, with the list as its parent; clicks on it
        // reach the listeners that the preference sets on this view.
        return activity.findPreference(key).getView(null, activity.getListView());
    }

    // A chooser row holds its name, its lock and its radio button.
    private static View lock(ViewGroup rows, int i) {
        // Index 1 is the lock; index 2 is the radio button that the unlock test checks.
        return ((ViewGroup) rows.getChildAt(i)).getChildAt(1);
    }

    private static int interstitialsShown() {
        // ShadowLog keeps the logs for the whole test, so this is a running total; callers compare
        // it before and after.
        return (int) ShadowLog.getLogsForTag("TAG").stream()
                .filter(item -> item.msg.equals("The ad was shown.")).count();
    }

    @Test
    public void settingsScreenShowsAdsAndRowsSavesAChangeAndClosesOnBack() {
        SetupActivity activity = open();
        // The banner is expected as the first child of its holder once setup has finished.
        assertTrue(((ViewGroup) activity.findViewById(R.id.rlAdViewHolder)).getChildAt(0) instanceof AdView);
        assertTrue(activity.findPreference("nativeAdPreference") instanceof NativePreference);
        // The privacy and more-apps rows sit inside groups, so they are looked up through their
        // group.
        assertTrue(((PreferenceGroup) activity.findPreference("privacyPolicy"))
                .findPreference("privacyPolicyPreference") instanceof PrivacyPolicyPreference);
        assertTrue(((PreferenceGroup) activity.findPreference("recommended"))
                .findPreference("moreAppsPreference") instanceof MoreAppsPreference);

        tap(activity, "optionSnowSpeed");
        idle(); // the list dialog is drawn; it closes itself by a post to its window after a pick
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
        idle();
        // Position 2 of the speed list is expected to save "fast".
        assertEquals("fast", prefs().getString("optionSnowSpeed", null));
        // A change alone must not finish the screen; only back does, as the next step checks.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOneChangeInFiveShowsAnInterstitialAndBackClosesAfterOne() {
        SetupActivity activity = open();
        Preference speed = activity.findPreference("optionSnowSpeed");
        // 500 changes at p = 0.2 give a mean of 100 and a standard deviation of sqrt(500 × 0.2 ×
        // 0.8) ≈ 8.94, so 50 and 150 are each about 5.6 sigma away.
        for (int i = 0; i < 500; i++) {
            // Calls the listener directly instead of tapping, so no dialog opens; it must accept
            // the value every time, whether or not an ad shows.
            assertTrue(speed.getOnPreferenceChangeListener().onPreferenceChange(speed, "slow"));
            idle();
        }
        int shown = interstitialsShown();
        // changeSettingsFrequency is 20 (percent): 100 expected, the bounds are over 5 sigma away.
        assertTrue("shown " + shown, shown > 50 && shown < 150);
        assertFalse(activity.isFinishing());

        // Back shows one on about 3 presses in 10; press until one did, every press must close.
        for (int i = 0; i < 30 && interstitialsShown() == shown; i++) {
            // Each press uses a new activity, because a finished one cannot be backed again; at 3
            // in 10, the chance that 30 presses show nothing is 0.7^30 ≈ 0.00002.
            SetupActivity other = open();
            other.onBackPressed();
            idle();
            assertTrue(other.isFinishing());
        }
    }

    @Test
    public void chooserListsBackgroundsWithLocksAndAdAndSavesAFreeChoice() {
        SetupActivity activity = open();
        tap(activity, "optionBackground");
        // getDialog is read only after the tap, because the dialog exists only while the
        // preference shows it.
        Dialog dialog = ((DialogPreference) activity.findPreference("optionBackground")).getDialog();
        ViewGroup rows = dialog.findViewById(R.id.bgSelectionMain);
        // Child i is background bg(i+1); bg1 to bg5 have a hidden lock, and bg6 to bg10, from i =
        // 5 on, have a visible one.
        assertEquals(10, rows.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertEquals("bg" + (i + 1), i >= 5 ? View.VISIBLE : View.INVISIBLE, lock(rows, i).getVisibility());
        }
        View adSlot = dialog.findViewById(R.id.flNativeItemRoot);
        // The native ad slot starts hidden and is expected to appear only once queued main-looper
        // work has run.
        assertEquals(View.GONE, adSlot.getVisibility());
        idle();
        assertEquals(View.VISIBLE, adSlot.getVisibility());

        // Child 2 is bg3, a free row: clicking it saves it and closes the dialog, with no alert.
        rows.getChildAt(2).performClick();
        idle();
        assertEquals("bg3", prefs().getString("optionBackground", null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockedRowUnlocksByRewardedVideoOrShowsTheLockedAlertWithoutOne() {
        SetupActivity activity = open();
        tap(activity, "optionBackground");
        ViewGroup rows = ((DialogPreference) activity.findPreference("optionBackground"))
                .getDialog().findViewById(R.id.bgSelectionMain);

        // Child 6 is bg7, which is locked; because a rewarded video was loaded at open, the click
        // asks the user to watch it.
        rows.getChildAt(6).performClick();
        AlertDialog watch = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_watch_video_to_unlock_message), shadowOf(watch).getMessage());
        watch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // getBoolean's default of true would read a missing key as locked, so false here proves
        // the flag was written as unlocked.
        assertFalse(prefs().getBoolean("backgrounds_bg7", true));
        assertEquals("bg7", prefs().getString("optionBackground", null));
        assertEquals(View.INVISIBLE, lock(rows, 6).getVisibility());
        assertTrue(((RadioButton) ((ViewGroup) rows.getChildAt(6)).getChildAt(2)).isChecked());
        assertEquals(app.getString(R.string.background_unlocked_by_watching_video), ShadowToast.getTextOfLatestToast());

        // No rewarded video loaded yet: the locked row only tells that it is locked.
        ReflectionHelpers.setStaticField(CustomVideoRewardManager.class, "INSTANCE", null);
        // With INSTANCE cleared, bg8 gets the plain locked alert; the default of false proves its
        // flag is stored as true.
        rows.getChildAt(7).performClick();
        assertEquals(app.getString(R.string.alert_background_locked_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(prefs().getBoolean("backgrounds_bg8", false));
    }

    @Test
    public void rewardsAfterTheScreenIsOpenedAgainReachTheOpenScreen() {
        // A first screen is opened and closed, then a second is used, so the rewards must reach
        // the new activity rather than the finished one.
        open().onBackPressed();
        idle();
        SetupActivity activity = open();
        tap(activity, "optionBackground");
        ViewGroup rows = ((DialogPreference) activity.findPreference("optionBackground"))
                .getDialog().findViewById(R.id.bgSelectionMain);
        // Children 6 and 7 are bg7 and bg8; unlocking the second as well shows that a video is
        // offered again after the first is used.
        for (int i : new int[]{6, 7}) {
            rows.getChildAt(i).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(View.INVISIBLE, lock(rows, i).getVisibility());
        }
    }

    /** Counts what the reward manager tells it. */
    private static class Told implements CustomVideoRewardManager.RewardedVideoListener {
        /**
         * The number of failed-to-show callbacks; the other two callbacks do nothing.
         */
        int failed;

        @Override
        public void onUserEarnedReward() {
        }

        @Override
        public void onVideoAdFailedToShowFullScreenContent() {
            failed++;
        }

        @Override
        public void onVideoAdDismissedFullScreenContent() {
        }
    }

    @Test
    public void aVideoThatFailsToShowTellsTheLatestListenerAndIsReplaced() {
        SetupActivity activity = open(); // loads a video with itself as the listener
        CustomVideoRewardManager videos = CustomVideoRewardManager.getInstance();
        Told latest = new Told();
        // Loading again with latest as the listener means the failure below must reach latest, not
        // the activity.
        videos.loadVideoReward(activity, app.getString(R.string.adMob_video_reward_id), latest);
        activity.finish(); // no longer in the foreground, so the video cannot show

        // true is expected even though the show then fails, and the failure arrives at once:
        // failed is already 1 before any idle.
        assertTrue(videos.showVideoReward(activity));
        assertEquals(1, latest.failed);
        // The failed video is dropped straight away; a replacement is available only after idle
        // has run the new load.
        assertFalse(videos.isVideoAvailable());
        idle();
        assertTrue(videos.isVideoAvailable());
    }

    @Test
    public void moreAppsAndPrivacyRowsOpenTheStoreAndThePolicy() {
        SetupActivity activity = open();
        // The more-apps row takes its click on the text view, whereas the privacy row takes it on
        // the whole row.
        row(activity, "moreAppsPreference").findViewById(R.id.txtPreferenceText).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:" + app.getString(R.string.moreWallpapers), store.getDataString());

        row(activity, "privacyPolicyPreference").performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(app.getString(R.string.privacyPolicyUrl), policy.getDataString());
    }

    @Test
    public void storeFallsBackToTheWebThenToAToastAndThePolicyToAToast() {
        SetupActivity activity = open();
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so both links fall back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        View moreApps = row(activity, "moreAppsPreference").findViewById(R.id.txtPreferenceText);
        moreApps.performClick();
        // Neither the market intent nor the web intent resolves yet, so the more-apps click ends
        // in the gp_error toast.
        assertEquals(app.getString(R.string.gp_error), ShadowToast.getTextOfLatestToast());
        row(activity, "privacyPolicyPreference").performClick();
        assertEquals(app.getString(R.string.privacy_policy_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        String web = "http://play.google.com/store/search?q=pub:" + app.getString(R.string.moreWallpapers);
        // A browser registered for the exact web URL lets the next click resolve that fallback,
        // while the market intent still fails.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "com.example.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        moreApps.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
