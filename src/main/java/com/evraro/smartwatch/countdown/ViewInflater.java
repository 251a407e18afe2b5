/*
 * Inflates a layout with no parent, then measures and lays it out at exactly 128×128, so it can be
 * drawn straight onto a canvas of that size without being attached to a window.
 */
package com.evraro.smartwatch.countdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Helper class to inflate and measure views.
 *
 */
public class ViewInflater
{
	public static View inflateAndMeasure(Context context, int res)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(res, null, false);

		int width = 128;
		int height = 128;

		view.measure(
				View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		return view;
	}
}
