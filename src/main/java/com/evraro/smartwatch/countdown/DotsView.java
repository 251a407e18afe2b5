/*
 * Base for screens that share a row of three dot images. The constructor calls the subclass's
 * createView before the subclass's field initializers or constructor body run. So createView must
 * not rely on subclass state, and fields it assigns must have no initializer.
 */
package com.evraro.smartwatch.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Base class for views which show the "clock dots".
 *
 */
public abstract class DotsView
{
	protected final View view;
	
	private final ImageView leftDot, centerDot, rightDot;

	public DotsView(Context context)
	{
		view = createView(context);

		leftDot = (ImageView)view.findViewById(R.id.left_dot);
		centerDot = (ImageView)view.findViewById(R.id.center_dot);
		rightDot = (ImageView)view.findViewById(R.id.right_dot);

		setHighlighted(false);
	}

	public abstract int getActiveDot();
	public abstract View createView(Context context);

	public void draw(Canvas canvas)
	{
		view.draw(canvas);
	}

	public void onInputEvent(com.sonyericsson.extras.liveware.extension.util.a.b event)
	{
	}

	public void setHighlighted(boolean highlighted)
	{
		// Every dot gets baseLevel + 1 and the dot from getActiveDot gets baseLevel, e.g.
		// highlighted with dot 1 gives levels 3, 2, 3; any other index leaves all three at
		// baseLevel + 1.
		int baseLevel = highlighted ? 2 : 0;
		leftDot.setImageLevel(baseLevel + 1);
		centerDot.setImageLevel(baseLevel + 1);
		rightDot.setImageLevel(baseLevel + 1);

		switch (getActiveDot())
		{
			case 0:
				leftDot.setImageLevel(baseLevel);
				break;
			case 1:
				centerDot.setImageLevel(baseLevel);
				break;
			case 2:
				rightDot.setImageLevel(baseLevel);
				break;
		}
	}
}
