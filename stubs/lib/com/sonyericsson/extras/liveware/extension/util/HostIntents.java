/*
 * Stand-in for the host's extension library, which is not to be had: the intents and extras that
 * pass between the host app and the extension, in one place. Written for this project from its
 * callers.
 */
package com.sonyericsson.extras.liveware.extension.util;

public final class HostIntents
{
	private static final String PREFIX = "com.sonyericsson.extras.aef.control.";

	/** Sent by the host to the extension; each carries the host's package in EXTRA_HOST_PACKAGE. */
	public static final String REGISTER = PREFIX + "REGISTER";
	public static final String START = PREFIX + "START";
	public static final String RESUME = PREFIX + "RESUME";
	public static final String PAUSE = PREFIX + "PAUSE";
	public static final String STOP = PREFIX + "STOP";
	public static final String TOUCH = PREFIX + "TOUCH";
	public static final String SWIPE = PREFIX + "SWIPE";
	public static final String ERROR = PREFIX + "ERROR";

	/** Sent by the extension to the host; each carries the extension's package in EXTRA_EXTENSION_PACKAGE. */
	public static final String REGISTRATION = PREFIX + "REGISTRATION";
	public static final String SHOW_BITMAP = PREFIX + "SHOW_BITMAP";
	public static final String VIBRATE = PREFIX + "VIBRATE";
	public static final String STOP_VIBRATE = PREFIX + "STOP_VIBRATE";
	public static final String START_REQUEST = PREFIX + "START_REQUEST";
	public static final String STOP_REQUEST = PREFIX + "STOP_REQUEST";

	public static final String HOST_PERMISSION = "com.sonyericsson.extras.liveware.aef.HOSTAPP_PERMISSION";

	public static final String EXTRA_HOST_PACKAGE = "host_package_name";
	public static final String EXTRA_EXTENSION_PACKAGE = "aea_package_name";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_X = "x";
	public static final String EXTRA_Y = "y";
	public static final String EXTRA_DIRECTION = "direction";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_PNG = "png";
	public static final String EXTRA_ON = "on";
	public static final String EXTRA_OFF = "off";
	public static final String EXTRA_REPEATS = "repeats";
	/** The registration's numbers a(), c(), d() and e(), in that order. */
	public static final String EXTRA_NUMBERS = "numbers";

	private HostIntents()
	{
	}
}
