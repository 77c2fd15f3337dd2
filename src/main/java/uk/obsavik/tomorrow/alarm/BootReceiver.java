/*
 * Sets the daily repeating reminder again after the device boots, because AlarmManager alarms do
 * not survive a reboot. The same daily intent is passed as both the old and the new intent, so
 * updateAlarm cancels any matching alarm before creating it again.
 */
package uk.obsavik.tomorrow.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import uk.obsavik.tomorrow.util.Utils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("Received intent in boot receiver");
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            RecurringAlarmHandler rh = new RecurringAlarmHandler(context);
            Intent dailyIntent = Utils.getDailyAlarmIntent(context);
            rh.updateAlarm(Utils.getAlarmTime(context), AlarmReceiver.DAILY_REQUEST_CODE, dailyIntent, dailyIntent, true);
        }
    }
}
