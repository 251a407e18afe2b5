/*
 * Stand-in for the host app and its watch, which are not to be had: the program's start. It runs
 * under Robolectric as the Android host and does the host's part, no more. Each event goes to the
 * extension as the host's broadcast, which ExtensionReceiver receives; the service starts that the
 * receiver asks for go to one instance of each service, as Android would. A wait moves the clock
 * on, so the control's ticks run and wake alarms fire as they fall due. It prints what the
 * extension sends the host, acts on its start and stop requests, and writes each screen it gets as
 * a numbered PNG.
 *
 * Events: register W H | start | pause | resume | stop | touch ACTION X Y | swipe DIRECTION
 *         | error CODE | wait MS | about
 */
package watchhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.HostIntents;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class WatchHost
{
	public static final String PACKAGE = "watchhost";

	/** Every line printed, in order. */
	public final List<String> lines = new ArrayList<>();
	/** Every screen received or shown, as PNG bytes. */
	public final List<byte[]> screens = new ArrayList<>();

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private final File screensDir;
	private final Map<String, Service> services = new HashMap<>();
	private int startId;
	private int broadcastsSeen;
	private int logsSeen;
	private boolean resumed;
	private String configurationActivity;

	/**
	 * @param screensDir where the screens are written, or null to keep them in screens alone
	 */
	public WatchHost(File screensDir)
	{
		this.screensDir = screensDir;
		ShadowAlarmManager.setAutoSchedule(true);
		// A phone has been up a while; Robolectric's clock starts near 0.
		looper.idleFor(Duration.ofMinutes(1));
	}

	public void run(String... events)
	{
		for (int i = 0; i < events.length; i++)
		{
			String event = events[i];
			StringBuilder shown = new StringBuilder("host: " + event);
			for (int j = i + 1; j < events.length && events[j].matches("-?\\d+"); j++)
			{
				shown.append(' ').append(events[j]);
			}
			print(shown.toString());
			switch (event)
			{
				case "register":
					send(new Intent(HostIntents.REGISTER).putExtra(HostIntents.EXTRA_WIDTH, Integer.parseInt(events[++i]))
							.putExtra(HostIntents.EXTRA_HEIGHT, Integer.parseInt(events[++i])));
					break;
				case "start":
					start();
					break;
				case "pause":
					pause();
					break;
				case "resume":
					resumed = true;
					send(new Intent(HostIntents.RESUME));
					break;
				case "stop":
					stop();
					break;
				case "touch":
					send(new Intent(HostIntents.TOUCH).putExtra(HostIntents.EXTRA_ACTION, Integer.parseInt(events[++i]))
							.putExtra(HostIntents.EXTRA_X, Integer.parseInt(events[++i]))
							.putExtra(HostIntents.EXTRA_Y, Integer.parseInt(events[++i])));
					break;
				case "swipe":
					send(new Intent(HostIntents.SWIPE).putExtra(HostIntents.EXTRA_DIRECTION, Integer.parseInt(events[++i])));
					break;
				case "error":
					send(new Intent(HostIntents.ERROR).putExtra(HostIntents.EXTRA_ERROR_CODE, Integer.parseInt(events[++i])));
					break;
				case "wait":
					waitFor(Long.parseLong(events[++i]));
					break;
				case "about":
					about();
					break;
				default:
					throw new IllegalArgumentException("Unknown event: " + event);
			}
		}
	}

	private void start()
	{
		send(new Intent(HostIntents.START));
		resumed = true;
		send(new Intent(HostIntents.RESUME));
	}

	private void pause()
	{
		resumed = false;
		send(new Intent(HostIntents.PAUSE));
	}

	private void stop()
	{
		if (resumed)
		{
			pause();
		}
		send(new Intent(HostIntents.STOP));
	}

	private void send(Intent intent)
	{
		intent.setPackage(app.getPackageName());
		intent.putExtra(HostIntents.EXTRA_HOST_PACKAGE, PACKAGE);
		app.sendBroadcast(intent);
		pump();
	}

	/**
	 * Runs the main looper and delivers the service starts and the broadcasts to the host until
	 * none is left.
	 */
	private void pump()
	{
		while (true)
		{
			looper.idle();
			Intent started = shadowOf(app).getNextStartedService();
			List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
			if (started != null)
			{
				deliver(started);
			}
			else if (broadcastsSeen < broadcasts.size())
			{
				Intent broadcast = broadcasts.get(broadcastsSeen++);
				if (PACKAGE.equals(broadcast.getPackage()))
				{
					receive(broadcast);
				}
			}
			else
			{
				break;
			}
		}
		for (; logsSeen < ShadowLog.getLogs().size(); logsSeen++)
		{
			ShadowLog.LogItem item = ShadowLog.getLogs().get(logsSeen);
			if (item.type >= Log.ERROR)
			{
				print("log: " + item.tag + ": " + item.msg);
			}
		}
	}

	private void deliver(Intent intent)
	{
		Service service = services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
			try
			{
				return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		});
		service.onStartCommand(intent, 0, ++startId);
	}

	private void receive(Intent intent)
	{
		String action = intent.getAction();
		if (HostIntents.REGISTRATION.equals(action))
		{
			StringBuilder line = new StringBuilder("registration:");
			for (String key : new TreeSet<>(intent.getExtras().keySet()))
			{
				Object value = intent.getExtras().get(key);
				line.append(' ').append(key).append('=').append(value instanceof int[] ? Arrays.toString((int[]) value) : value);
			}
			print(line.toString());
			configurationActivity = intent.getStringExtra("configurationActivity");
		}
		else if (HostIntents.SHOW_BITMAP.equals(action))
		{
			show("screen", intent.getByteArrayExtra(HostIntents.EXTRA_PNG));
		}
		else if (HostIntents.VIBRATE.equals(action))
		{
			print("vibrate on=" + intent.getIntExtra(HostIntents.EXTRA_ON, 0) + " off=" + intent.getIntExtra(HostIntents.EXTRA_OFF, 0)
					+ " repeats=" + intent.getIntExtra(HostIntents.EXTRA_REPEATS, 0));
		}
		else if (HostIntents.STOP_VIBRATE.equals(action))
		{
			print("stop vibrating");
		}
		else if (HostIntents.START_REQUEST.equals(action))
		{
			print("start request");
			start();
		}
		else if (HostIntents.STOP_REQUEST.equals(action))
		{
			print("stop request");
			stop();
		}
	}

	/**
	 * Moves the clock on to each task and alarm that falls due within ms, so that what each one
	 * starts runs at its own time.
	 */
	private void waitFor(long ms)
	{
		long end = SystemClock.uptimeMillis() + ms;
		pump();
		long next = looper.getNextScheduledTaskTime().toMillis();
		while (next > 0 && next <= end)
		{
			looper.idleFor(Duration.ofMillis(next - SystemClock.uptimeMillis()));
			pump();
			next = looper.getNextScheduledTaskTime().toMillis();
		}
		looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		pump();
	}

	/**
	 * Opens the configuration activity that the registration names, prints its texts and writes it
	 * as a screen.
	 */
	private void about()
	{
		if (configurationActivity == null)
		{
			print("no configuration activity registered");
			return;
		}
		Activity activity;
		try
		{
			activity = Robolectric.buildActivity(Class.forName(configurationActivity).asSubclass(Activity.class)).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		print("about shows: " + String.join(" | ", texts));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		show("about screen", png.toByteArray());
	}

	private static void collectTexts(View view, List<String> texts)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private void show(String what, byte[] png)
	{
		screens.add(png);
		String line = what + " " + screens.size();
		if (screensDir != null)
		{
			File file = new File(screensDir, String.format("screen-%03d.png", screens.size()));
			try
			{
				Files.write(file.toPath(), png);
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			line += ": " + file;
		}
		print(line);
	}

	private void print(String line)
	{
		lines.add(line);
		System.out.println(line);
	}

	/**
	 * The README's start: WatchHost SCREENS_FOLDER EVENT...
	 */
	public static void main(String[] args)
	{
		// Robolectric loads Session in a class loader of its own, so the arguments go through a
		// system property.
		System.setProperty("watchhost.args", String.join("\n", args));
		Result result = new JUnitCore().run(Session.class);
		for (Failure failure : result.getFailures())
		{
			System.err.println(failure.getTrace());
		}
		// Robolectric leaves a non-daemon thread behind.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session
	{
		@Test
		public void run()
		{
			String[] arguments = System.getProperty("watchhost.args").split("\n");
			File folder = new File(arguments[0]);
			folder.mkdirs();
			for (File old : folder.listFiles((dir, name) -> name.startsWith("screen-")))
			{
				old.delete();
			}
			System.out.println("screens go to " + folder);
			new WatchHost(folder).run(Arrays.copyOfRange(arguments, 1, arguments.length));
		}
	}
}
