/*
 * Forwards every broadcast it receives to TimerExtensionService as an explicit copy of the intent.
 * For the trigger action it first takes a partial wake lock and stores it in the service's static
 * field, so the CPU stays awake until the service swaps it for a timed lock.
 */
package com.evraro.smartwatch.countdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Receiver for wake alarms.
 *
 */
public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (TimerExtensionService.ACTION_TRIGGER.equals(intent.getAction())) {
            // A lock still held from an earlier trigger is kept rather than replaced.
            if (TimerExtensionService.wakeLock == null || !TimerExtensionService.wakeLock.isHeld()) {
                TimerExtensionService.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"ExtensionReceiver");
                TimerExtensionService.wakeLock.acquire();
            }
        }
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setClass(context, TimerExtensionService.class);
        context.startService(serviceIntent);
    }
}
