/*
 * Stand-in for the host's extension library, which is not to be had: the base of an extension
 * service. It acts on the host's intents, which the extension's receiver forwards: it answers a
 * registration request and creates, drives and forgets one control for each host app. Written for
 * this project from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class a_2 extends Service
{
	private final String extensionKey;
	/** The running controls, keyed by host app package name. */
	private final Map<String, com.sonyericsson.extras.liveware.extension.util.a.a> controls = new HashMap<>();

	public a_2(String extensionKey)
	{
		this.extensionKey = extensionKey;
	}

	/**
	 * Creates the control for a host app.
	 */
	public abstract com.sonyericsson.extras.liveware.extension.util.a.a a(String hostAppPackageName);

	/**
	 * The registration information.
	 */
	protected abstract com.sonyericsson.extras.liveware.extension.util.c.g a();

	protected abstract boolean b();

	/**
	 * Hands an action to the host app's running control. False when none runs.
	 */
	public boolean a(int action, String hostAppPackageName, Bundle bundle)
	{
		com.sonyericsson.extras.liveware.extension.util.a.a control = controls.get(hostAppPackageName);
		if (control == null)
		{
			return false;
		}
		control.a(action, bundle);
		return true;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		String host = intent.getStringExtra(HostIntents.EXTRA_HOST_PACKAGE);
		if (HostIntents.REGISTER.equals(action))
		{
			register(host, intent.getIntExtra(HostIntents.EXTRA_WIDTH, 0), intent.getIntExtra(HostIntents.EXTRA_HEIGHT, 0));
		}
		else if (HostIntents.START.equals(action))
		{
			com.sonyericsson.extras.liveware.extension.util.a.a control = a(host);
			controls.put(host, control);
			control.a();
		}
		else if (host != null && controls.containsKey(host))
		{
			com.sonyericsson.extras.liveware.extension.util.a.a control = controls.get(host);
			if (HostIntents.RESUME.equals(action))
			{
				control.c();
			}
			else if (HostIntents.PAUSE.equals(action))
			{
				control.d();
			}
			else if (HostIntents.STOP.equals(action))
			{
				controls.remove(host);
				control.e();
				control.f();
			}
			else if (HostIntents.TOUCH.equals(action))
			{
				control.a(new com.sonyericsson.extras.liveware.extension.util.a.b(intent.getIntExtra(HostIntents.EXTRA_ACTION, 0),
						intent.getIntExtra(HostIntents.EXTRA_X, 0), intent.getIntExtra(HostIntents.EXTRA_Y, 0)));
			}
			else if (HostIntents.SWIPE.equals(action))
			{
				control.a(intent.getIntExtra(HostIntents.EXTRA_DIRECTION, 0));
			}
			else if (HostIntents.ERROR.equals(action))
			{
				control.b(intent.getIntExtra(HostIntents.EXTRA_ERROR_CODE, 0));
			}
		}
		return START_STICKY;
	}

	/**
	 * Answers the host with the registration's values when the registration accepts its display.
	 */
	private void register(String host, int width, int height)
	{
		com.sonyericsson.extras.liveware.extension.util.c.g registration = a();
		if (!registration.a(width, height))
		{
			Log.d(extensionKey, "Display " + width + "x" + height + " not supported");
			return;
		}
		Intent answer = new Intent(HostIntents.REGISTRATION);
		ContentValues values = registration.b();
		for (String key : values.keySet())
		{
			answer.putExtra(key, values.getAsString(key));
		}
		answer.putExtra(HostIntents.EXTRA_NUMBERS, new int[] {registration.a(), registration.c(), registration.d(), registration.e()});
		answer.setPackage(host);
		answer.putExtra(HostIntents.EXTRA_EXTENSION_PACKAGE, getPackageName());
		sendBroadcast(answer, HostIntents.HOST_PERMISSION);
	}
}
