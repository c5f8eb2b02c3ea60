/*
 * Base for the Robolectric tests. Before each test it resets every GlobalIdData field, since that
 * static state would otherwise carry over between tests in one JVM. The helpers start an activity
 * through its full setup, read and type into views by id, click and then run the main looper, and
 * poll for work finished on background threads.
 */
package com.example.albapowerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.albapowerapp.users.GlobalIdData;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.robolectric.Robolectric;

/** What the app's tests share: a signed-out start and ways to read and tap the screen. */
public abstract class AppTest {

	@Before
	public void signedOut() {
		GlobalIdData.setIduser("");
		GlobalIdData.setEmailuser("");
		GlobalIdData.setNameuser("");
		GlobalIdData.setDetailnameuser("");
		GlobalIdData.setDetailemailuser("");
		GlobalIdData.setDetailphoneuser("");
	}

	static <T extends Activity> T start(Class<T> type) {
		// setup runs create, start, post-create, resume and visible, so onCreate has run and the
		// views are attached.
		return Robolectric.buildActivity(type).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs pending main-looper work after the click, so posted results land before the next
		// assertion.
		idle();
	}

	public static void idle() {
		// Advances the paused main looper's clock by two seconds, running every task due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	// runs the main looper until the condition holds, for work on other threads
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 200 rounds of 50 ms, about ten seconds, without failing; the caller's
		// next assertion reports the timeout.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	// the class of the screen that the activity opened last
	static String opened(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// one, or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static MenuDrawer drawer(View view) {
		// Searches depth-first and returns the first MenuDrawer met in child order, or null when
		// the tree holds none.
		if (view instanceof MenuDrawer) {
			return (MenuDrawer) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MenuDrawer found = drawer(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
