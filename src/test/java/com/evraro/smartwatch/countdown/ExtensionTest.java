/*
 * Drives the whole extension end to end through WatchHost, which sends each scripted event as the
 * host's broadcast and records what comes back in its lines and screens lists. Each test runs a
 * script and then checks the printed lines, the timer preferences or the shadow alarm manager.
 * Screens are checked by comparing the last one byte for byte with a view that png draws locally.
 * Scripts use touch action 0 for a press and 2 for a release.
 */
package com.evraro.smartwatch.countdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import watchhost.WatchHost;

/**
 * One test for each thing the extension does, driven through the host stand-in as the host drives
 * the extension.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtensionTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * With no folder, screens stay in host.screens only; the constructor also moves the clock on a
	 * minute, so stored end times sit well above zero.
	 */
	private final WatchHost host = new WatchHost(null);
	private final SharedPreferences timers = context.getSharedPreferences("timer", Context.MODE_PRIVATE);

	/** A set screen on 01:00, then back on the stopped timer. */
	private static final String[] SET_ONE_MINUTE = {"start", "swipe", "2", "touch", "0", "90", "60", "touch", "2", "90", "60", "wait", "650", "swipe", "3"};

	/** What the control shows of a view, as the host gets it. */
	private static byte[] png(DotsView view)
	{
		// Assertions compare PNG bytes with the host's screens, so this 128x128 RGB_565 render at
		// quality 100 must come out the same as the control's own for equal screens to pass.
		Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
		view.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	private static CountdownTimer timer(int seconds, boolean running)
	{
		CountdownTimer timer = new CountdownTimer();
		timer.reset(seconds);
		if (running)
		{
			timer.start();
		}
		return timer;
	}

	private byte[] lastScreen()
	{
		// Throws when no screen has been shown yet.
		return host.screens.get(host.screens.size() - 1);
	}

	private long count(String line)
	{
		return host.lines.stream().filter(line::equals).count();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms()
	{
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void registrationAnswersOnlyTheWatchDisplay()
	{
		// The second request names a 100x100 display, which the registration turns down, so
		// exactly one registration line is expected.
		host.run("register", "128", "128", "register", "100", "100");

		List<String> answers = host.lines.stream().filter(l -> l.startsWith("registration:")).toList();
		// Keys come sorted because WatchHost prints them from a TreeSet; numbers holds the
		// registration's a(), c(), d() and e(), in that order.
		assertEquals(List.of("registration: aea_package_name=com.evraro.smartwatch.countdown"
				+ " configurationActivity=com.evraro.smartwatch.countdown.AboutActivity configurationText=About"
				+ " extensionIconUri=android.resource://com.evraro.smartwatch.countdown/" + R.drawable.timr_36x36
				+ " extension_key=com.evraro.timer"
				+ " iconLargeUri=android.resource://com.evraro.smartwatch.countdown/" + R.drawable.ic_launcher
				+ " name=Countdown Timer numbers=[0, 0, 1, 0] packageName=com.evraro.smartwatch.countdown"), answers);
	}

	@Test
	public void startShowsTheStoppedTimerAtZero()
	{
		host.run("start");

		assertEquals(1, host.screens.size());
		assertArrayEquals(png(new CountdownView(context, timer(0, false))), lastScreen());
	}

	@Test
	public void setScreenBumpsDigitsAndPutsTheTimeOnTheTimer()
	{
		// From the timer, swipe 3 gives the seconds screen, and a tap at x 90 raises that digit
		// from 0 to 1 with one 100 ms buzz.
		host.run("start", "swipe", "3", "touch", "0", "90", "60", "touch", "2", "90", "60");
		TimeSetView expected = new TimeSetView(context, null);
		expected.setMinutesMode(false);
		expected.setTotalSeconds(1);
		assertArrayEquals(png(expected), lastScreen());
		assertEquals(1, count("vibrate on=100 off=0 repeats=1"));

		// Pressed on one digit and released on the other: nothing changes.
		host.run("touch", "0", "90", "60", "touch", "2", "30", "60");
		assertArrayEquals(png(expected), lastScreen());
		assertEquals(1, count("vibrate on=100 off=0 repeats=1"));

		// Past the seconds end, the time goes on the stopped timer.
		host.run("wait", "650", "swipe", "2");
		// The wait of 650 ms puts the swipe outside the ignore window, and the set time lands on a
		// timer that is stopped at 1 second.
		assertArrayEquals(png(new CountdownView(context, timer(1, false))), lastScreen());
	}

	@Test
	public void swipeWithin650MsOfTheLastEventIsIgnored()
	{
		host.run("start", "swipe", "3");
		int screens = host.screens.size();
		host.run("wait", "649", "swipe", "2");
		assertEquals(screens, host.screens.size());
		// This is one millisecond more, 650 in all, and a gap of exactly 650 ms counts.
		host.run("wait", "1", "swipe", "2");
		assertEquals(screens + 1, host.screens.size());
	}

	@Test
	public void releaseStartsTicksAndPauseKeepsWholeSeconds()
	{
		host.run(SET_ONE_MINUTE);
		// A release at the centre starts the 01:00 countdown; its buzz is the second, after the
		// one from the digit tap.
		host.run("touch", "2", "64", "64");
		int started = host.screens.size();
		assertEquals(2, count("vibrate on=100 off=0 repeats=1"));

		host.run("wait", "1000");
		assertEquals(started + 2, host.screens.size());
		// The separator blinks.
		assertFalse(Arrays.equals(lastScreen(), host.screens.get(started)));

		// The release comes 1.3 s after the start, when 58.7 s remain; it pauses the timer, and
		// the screen shows 58, the whole seconds only.
		host.run("wait", "300", "touch", "2", "64", "64");
		assertArrayEquals(png(new CountdownView(context, timer(58, false))), lastScreen());
	}

	@Test
	public void expiryVibratesOnceUntilTheNextTouch()
	{
		// The timer starts at 0, so it has already run out; over three seconds the long vibration
		// is sent once, not on every tick.
		host.run("start", "touch", "2", "64", "64", "wait", "3000");
		assertEquals(1, count("vibrate on=250 off=250 repeats=120"));
		assertEquals(0, count("stop vibrating"));

		host.run("touch", "0", "64", "64");
		assertEquals(1, count("stop vibrating"));
	}

	@Test
	public void pauseStoresTheEndTimeAndSetsTheAlarm()
	{
		host.run(SET_ONE_MINUTE);
		host.run("touch", "2", "64", "64", "wait", "1000", "pause");

		// After one second of 60, 59 s remain, so the stored end and the alarm's trigger are both
		// now plus 59000 ms of elapsed realtime.
		long end = SystemClock.elapsedRealtime() + 59000;
		assertEquals(end, timers.getLong(WatchHost.PACKAGE, -1));
		assertEquals(1, alarms().size());
		assertEquals(end, alarms().get(0).triggerAtTime);

		host.run("resume");
		assertFalse(timers.contains(WatchHost.PACKAGE));
		assertEquals(0, alarms().size());

		// Pause has already cleared resumed, so stop sends STOP alone, and that clears the entry
		// and alarm too.
		host.run("pause", "stop");
		assertFalse(timers.contains(WatchHost.PACKAGE));
		assertEquals(0, alarms().size());
	}

	@Test
	public void wakeAlarmRestartsAPausedControl()
	{
		host.run(SET_ONE_MINUTE);
		host.run("touch", "2", "64", "64", "pause", "wait", "61000");

		// The stop request must be followed at once by a start request; stop > 0 also rules out
		// indexOf's -1 for a missing line.
		int stop = host.lines.indexOf("stop request");
		assertTrue(stop > 0);
		assertEquals("start request", host.lines.get(stop + 1));
		assertEquals(1, count("vibrate on=250 off=250 repeats=120"));
		assertEquals("TimerExtension", TimerExtensionService.wakeLock.getTag());
		assertTrue(TimerExtensionService.wakeLock.isHeld());
	}

	@Test
	public void wakeAlarmStartsTheControlWhenNoneRuns()
	{
		timers.edit().putLong(WatchHost.PACKAGE, SystemClock.elapsedRealtime() + 1000).commit();
		TimerExtensionService.scheduleAlarm(context);
		// The wait passes the alarm at 1 s with no control running, so only a start request comes.
		host.run("wait", "1500");

		assertEquals(0, count("stop request"));
		assertEquals(1, count("start request"));
		assertEquals(1, count("vibrate on=250 off=250 repeats=120"));
	}

	@Test
	public void newControlCountsOnFromTheStoredEndTime()
	{
		timers.edit().putLong(WatchHost.PACKAGE, SystemClock.elapsedRealtime() + 30000).commit();
		host.run("start");

		// The first screen is a running, highlighted 30 s timer, which shows the new control took
		// up the stored end time.
		CountdownView expected = new CountdownView(context, timer(30, true));
		expected.setHighlighted(true);
		assertArrayEquals(png(expected), lastScreen());
		assertFalse(timers.contains(WatchHost.PACKAGE));
	}

	@Test
	public void aboutScreenShowsTheAboutText()
	{
		// About needs the registration to name the configuration activity, so register comes
		// first.
		host.run("register", "128", "128", "about");

		assertTrue(host.lines.contains("about shows: Countdown Timer | "
				+ context.getString(R.string.about_usage) + " | About"));
	}

	@Test
	public void hostErrorIsLogged()
	{
		// WatchHost prints only log records at error level and above, as "log: tag: message".
		host.run("start", "error", "7");

		assertTrue(host.lines.contains("log: TimerControl: Error code: 7"));
	}
}
