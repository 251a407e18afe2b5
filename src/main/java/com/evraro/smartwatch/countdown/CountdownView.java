/*
 * Renders the timer screen as MM:SS from a shared CountdownTimer, with the first dot marked
 * active. createView runs from the DotsView constructor and caches the text views and the
 * separator. Each draw rewrites the digits and toggles the separator, then draws the inflated view
 * onto the given canvas.
 */
package com.evraro.smartwatch.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.util.Formatter;

/**
 * View which shows the remaining time.
 *
 */
public class CountdownView extends DotsView
{
	private final CountdownTimer timer;
	/**
	 * Reused by formatTwoDigits, so each redraw formats without allocating a new Formatter.
	 */
	private final StringBuilder builder = new StringBuilder(2);
	private final Formatter formatter = new Formatter(builder);

	private View separator;
	private TextView minutesText, secondsText;

	public CountdownView(Context context, CountdownTimer timer)
	{
		super(context);
		this.timer = timer;
		setHighlighted(false);
	}

	@Override
	public int getActiveDot()
	{
		return 0;
	}

	@Override
	public View createView(Context context)
	{
		View view = ViewInflater.inflateAndMeasure(context, R.layout.timer);
		separator = view.findViewById(R.id.sep);
		minutesText = (TextView)view.findViewById(R.id.minutes);
		secondsText = (TextView)view.findViewById(R.id.seconds);
		return view;
	}

	private String formatTwoDigits(int value)
	{
		// Clearing first keeps earlier digits from piling up; 7 becomes "07", while values over 99
		// keep all their digits.
		builder.setLength(0);
		formatter.format("%02d", value);
		return builder.toString();
	}

	@Override
	public void draw(Canvas canvas)
	{
		String min = formatTwoDigits(timer.getMinutes());
		String sec = formatTwoDigits(timer.getSeconds());

		minutesText.setText(min);
		secondsText.setText(sec);
		// While running, each draw flips a visible separator to invisible and back, so it blinks
		// at the draw rate; when stopped it stays visible.
		separator.setVisibility((timer.isRunning() && separator.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);

		this.view.draw(canvas);
	}
}
