/*
 * Stand-in for the host's extension library, which is not to be had: the base of a control, one
 * extension screen shown by one host app. The host calls its lifecycle methods through a_2; the
 * control's requests go to the host as broadcasts. Written for this project from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.a;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.HostIntents;

import java.io.ByteArrayOutputStream;

public class a
{
	protected final Context b;
	/** The host app's package. */
	protected final String c;

	public a(Context context, String hostAppPackageName)
	{
		b = context;
		c = hostAppPackageName;
	}

	/** Start. */
	public void a()
	{
	}

	/** A swipe in a direction. */
	public void a(int direction)
	{
	}

	/** An action that the extension's service hands the control. */
	public void a(int action, Bundle bundle)
	{
	}

	/** A touch. */
	public void a(b event)
	{
	}

	/** An error code from the host. */
	public void b(int code)
	{
	}

	/** Resume: the control is shown. */
	public void c()
	{
	}

	/** Pause: the control is hidden. */
	public void d()
	{
	}

	/** Stop. */
	public void e()
	{
	}

	/** Destroy, after stop. */
	public void f()
	{
	}

	/** Shows the bitmap on the watch. */
	public void a(Bitmap bitmap)
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		send(new Intent(HostIntents.SHOW_BITMAP).putExtra(HostIntents.EXTRA_PNG, png.toByteArray()));
	}

	/** Vibrates on ms, off ms, repeats times. */
	public void a(int on, int off, int repeats)
	{
		send(new Intent(HostIntents.VIBRATE).putExtra(HostIntents.EXTRA_ON, on)
				.putExtra(HostIntents.EXTRA_OFF, off).putExtra(HostIntents.EXTRA_REPEATS, repeats));
	}

	/** Asks the host to start this control. */
	public void l()
	{
		send(new Intent(HostIntents.START_REQUEST));
	}

	/** Asks the host to stop this control. */
	public void m()
	{
		send(new Intent(HostIntents.STOP_REQUEST));
	}

	/** Stops the vibration. */
	public void n()
	{
		send(new Intent(HostIntents.STOP_VIBRATE));
	}

	private void send(Intent intent)
	{
		intent.setPackage(c);
		intent.putExtra(HostIntents.EXTRA_EXTENSION_PACKAGE, b.getPackageName());
		b.sendBroadcast(intent, HostIntents.HOST_PERMISSION);
	}
}
