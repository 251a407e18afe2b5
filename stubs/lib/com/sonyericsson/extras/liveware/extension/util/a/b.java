/*
 * Stand-in for the host's extension library, which is not to be had: a touch on the watch's
 * screen. Written for this project from its callers.
 */
package com.sonyericsson.extras.liveware.extension.util.a;

public class b
{
	private final int action;
	private final int x;
	private final int y;

	public b(int action, int x, int y)
	{
		this.action = action;
		this.x = x;
		this.y = y;
	}

	/**
	 * 0 for a press, 2 for a release.
	 */
	public int a()
	{
		return action;
	}

	public int b()
	{
		return x;
	}

	public int c()
	{
		return y;
	}
}
