/*
 * Posts the unlock notification for the next locked background and keeps the unlock alarm chain
 * going. On device boot it only reschedules the alarm through NotificationsService, and only while
 * MyApp still reports a background to unlock. On the alarm broadcast, whose action is the package
 * name set in NotificationsService.startAlarm, it first tells a running SetupActivity which
 * background was unlocked. It then clears that background's flag in the shared preferences, shows
 * a notification with the background image, and schedules the next alarm if another background
 * remains.
 */
package livewallpaper.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;

import livewallpaper.MyApp;
import livewallpaper.R;
import livewallpaper.screens.HomeActivity;

public class NotificationsReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;
    /**
     * Holds the asset stream only while the background image is being decoded in onReceive.
     */
    InputStream bg;
    /**
     * Big-picture image for the notification: the background's JPEG asset, or the launcher icon
     * when opening that asset throws.
     */
    public Bitmap pozadina;

    // Notification channels
    public final String CHANNEL_ONE_ID = "com.wallpaperstudio.one";
    /**
     * Both the channel id and this name are passed to NotificationChannel on API 26 and above.
     */
    public final String CHANNEL_ONE_NAME = "Channel One";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the alarm here.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // Pending alarms are lost on reboot, so the chain is restarted here; a null result
            // from MyApp ends it.
            if (MyApp.nextBackgroundToUnlock(context) != null) {
                NotificationsService alarm = new NotificationsService(context);
                alarm.stopAlarm();
                alarm.startAlarm();
            }
        } else {
            // Only the alarm broadcast built in NotificationsService.startAlarm carries the
            // package name as its action, so any other action is ignored.
            if (intent.getAction().equalsIgnoreCase(context.getPackageName())) {
                String bgToUnlock = MyApp.nextBackgroundToUnlock(context);
                // An empty name is treated like null: nothing is posted and no further alarm is
                // set.
                if (bgToUnlock != null && !bgToUnlock.equalsIgnoreCase("")) {

                    //Notify Settings activity if currently running
                    Intent customIntent = new Intent(context.getPackageName() + MyApp.CUSTOM_INTENT_ACTION);
                    // Limiting the broadcast to this package lets the non-exported receiver
                    // registered in SetupActivity.onCreate get it; that receiver parses the number
                    // after "bg" from this extra.
                    customIntent.setPackage(context.getPackageName());
                    customIntent.putExtra(MyApp.BGD_TO_UNLOCK_INDEX, bgToUnlock);
                    context.sendBroadcast(customIntent);

                    //Allow background to be set...

                    SharedPreferences prefs = context.getSharedPreferences(HomeActivity.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
                    // Writes false under backgrounds_<name>, e.g. backgrounds_bg3 for the name
                    // bg3; apply() saves asynchronously, so the write isn't waited on.
                    prefs.edit().putBoolean("backgrounds_" + bgToUnlock, false).apply();

                    Intent notIntent = new Intent(context, HomeActivity.class);
                    AssetManager am = context.getAssets();
                    try {
                        // For the name bg3 this reads gfx/bg3.jpg; a missing asset throws and
                        // sends control to the fallback below.
                        bg = am.open("gfx/" + bgToUnlock + ".jpg");
                        pozadina = BitmapFactory.decodeStream(bg);
                        bg.close();
                    } catch (Exception e) {
                        e.printStackTrace();

                        // The fallback keeps the big-picture style supplied with an image.
                        pozadina = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
                    }
                    // NEW_TASK is required because the activity is started from a receiver's
                    // context, and CLEAR_TASK makes a tap open HomeActivity on a fresh task.
                    notIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent serves both
                    // the tap and the action button.
                    PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                            notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // Create the NotificationChannel, but only on API 26+ because
                        // the NotificationChannel class is new and not in the support library
                        int importance = NotificationManager.IMPORTANCE_HIGH;
                        NotificationChannel channelOne = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, importance);
                        // Creating a channel whose id already exists doesn't add a second one, so
                        // running this on every alarm is allowed.
                        notificationManager.createNotificationChannel(channelOne);

                        // From API 26 on, a notification needs a channel id, and auto-cancel
                        // removes it once tapped.
                        Notification.Builder notificationBuilder = new Notification.Builder(context, CHANNEL_ONE_ID)
                                .setContentTitle(context.getString(R.string.notification_from))
                                .setContentText(context.getString(R.string.notification_main_text))
                                .setContentIntent(pIntent)
                                .setSmallIcon(R.drawable.ic_launcher)

                                .setStyle(new Notification.BigPictureStyle().bigPicture(pozadina))
                                .addAction(R.drawable.ic_launcher,
                                        context.getString(R.string.notification_icon_text), pIntent)

                                .setAutoCancel(true);

                        // Both branches use the fixed id 1250, so a new unlock notification
                        // replaces one that is still showing instead of stacking.
                        notificationManager.notify(1250, notificationBuilder.build());
                    } else {
                        // this is for below API 26
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(context)
                                        .setSmallIcon(R.drawable.ic_launcher)
                                        .setContentTitle(context.getString(R.string.notification_from))
                                        .setContentText(context.getString(R.string.notification_main_text))
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pozadina))

                                        .setContentIntent(pIntent)
                                        .addAction(R.drawable.ic_launcher,
                                                context.getString(R.string.notification_icon_text), pIntent);

                        // Below API 26 there are no channels, so the compat builder needs no id;
                        // DEFAULT_ALL adds the default sound, vibration and lights.
                        notificationManager.notify(1250, mBuilder.build());
                    }
                    // Set the alarm here.
                    NotificationsService alarm = new NotificationsService(context);
                    // The next background is checked again at this point; startAlarm rebuilds the
                    // same PendingIntent, and AlarmManager replaces any alarm still set for an
                    // equal one.
                    if (MyApp.nextBackgroundToUnlock(context) != null) {
                        alarm.stopAlarm();
                        alarm.startAlarm();
                    }
                }
            }
        }
    }
}
