/*
 * Runs one countdown control for a host app. It draws either the timer screen or the time-set
 * screen into a single 128×128 RGB_565 bitmap, which showView passes to a(bitmap). While the timer
 * runs, a Handler posts this Runnable every half second; each run redraws, and once at zero it
 * calls a(250, 250, 120). When d() finds time left, it saves the absolute end time in the "timer"
 * preferences and has TimerExtensionService schedule a wake alarm. c() and f() clear that entry,
 * and the constructor restores a saved or pending timer.
 */
package com.evraro.smartwatch.countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Control which shows a countdown timer.
 *
 */
public class TimerControl extends com.sonyericsson.extras.liveware.extension.util.a.a implements Runnable {

    /**
     * Remaining seconds of timers to resume, keyed by host app package name.
     */
    static Map<String, Integer> pendingTimers = new HashMap<String, Integer>();
    /**
     * Created with no Looper argument, so ticks run on the thread that built this control.
     */
    private final Handler handler;
    private final CountdownTimer timer;
    private final CountdownView timerView;
    private final TimeSetView setView;
    private final Bitmap bitmap;
    private final Canvas canvas;
    private DotsView currentView;
    /**
     * Set by each accepted swipe and by every touch; read by the 650 ms check in a(int).
     */
    private long lastEventTime;
    /**
     * Makes the zero-time call happen once per expiry; the next touch clears it.
     */
    private boolean alarmSent;
    private boolean paused;
    private long lastTouchTime;

    /**
     * Both views draw into the same canvas, so the bitmap holds whichever was drawn last.
     */
    private void showView(DotsView view) {
        view.draw(canvas);
        a(bitmap);
    }

    private void updateHighlight(boolean highlight) {
    }

    private void tick() {
        if (lastTouchTime > 0 && SystemClock.elapsedRealtime() - lastTouchTime > 10000) {
            updateHighlight(false);
        }
        if (timer.isRunning() && timer.getRemainingSeconds() <= 10) {
            updateHighlight(true);
        }

        // getRemainingSeconds reaches 0 once less than a second is left, so this fires within a
        // tick of the end.
        if (timer.isRunning() && timer.getRemainingSeconds() == 0 && !alarmSent) {
            alarmSent = true;
            a(250, 250, 120);
        }
        showView(currentView);
    }

    private void startTicking() {
        postNextTick();
    }

    private void postNextTick() {
        // Removing every pending callback first keeps a single tick chain, even if a tick is
        // already queued.
        handler.removeCallbacksAndMessages(null);
        // Aligns to the next multiple of 500 ms of uptime, e.g. at 12345 ms the delay is 155, so
        // the tick lands at 12500.
        long remaining = 500 - (SystemClock.elapsedRealtime() % 500);

        handler.postDelayed(this, remaining);
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int direction) {
        super.a(direction);
        // Ignore events which occur too quickly on top of each other.
        if (SystemClock.elapsedRealtime() - lastEventTime >= 650) {
            lastEventTime = SystemClock.elapsedRealtime();

            // The set screen opens only from a stopped timer: direction 3 opens it on seconds, 2 on
            // minutes. Both start from the current remaining time.
            if (currentView == timerView && !timer.isRunning()) {
                if (direction == 3) {
                    currentView = setView;
                    setView.setMinutesMode(false);
                    // While stopped, the minutes and seconds come from duration minus elapsed,
                    // e.g. paused at 3:07 seeds the editor with 187.
                    setView.setTotalSeconds(timer.getMinutes() * 60 + timer.getSeconds());
                    showView(setView);
                } else if (direction == 2) {
                    currentView = setView;
                    setView.setMinutesMode(true);
                    setView.setTotalSeconds(timer.getMinutes() * 60 + timer.getSeconds());
                    showView(setView);
                }

            } else if (currentView == setView) {
                // Direction 3 moves seconds to minutes, and 2 moves minutes to seconds. Swiping
                // past either end applies the edited time and returns to a stopped timer.
                if (direction == 3) {
                    if (setView.isMinutesMode()) {
                        currentView = timerView;
                        // reset clears elapsed and leaves the timer stopped, so a touch is needed
                        // to start the new length.
                        timer.reset(setView.getTotalSeconds());
                        showView(timerView);
                    } else {
                        setView.setMinutesMode(true);
                        showView(setView);
                    }
                } else if (direction == 2) {
                    if (setView.isMinutesMode()) {
                        setView.setMinutesMode(false);
                        showView(setView);
                    } else {
                        currentView = timerView;
                        timer.reset(setView.getTotalSeconds());
                        showView(timerView);
                    }

                }
            }
        }
    }

    @Override
    public void a(int action, Bundle bundle) {
        // Acts only after d() has set paused: it stores 0 under key c and calls m().
        if (paused) {
            // Record the expired timer for this host app.
            pendingTimers.put(c, 0);
            m();
        }

    }

