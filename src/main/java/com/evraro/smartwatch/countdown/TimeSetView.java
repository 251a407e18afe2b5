/*
 * Edits a countdown length one pair of digits at a time, showing either the minutes or the seconds
 * of totalSeconds. A tap that starts and ends on the tens or ones digit bumps that digit in place,
 * and the owner's sendVibration is then called. TimerControl switches between minutes and seconds
 * through setMinutesMode and reads the result back with getTotalSeconds.
 */
package com.evraro.smartwatch.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

/**
 * View which allows the user to set a time 
 */
public class TimeSetView extends DotsView
{
	private boolean minutesMode = true;
	private int totalSeconds = 0;
	private TextView tensDigit;
	private TextView onesDigit;
	private TextView titleView;
	/**
	 * The digit a touch started on, or null if it started elsewhere; compared by identity with
	 * tensDigit and onesDigit.
	 */
	private View selectedDigit;
	private final TimerControl owner;
	
	private final Rect hitRect = new Rect(); 
	
	public TimeSetView(Context context, TimerControl owner)
	{
		super(context);
		this.owner = owner;
	}

	/**
	 * Increments one decimal digit with wrap-around and no carry, then rebuilds the total. Minute
	 * digits wrap 9 to 0 and the seconds tens wraps 5 to 0, so 09:59 plus 1 second gives 09:50,
	 * not 10:00. Any other argument changes no digit.
	 */
	private void addToTime(int seconds)
	{
		int minutes = totalSeconds / 60;
		int secs = totalSeconds % 60;
		
		int minutesTens = minutes / 10;
		int minutesOnes = minutes % 10;
		
		int secondsTens = secs / 10;
		int secondsOnes = secs % 10;
		
		
		if (seconds == 600)
		{
			if (++minutesTens > 9)
			{
				minutesTens = 0;
			}
		}
		else if (seconds == 60)
		{
			if (++minutesOnes > 9)
			{
				minutesOnes = 0;
			}
		}
		else if (seconds == 10)
		{
			if (++secondsTens > 5)
			{
				secondsTens = 0;
			}
		}
		else if (seconds == 1)
		{
			if (++secondsOnes > 9)
			{
				secondsOnes = 0;
			}
		}
				
		// For totals up to 5999 the result stays within 99:59.
		totalSeconds = minutesTens * 600 + minutesOnes * 60 + secondsTens * 10 + secondsOnes;
	}
	
	@Override
	public int getActiveDot()
	{
		return minutesMode ? 1 : 2;
	}
	
	@Override
	public View createView(Context context)
	{
		View view = ViewInflater.inflateAndMeasure(context, R.layout.set);
		tensDigit = (TextView)view.findViewById(R.id.digit1);
		onesDigit = (TextView)view.findViewById(R.id.digit2);
		titleView = (TextView)view.findViewById(R.id.title);	
		return view;
	}
	
	public void setTotalSeconds(int seconds)
	{
		this.totalSeconds = seconds;
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		int digit1; 
		int digit2;
		if (minutesMode)
		{
			// Minutes mode shows the two minute digits, e.g. 754 seconds is 12 minutes, shown as 1
			// and 2.
			digit1 = totalSeconds / 60;
			digit2 = digit1;
			digit1 /= 10;
			digit2 %= 10;
		}
		else
		{
			// Seconds mode shows the remainder, so 754 gives 34, shown as 3 and 4.
			digit1 = totalSeconds % 60;
			digit2 = digit1;
			digit1 /= 10;
			digit2 %= 10;
		}
			
		tensDigit.setText(String.valueOf(digit1));
		onesDigit.setText(String.valueOf(digit2));
		super.draw(canvas);
	}
	
	@Override
	public void onInputEvent(com.sonyericsson.extras.liveware.extension.util.a.b event)
	{
		if (event.a() == 0)
		{
			// Remember which digit the touch started on.
			tensDigit.getHitRect(hitRect);
			// getHitRect fills the rectangle in the parent's coordinates, and event.b() and
			// event.c() are tested in that same space; the tens digit is checked first.
			if (hitRect.contains(event.b(), event.c()))
			{
				selectedDigit = tensDigit;
			}
			else
			{
				onesDigit.getHitRect(hitRect);
				if (hitRect.contains(event.b(), event.c()))
				{
					selectedDigit = onesDigit;
				}
				else
				{
					selectedDigit = null;
				}
			}
		}
		else if (event.a() == 2)
		{
			// Increment the digit if the touch ends on the same one.
			if (selectedDigit != null)
			{
				selectedDigit.getHitRect(hitRect);
				// The point must still lie inside the remembered digit; a release over the other
				// digit or outside both changes nothing and sends no vibration.
				if (hitRect.contains(event.b(), event.c()))
				{
					if (selectedDigit == tensDigit)
					{
						if (minutesMode)
						{
							addToTime(600);
						}
						else
						{
							addToTime(10);
						}
					}
					else
					{
						if (minutesMode)
						{
							addToTime(60);
						}
						else
						{
							addToTime(1);
						}
					}
					owner.sendVibration();
				}
			}
		}
	}
	
	public void setMinutesMode(boolean value)
	{
		minutesMode = value;
		// Recomputes the dots so the active one follows the mode: dot 1 for minutes, dot 2 for
		// seconds.
		setHighlighted(false);
		titleView.setText(value ? R.string.minutes : R.string.seconds);
	}
	
	public boolean isMinutesMode()
	{
		return minutesMode;
	}
	
	public int getTotalSeconds()
	{
		return totalSeconds;
	}
}
