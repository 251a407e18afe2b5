/*
 * Stand-in for the host's extension library, which is not to be had: resource URIs that the host
 * can load. Written for this project from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.Context;

public final class d_2
{
	/**
	 * The android.resource:// URI of one of the extension's resources.
	 */
	public static String a(Context context, int resourceId)
	{
		return "android.resource://" + context.getPackageName() + "/" + resourceId;
	}

	private d_2()
	{
	}
}
