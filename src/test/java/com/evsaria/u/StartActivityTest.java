/*
 * Robolectric tests of the start screen: each launch builds StartActivity and moves the main
 * looper past the 2-second splash. On a first launch the splash view is gone and a five-page guide
 * is shown, with its start button hidden until the last page. A launch that follows a finished one
 * has no guide pages and starts HomeActivity at once. Page turns come from a synthetic leftward
 * swipe.
 */
package com.evsaria.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.evsaria.u.activity.HomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Splash, the first-run guide, and HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void firstLaunchShowsTheGuideAndItsLastButtonOpensHome() {
		StartActivity start = launch();
		ViewFlipper guide = (ViewFlipper) start.findViewById(R.id.viewFlipper);
		View startBtn = start.findViewById(R.id.app_start_btn);
		assertEquals(View.GONE, start.findViewById(R.id.splace_view).getVisibility());
		assertEquals(5, guide.getChildCount());
		assertEquals(null, shadowOf(start).getNextStartedActivity());

		// Four swipes move the guide from page 0 to page 4, and the button stays hidden on every
		// page before each swipe.
		for (int page = 1; page < 5; page++) {
			assertEquals(View.GONE, startBtn.getVisibility());
			flingLeft(start);
		}
		assertEquals(4, guide.getDisplayedChild());
		assertEquals(View.VISIBLE, startBtn.getVisibility());

		startBtn.performClick();
		assertOpensHome(start);
	}

	@Test
	public void secondLaunchGoesStraightToHome() {
		// The first launch must be finished before the second is built; the second then finds an
		// empty guide and goes on to Home.
		launch().finish();
		StartActivity start = launch();
		assertEquals(0, ((ViewFlipper) start.findViewById(R.id.viewFlipper)).getChildCount());
		assertOpensHome(start);
	}

	@Test
	public void aFlingDuringTheSplashIsIgnored() {
		// not yet shown, so the splash's 2 seconds have not begun
		ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).create().start().resume();
		// This swipe arrives before the activity is visible; after the splash has run out the
		// guide must still be on page 0.
		flingLeft(splash.get());
		splash.visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(0, ((ViewFlipper) splash.get().findViewById(R.id.viewFlipper)).getDisplayedChild());
	}

	/** Starts StartActivity and lets the 2-second splash pass. */
	private static StartActivity launch() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// 2100 ms covers the 2-second splash with 100 ms to spare, so the splash's delayed step
		// has run before the caller looks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return start;
	}

	private static void flingLeft(StartActivity activity) {
		long t = SystemClock.uptimeMillis();
		// x falls from 600 to 400 to 200 at a fixed y of 400 within 20 ms: a fast 400-pixel swipe
		// to the left.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 400, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 400, 0));
		// 400 ms of looper time lets the page change finish before the next check or swipe.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void assertOpensHome(StartActivity start) {
		Intent next = shadowOf(start).getNextStartedActivity();
		// The next started intent must target HomeActivity, and StartActivity must finish so that
		// it leaves the back stack.
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
