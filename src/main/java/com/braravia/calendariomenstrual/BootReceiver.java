package com.braravia.calendariomenstrual;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Boot clears elapsed-realtime alarms, so NotificationService is started to schedule the daily
 * reminder again from the saved Params.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationService.class));
    }
}
