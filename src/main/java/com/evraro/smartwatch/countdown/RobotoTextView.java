package com.evraro.smartwatch.countdown;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view which lazily loads the "Roboto Thin" font and uses it.
 *
 */
public class RobotoTextView extends TextView
{
	/**
	 * Shared by all instances, so the font asset is read only once per process.
	 */
	private static Typeface typeface;

	public RobotoTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

		// The layout editor cannot load assets, so the font is skipped there.
		if(!isInEditMode())
		{
			if(typeface == null)
			{
				typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Thin.ttf");
			}
			setTypeface(typeface);
		}
	}
}
