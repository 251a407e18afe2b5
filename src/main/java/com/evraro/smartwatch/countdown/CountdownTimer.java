/*
 * Counts down whole seconds against SystemClock.elapsedRealtime, which keeps running through deep
 * sleep. reset stores the length. start turns the part not yet run into an absolute endTime. pause
 * folds what remains back into elapsed, so a later start resumes from there.
 */
package com.evraro.smartwatch.countdown;

import android.os.SystemClock;

/**
 * A countdown timer 
 */
public class CountdownTimer 
{
	private boolean running;
	private int duration;
	private long endTime;
	private int elapsed = 0;
	
	public void start()
	{
		running = true;
		endTime = SystemClock.elapsedRealtime() + (duration - elapsed) * 1000L;
	}
	
	public void reset(int totalSeconds)
	{
		duration = totalSeconds;
		elapsed = 0;
		running = false;
	}
	
	public void pause()
	{
		running = false;
		elapsed = duration - getRemainingSeconds();
	}
	
	public int getRemainingSeconds()
	{
		// Division truncates, so 4.9 s left reads as 4, and an endTime already passed clamps to 0.
		int ret = (int)((endTime - SystemClock.elapsedRealtime()) / 1000L); 
		if (ret < 0)
		{
			ret = 0;
		}
		return ret;
	}
	
	public int getMinutes()
	{
		// While stopped the clock is not read, e.g. duration 300 and elapsed 120 give 3 minutes.
		return running ? (getRemainingSeconds() / 60) : (duration - elapsed) / 60;
	}
	
	public int getSeconds()
	{
		return running ? (getRemainingSeconds() % 60) : (duration - elapsed) % 60;
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
}
