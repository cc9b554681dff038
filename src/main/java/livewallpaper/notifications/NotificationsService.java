/*
 * Schedules the one wake-up alarm that delivers the unlock broadcast to NotificationsReceiver. Its
 * action is set to the package name, which lets the receiver tell it apart from the boot
 * broadcast. The delay depends on the hour one minute from now. Callers create an instance and
 * call stopAlarm and then startAlarm; stopAlarm cancels whatever PendingIntent the instance holds
 * and clears both fields.
 */
package livewallpaper.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;

public class NotificationsService {
    public Context context;
    public AlarmManager am;
    public PendingIntent mAlarmSender;

    public NotificationsService(Context context) {
        this.context = context;
    }

    public void startAlarm() {

        Calendar cal = Calendar.getInstance();
        // The hour is taken from the time one minute ahead, so 09:59 counts as hour 10.
        cal.add(Calendar.MINUTE, 1);

        Intent notificationIntent = new Intent(context, NotificationsReceiver.class);
        notificationIntent.setAction(context.getPackageName());
        mAlarmSender = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // delay in hours, depending on the current hour of day
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int delayHours = 14;
        // Each delay lands the alarm roughly between 10:00 and 19:59 the next day: at 08:00, 34 h
        // gives 18:00; at 15:00, 24 h gives 15:00; at 21:00, 14 h gives 11:00.
        if (hour < 10) {
            delayHours = 34;
        } else if (hour < 20) {
            delayHours = 24;
        } else {
            delayHours = 14;
        }

        // 34, 24 or 14 hours from now. The largest product,
        // 34*3,600,000 = 122,400,000, still fits in an int.
        long atTime = SystemClock.elapsedRealtime() + delayHours * 60 * 60 * 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The elapsed-realtime clock counts sleep and ignores wall-clock changes, and the
            // WAKEUP type wakes the device. From API 19, set() may be deferred and batched, so
            // setExact keeps the time.
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, atTime, mAlarmSender);
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, atTime, mAlarmSender);
        }

    }

    public void stopAlarm() {
        am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmSender != null) {
            am.cancel(mAlarmSender);
        }
        // Clearing both fields means a repeated stopAlarm call cancels nothing more.
        mAlarmSender = null;
        am = null;

    }
}
