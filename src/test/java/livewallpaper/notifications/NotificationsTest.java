/*
 * Drives the background-unlock chain through its alarms. NotificationsService schedules an alarm,
 * and firing it hands the alarm's saved intent to NotificationsReceiver. The receiver unlocks the
 * next locked background, posts a notification and schedules the next alarm until none is locked.
 * Alarms are read from Robolectric's alarm shadow, and a lock is a true backgrounds_bgN
 * preference.
 */
package livewallpaper.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import livewallpaper.R;
import livewallpaper.adsHelpers.CustomInterstitialManager;
import livewallpaper.adsHelpers.CustomVideoRewardManager;
import livewallpaper.custom.customPreferences.BackgroundSelectionDialogPreference;
import livewallpaper.screens.HomeActivity;
import livewallpaper.screens.SetupActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void resetAdManagers() {
        // The ad managers keep static instances that outlive a single test; clearing them stops an
        // earlier test's instance from being reused.
        ReflectionHelpers.setStaticField(CustomInterstitialManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(CustomVideoRewardManager.class, "INSTANCE", null);
    }

    @After
    public void restoreZone() {
        // alarmWaitsLongerTheEarlierInTheDayItIsSet moves the default zone, which would otherwise
        // leak into later tests.
        TimeZone.setDefault(zone);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    // Fires the scheduled alarm as AlarmManager does: the one-shot alarm goes, its intent reaches
    // the receiver it names.
    private void fire(ScheduledAlarm alarm) {
        // getNextScheduledAlarm also takes the alarm off the list, so any alarm seen after this
        // call was scheduled by the receiver.
        assertEquals(alarm, alarms().getNextScheduledAlarm());
        new NotificationsReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Runs work that the receiver posted to the main thread before the test reads its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmUnlocksTheNextBackgroundNotifiesAndSchedulesTheNext() throws Exception {
        new NotificationsService(app).startAlarm();
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());

        fire(alarm);
        assertFalse(prefs().getBoolean("backgrounds_bg6", true));
        assertTrue(prefs().getBoolean("backgrounds_bg7", false));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1250);
        assertEquals(app.getString(R.string.notification_from), n.extras.getString(Notification.EXTRA_TITLE));
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(100, picture.getWidth()); // gfx/bg6.jpg is 100 px wide, the launcher icon 48
        assertEquals(HomeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmWaitsLongerTheEarlierInTheDayItIsSet() {
        // Each pair is the local hour the alarm is set in and the expected wait in hours. 9 + 34
        // and 20 + 14 land on hours 19 and 10 of a later day, and 10 + 24 and 19 + 24 land on the
        // same hour a day later.
        int[][] hourAndDelay = {{9, 34}, {10, 24}, {19, 24}, {20, 14}};
        for (int[] c : hourAndDelay) {
            // startAlarm reads the hour one minute ahead; pick the zone where that is c[0].
            int utcHour = (int) ((System.currentTimeMillis() + 60_000) / 3_600_000 % 24);
            // For example, with utcHour 15 and a wanted hour of 9, (9 - 15 + 24) % 24 = 18 gives
            // GMT+18:00, where 15 + 18 = 33 reads as hour 9.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (c[0] - utcHour + 24) % 24)));
            new NotificationsService(app).startAlarm();
            // Taking the alarm off the list leaves the next pass only its own alarm to read.
            ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
            assertEquals("hour " + c[0], c[1] * 3_600_000L, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
        }
    }

    @Test
    public void chainEndsWithTheLastUnlockAndBootReschedulesOnlyWhileAnyIsLocked() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new NotificationsReceiver().onReceive(app, boot);
        new NotificationsReceiver().onReceive(app, boot);
        // A second boot while an alarm is pending still leaves a single alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        for (int i = 6; i <= 10; i++) {
            ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
            assertNotNull("alarm for bg" + i, alarm);
            fire(alarm);
            assertFalse(prefs().getBoolean("backgrounds_bg" + i, true));
        }
        // Firing the alarm that unlocks bg10 schedules no further one.
        assertNull(alarms().peekNextScheduledAlarm());

        new NotificationsReceiver().onReceive(app, boot);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void unlockReachesTheOpenChooser() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        BackgroundSelectionDialogPreference chooser =
                (BackgroundSelectionDialogPreference) activity.findPreference("optionBackground");
        ReflectionHelpers.callInstanceMethod(chooser, "onClick");
        // The sixth tile of the chooser is bg6, and its second child is visible while bg6 is
        // locked.
        ViewGroup bg6 = (ViewGroup) ((ViewGroup) chooser.getDialog().findViewById(R.id.bgSelectionMain)).getChildAt(5);
        assertEquals(View.VISIBLE, bg6.getChildAt(1).getVisibility());

        new NotificationsService(app).startAlarm();
        fire(alarms().peekNextScheduledAlarm());
        // The unlock reaches the dialog that is already open, and the tile can then be picked,
        // saving bg6 as optionBackground.
        assertEquals(View.INVISIBLE, bg6.getChildAt(1).getVisibility());
        bg6.performClick();
        assertEquals("bg6", prefs().getString("optionBackground", null));
    }
}
