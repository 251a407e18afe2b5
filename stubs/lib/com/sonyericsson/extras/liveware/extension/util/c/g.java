/*
 * Stand-in for the host's extension library, which is not to be had: the registration
 * information that an extension gives its host. Written for this project from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.c;

import android.content.ContentValues;

public abstract class g
{
	public abstract int a();

	/**
	 * Whether the extension can show on a display of this width and height.
	 */
	public abstract boolean a(int width, int height);

	/**
	 * The values that the host keeps for the extension.
	 */
	public abstract ContentValues b();

	public abstract int c();

	public abstract int d();

	public abstract int e();
}
