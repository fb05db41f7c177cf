package com.evsaria.u;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.i.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start, run the way its host runs it: the launcher activity (StartActivity) in
 * Robolectric against the server stand-in, printing what each screen it reaches shows.
 * Not a test (surefire skips it by name): mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("stubserver.port", 0));
		try {
			Constants.BASE_URL = server.baseUrl();
			Constants.urlChanged();
			System.setProperty("evsaria.update.url", server.baseUrl() + "json/getNewApp.ashx");
			System.out.println("server stand-in: " + server.baseUrl());

			Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			show("StartActivity: splash", start);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

			ViewFlipper guide = (ViewFlipper) start.findViewById(R.id.viewFlipper);
			if (guide.getChildCount() > 0) {
				// First run: the guide, one fling to the left per page, then its start button.
				for (int page = 1; page < guide.getChildCount(); page++) {
					show("StartActivity: guide page " + page + "/" + guide.getChildCount(), start);
					flingLeft(start);
				}
				show("StartActivity: guide page " + guide.getChildCount() + "/" + guide.getChildCount(), start);
				start.findViewById(R.id.app_start_btn).performClick();
			}

			Intent next = shadowOf(start).getNextStartedActivity();
			if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
				throw new AssertionError("StartActivity did not start HomeActivity: " + next);
			}
			Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
			settle(3000);
			show("HomeActivity", home);

			// With no city chosen yet, the home tab opens the city picker over it.
			Intent picker = shadowOf(home).getNextStartedActivity();
			if (picker != null) {
				Activity top = Robolectric.buildActivity(Class.forName(picker.getComponent().getClassName())
						.asSubclass(Activity.class), picker).setup().get();
				settle(500);
				show(top.getClass().getSimpleName(), top);
			}
		} finally {
			server.stop();
		}
	}

	private static void flingLeft(Activity activity) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Lets the requests' background work finish and their replies reach the screen. */
	private static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 100) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(String screen, Activity activity) {
		System.out.println("== " + screen);
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.print(texts.length() == 0 ? "   (no text)\n" : texts);
	}

	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("   ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}
}
