/*
 * Checks single rules directly on the extension's classes, without the host: digit taps on the set
 * screen, whole seconds kept on pause, how the wake alarm time is chosen from stored end times,
 * and the drawable levels of the three dots. Views are driven through onInputEvent and setters,
 * and timers by moving Robolectric's main looper clock.
 */
package com.evraro.smartwatch.countdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.sonyericsson.extras.liveware.extension.util.a.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

/**
 * The rules that the timer, the set screen, the wake alarm and the dots rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sends a press (action 0) and then a release (action 2) at the same x, which makes one full
	 * tap on a digit.
	 */
	private static void tap(TimeSetView view, int x)
	{
		view.onInputEvent(new b(0, x, 60));
		view.onInputEvent(new b(2, x, 60));
	}

	@Test
	public void digitsWrapWithoutCarry()
	{
		TimeSetView view = new TimeSetView(context, new TimerControl(context, "host"));
		view.setMinutesMode(true);
		view.setTotalSeconds(599);
		// 599 s is 9:59; in minutes mode x 90 hits the minutes digit, which wraps 9 to 0 and
		// leaves 0:59, that is 59 s.
		tap(view, 90);
		assertEquals(59, view.getTotalSeconds());

		view.setMinutesMode(false);
		view.setTotalSeconds(599);
		// In seconds mode x 30 hits the tens of seconds, which wraps 5 to 0 with no carry: 9:59
		// becomes 9:09, that is 549 s.
		tap(view, 30);
		assertEquals(549, view.getTotalSeconds());

		// Released away from the pressed digit.
		view.onInputEvent(new b(0, 30, 60));
		view.onInputEvent(new b(2, 90, 60));
		assertEquals(549, view.getTotalSeconds());
	}

	@Test
	public void pauseKeepsWholeSeconds()
	{
		CountdownTimer timer = new CountdownTimer();
		timer.reset(10);
		timer.start();
		// After 2.3 s of a 10 s countdown, 7.7 s remain, and pause keeps 7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
		timer.pause();
		assertEquals(7, timer.getSeconds());

		// Restarting begins at 7; the dropped 0.7 s is not given back.
		timer.start();
		assertEquals(7, timer.getRemainingSeconds());
	}

	@Test
	public void alarmGoesToTheEarliestEndTimeAheadAndIsOnlyClearedWithoutEntries()
	{
		// Elapsed realtime starts near 0, so moving it on 10 s keeps now - 1000 positive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		long now = SystemClock.elapsedRealtime();
		SharedPreferences timers = context.getSharedPreferences("timer", Context.MODE_PRIVATE);
		timers.edit().putLong("a", now - 1000).putLong("b", now + 5000).putLong("c", now + 3000).commit();
		TimerExtensionService.scheduleAlarm(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// A single wakeup alarm is set at c's end, the earliest one ahead; the entry a, which has
		// already passed, is skipped.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(0).type);
		assertEquals(now + 3000, scheduled.get(0).triggerAtTime);

		timers.edit().clear().commit();
		TimerExtensionService.scheduleAlarm(context);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	private static int[] levels(DotsView dots)
	{
		return new int[] {((ImageView) dots.view.findViewById(R.id.left_dot)).getDrawable().getLevel(),
				((ImageView) dots.view.findViewById(R.id.center_dot)).getDrawable().getLevel(),
				((ImageView) dots.view.findViewById(R.id.right_dot)).getDrawable().getLevel()};
	}

	@Test
	public void activeDotGetsTheBaseLevel()
	{
		CountdownView timer = new CountdownView(context, new CountdownTimer());
		// The active dot gets the base level and the others base plus one: 0 and 1 normally, 2 and
		// 3 when highlighted.
		assertArrayEquals(new int[] {0, 1, 1}, levels(timer));
		timer.setHighlighted(true);
		assertArrayEquals(new int[] {2, 3, 3}, levels(timer));

		TimeSetView set = new TimeSetView(context, null);
		set.setMinutesMode(true);
		// Minutes mode makes the centre dot active, and seconds mode the right one.
		assertArrayEquals(new int[] {1, 0, 1}, levels(set));
		set.setMinutesMode(false);
		assertArrayEquals(new int[] {1, 1, 0}, levels(set));
	}
}