    public TimerControl(Context context, String hostAppPackageName) {
        super(context, hostAppPackageName);

        handler = new Handler();
        timer = new CountdownTimer();
        timerView = new CountdownView(context, timer);
        setView = new TimeSetView(context, this);
        bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565);
        canvas = new Canvas(bitmap);
        currentView = timerView;
        timer.reset(0);
        timerView.setHighlighted(false);

        SharedPreferences preferences = context.getSharedPreferences("timer", Context.MODE_PRIVATE);

        // -1 marks no saved timer; a stored value is an elapsedRealtime end time written by d().
        long endtime = preferences.getLong(hostAppPackageName, -1);
        if (endtime != -1) {
            // Converts the remaining milliseconds to whole seconds, clamped at 0, e.g. 90500 ms
            // left restarts at 90.
            long diff = endtime - SystemClock.elapsedRealtime();
            if (diff < 0) {
                diff = 0;
            }
            pendingTimers.put(c, (int) (diff / 1000));

            // Removed here so a later scheduleAlarm no longer counts this entry.
            preferences.edit().remove(hostAppPackageName).commit();
        }

        // The entry is consumed by this lookup, so it restarts only one control. A remainder of 0
        // gives a running timer already at 00:00, and the first tick then makes the zero-time
        // call.
        Integer timeRemaining = pendingTimers.remove(hostAppPackageName);
        if (timeRemaining != null) {
            timer.reset(timeRemaining);
            timer.start();
        }
    }

    public void sendVibration() {
        a(100, 0, 1);
    }

    @Override
    public void b(int error) {
        super.b(error);
        Log.e("TimerControl", "Error code: " + error);
    }

    @Override
    public void c() {
        super.c();

        paused = false;

        // Clears this control's saved end time before scheduleAlarm, so the alarm is recomputed
        // from the other entries only.
        b.getSharedPreferences("timer", Context.MODE_PRIVATE).edit().remove(c).commit();
        TimerExtensionService.scheduleAlarm(b);

        // Drop any pending timer entry for this host app.
        pendingTimers.remove(c);

        // Stop ticking the timer in the background.
        handler.removeCallbacksAndMessages(null);

        timerView.setHighlighted(timer.isRunning());

        // Draws once right away; ticking resumes only for a running timer.
        showView(currentView);

        if (timer.isRunning()) {
            Log.i("TimerControl", "Timer is started, resume");
            startTicking();
        }

    }

    @Override
    public void d() {
        super.d();

        paused = true;

        handler.removeCallbacksAndMessages(null);
        if (timer.isRunning()) {
            // The saved end is rebuilt from whole seconds, so it can fall up to just under a
            // second before the timer's own endTime, e.g. 12.8 s left saves now + 12000.
            int remainingSeconds = timer.getRemainingSeconds();
            long endtime = SystemClock.elapsedRealtime() + remainingSeconds * 1000L;
            SharedPreferences preferences = b.getSharedPreferences("timer", Context.MODE_PRIVATE);
            // With 0 seconds left, nothing is saved or scheduled.
            if (remainingSeconds > 0) {
                preferences.edit().putLong(c, endtime).commit();
                TimerExtensionService.scheduleAlarm(b);
            }
        }
    }

    @Override
    public void e() {
        super.e();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void f() {
        super.f();
        // A running timer's saved end time is dropped and the alarm is recomputed without it.
        if (timer.isRunning()) {
            b.getSharedPreferences("timer", Context.MODE_PRIVATE).edit().remove(c).commit();
            TimerExtensionService.scheduleAlarm(b);
        }

        if (pendingTimers.containsKey(c)) {
            l();
        }

    }

    @Override
    public void run() {
        // Redraws first, then queues the next half-second tick; d() and e() break the chain by
        // removing callbacks.
        tick();
        postNextTick();
    }

    @Override
    public void a(com.sonyericsson.extras.liveware.extension.util.a.b event) {
        super.a(event);
        // This also feeds the 650 ms check in a(int), so a swipe right after a touch is
        // ignored.
        lastEventTime = SystemClock.elapsedRealtime();

        // Clears the flag so a later expiry can fire again, and calls n().
        if (alarmSent) {
            alarmSent = false;
            n();
        }

        if (currentView == timerView) {
            // When event.a() is 2 the timer toggles. Pausing stops ticking and draws the frozen
            // time once. Starting draws right away and then queues ticks.
            if (event.a() == 2) {
                if (timer.isRunning()) {
                    timer.pause();
                    timerView.setHighlighted(false);
                    handler.removeCallbacksAndMessages(null);
                    tick();
                } else {
                    // Starting with nothing left sets endTime to now, so the next tick makes the
                    // zero-time call.
                    timer.start();
                    timerView.setHighlighted(true);
                    tick();
                    postNextTick();
                }
            }
            updateHighlight(true);
            sendVibration();
        } else if (currentView == setView) {
            // Redrawn at once because no tick chain runs while the timer is stopped, and the set
            // screen is only reachable then.
            setView.onInputEvent(event);
            showView(setView);
        }
    }

}
