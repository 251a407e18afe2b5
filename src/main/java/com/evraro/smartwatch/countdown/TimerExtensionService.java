/*
 * Background service for the extension: it creates a TimerControl per host package, supplies
 * ExtensionRegistration and handles wake alarms. Controls store end times in the "timer"
 * preferences keyed by host package. scheduleAlarm sets one elapsed-realtime wake alarm for the
 * earliest future entry, which reaches ExtensionReceiver and comes back here as ACTION_TRIGGER.
 * onStartCommand then signals or starts the control for each expired entry and swaps the
 * receiver's wake lock for a short timed one.
 */
package com.evraro.smartwatch.countdown;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.a_2;

import java.util.Map;

/**
 * Extension service for the countdown timer.
 */
public class TimerExtensionService extends a_2 
{
	public static final String ACTION_TRIGGER = "com.evraro.smartwatch.timer.TRIGGER";
	/**
	 * Shared with ExtensionReceiver across threads, hence volatile; replaced rather than reused
	 * after each trigger.
	 */
	static volatile PowerManager.WakeLock wakeLock;
	
	/**
	 * Create the extension service.
	 */
	public TimerExtensionService() 
	{
		super("com.evraro.timer");
	}
	
	public static void scheduleAlarm(Context context)
	{
		Intent wakeAlarmIntent = new Intent(ACTION_TRIGGER);

		// Deliver the alarm to ExtensionReceiver.
		wakeAlarmIntent.setClass(context, ExtensionReceiver.class);

		// FLAG_NO_CREATE returns null unless a matching PendingIntent already exists, so this only
		// looks up a previous alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, wakeAlarmIntent,
		        PendingIntent.FLAG_NO_CREATE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if(alarmIntent != null)
		{
			Log.d("TimerExtension", "Clear current wake up alarm");
			// An alarm is already set, remove it and cancel the pending intent.
			alarmManager.cancel(alarmIntent);
			// Cancelling the PendingIntent as well means the lookup above finds nothing until a
			// new alarm is set.
			alarmIntent.cancel();
		}

		SharedPreferences preferences = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
		Map<String, ?> timers = preferences.getAll();
		
		if (!timers.isEmpty())
		{
			Log.d("TimerExtension", "Schedule wake up alarm");
			
			// Find the earliest alarm time.
			long nextAlarm = Long.MAX_VALUE;
			// Entries already past are skipped, e.g. now+5000 and now+2000 give now+2000. If every
			// entry is past, nextAlarm stays Long.MAX_VALUE and is passed to set as is.
			for (String key : timers.keySet())
			{
				long time = preferences.getLong(key, 0);
				if (time >= SystemClock.elapsedRealtime())
				{
					nextAlarm = Math.min(time, nextAlarm);
				}
			}			
			
			alarmIntent = PendingIntent.getBroadcast(context, 0, wakeAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The same request code and intent are reused, so each call replaces the previous
			// schedule and one alarm exists at a time.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextAlarm, alarmIntent);
		}
	}

	/**
	 * Request the host app to start the control.
	 */
	private void startControl(final String hostAppPackageName)
	{
		Intent startIntent = new Intent("com.sonyericsson.extras.aef.control.START_REQUEST");
		// The preference key is used as the target host package; only receivers holding the
		// host-app permission get the broadcast.
		startIntent.setPackage(hostAppPackageName);
		startIntent.putExtra("aea_package_name", getPackageName());
		sendBroadcast(startIntent, "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION");
	}
	
	private void showExpiredTimers()
	{
		SharedPreferences preferences = getSharedPreferences("timer", Context.MODE_PRIVATE);
		Map<String, ?> timers = preferences.getAll();
		for (String key : timers.keySet())
		{
			long time = preferences.getLong(key, 0);
			// Unlike scheduleAlarm, this takes entries at or before now, and it leaves them in the
			// preferences.
			if (time <= SystemClock.elapsedRealtime())
			{
				Log.d("TimerExtension", "Signal timer control to show alarm");

				// The timer expired, show an alarm message in the control.
				if (!a(0, key, null))
				{
					Log.d("TimerExtension", "Control is not running, start it");
					// The control is not running, start it and it will pick up the pending alarm.
					startControl(key);
				}
			
			}
		}
	
	}

	@Override
	public com.sonyericsson.extras.liveware.extension.util.a.a a(final String hostAppPackageName) 
	{
		return new TimerControl(this, hostAppPackageName);
	}

	@Override
	protected com.sonyericsson.extras.liveware.extension.util.c.g a() 
	{
		return new ExtensionRegistration(this);
	}

	@Override
	protected boolean b() 
	{
		return false;
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Log.d("TimerExtension", "onDestroy");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d("TimerExtension", "onStartCommand with intent " + intent);

		if (intent == null)
		{
			// In case we are restarted after a kill.
			stopSelf(startId);
			// START_NOT_STICKY keeps the system from restarting the service with another null
			// intent.
			return START_NOT_STICKY;
		}
		else if (ACTION_TRIGGER.equals(intent.getAction()))
		{		
			// An alarm was triggered. Show it.
			showExpiredTimers();
			
			// Only a lock left held by ExtensionReceiver is swapped. The new one is acquired
			// before the old is released, so the CPU stays held through the handover and for 5 s
			// after.
			if (wakeLock != null && wakeLock.isHeld())
			{
				PowerManager.WakeLock oldWakeLock = wakeLock;
				
				PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimerExtension");
				wakeLock.acquire(5000);
				
				oldWakeLock.release();
			}
		}
		
		// Every non-null intent, the trigger included, is then passed to the base class.
		return super.onStartCommand(intent, flags, startId);
	}
}
