// Stand-in for the device's launcher (the app is hosted by Robolectric here): starts the backend
// stand-in, starts the app's launcher activity as a tap on its icon would, runs the main looper
// through the 2.5 s start, the registration and the downloads, and prints the texts the screen shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
	private static final AtomicInteger RUNNING = new AtomicInteger();
	/** The activity that launch started, for its later lifecycle steps. */
	public static ActivityController<? extends Activity> lifecycle;

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity app = launch();
		throughStart();
		System.out.println(String.join("\n", texts(app.getWindow().getDecorView(), new ArrayList<>())));
	}

	/** Starts the activity that the launcher intent of this package names. */
	public static Activity launch() throws ClassNotFoundException {
		// AsyncTasks run one at a time in the background, as on Android, and are counted until done.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			RUNNING.incrementAndGet();
			BACKGROUND.execute(() -> {
				try {
					task.run();
				} finally {
					RUNNING.decrementAndGet();
				}
			});
		});
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		lifecycle = Robolectric.buildActivity(activity, intent).setup();
		return lifecycle.get();
	}

	/** The 2.5 s start, the registration and the next 2.5 s, to the groups screen. */
	public static void throughStart() throws InterruptedException {
		advance(2500);
		advance(2500);
	}

	/** Moves the clock on by that much, then lets every download and the screen settle. */
	public static void advance(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Runs the main looper until no download is running and nothing is left to do now. */
	public static void settle() throws InterruptedException {
		until(() -> RUNNING.get() == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds, for 10 s at the most. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() && shadowOf(Looper.getMainLooper()).isIdle()) return;
		}
		throw new AssertionError("the app did not settle in 10 s");
	}

	/** The texts that are shown under the view, in screen order. */
	public static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}
}
