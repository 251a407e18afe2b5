/*
 * Supplies the extension's registration data. The ContentValues from b() name the about activity,
 * the display strings, the extension key, two icon values built by d_2.a and the package name.
 * a(width, height) accepts a size only when both sides match the smart_watch_control dimensions.
 */
package com.evraro.smartwatch.countdown;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.d_2;

/**
 * Registration information of the extension.
 */
class ExtensionRegistration extends com.sonyericsson.extras.liveware.extension.util.c.g
{
	private final Context context;

	public ExtensionRegistration(final Context context)
	{
		this.context = context;
	}

	@Override
	public int a() 
	{
		return 0;
	}

	@Override
	public boolean a(final int width, final int height)
	{
		// getDimension returns a float, so each int is widened and must equal it exactly, e.g. 128
		// matches 128.0 but not 128.5.
		return width == context.getResources().getDimension(R.dimen.smart_watch_control_width) && height == context.getResources().getDimension(R.dimen.smart_watch_control_height);
	}

	@Override
	public ContentValues b() 
	{
		ContentValues values = new ContentValues();
		values.put("configurationActivity", "com.evraro.smartwatch.countdown.AboutActivity");
		values.put("configurationText", context.getString(R.string.about));
		values.put("name", context.getString(R.string.extension_name));
		// Same string that TimerExtensionService passes to its base constructor.
		values.put("extension_key", "com.evraro.timer");
		values.put("iconLargeUri", d_2.a(context, R.drawable.ic_launcher));
		values.put("extensionIconUri", d_2.a(context, R.drawable.timr_36x36));
		values.put("packageName", context.getPackageName());
		return values;
	}

	@Override
	public int c() 
	{
		return 0;
	}
	
	@Override
	public int d() 
	{
		return 1;
	}
	
	@Override
	public int e() 
	{
		return 0;
	}
}
