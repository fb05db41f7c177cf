/*
 * Tests MyPayTask with the PayTask class on the test classpath, whose pay() answers at once with
 * resultStatus 6001. The first test checks that this answer reaches a listener registered after
 * pay() as cancel(). The second test checks the static helpers: one builds the quoted order
 * string, and the other pulls the status out of a result string.
 */
package com.evsaria.u.paytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPayTaskTest {

	@Test
	public void unpaidReachesTheListenerSetAfterPay() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final StringBuilder told = new StringBuilder();
		MyPayTask task = new MyPayTask(activity);
		// As the callers do: pay first, then mode and listener.
		task.pay("591菜品", "在A店，消费", "12.5", "T1001");
		task.setPayMode(MyPayTask.PayMode.ORDER);
		task.setPayLisenter(new MyPayTask.PayLisenter() {
			public void success() { told.append("success"); }
			public void processing() { told.append("processing"); }
			public void fail() { told.append("fail"); }
			public void cancel() { told.append("cancel"); }
			public void netIsWrong() { told.append("netIsWrong"); }
		});
		// Polls the main looper up to 100 times with 20 ms gaps, about 2 s, until some callback
		// has written to told.
		for (int i = 0; i < 100 && told.length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Status 6001 is expected to map to cancel() and to nothing else, so told holds that one
		// word.
		assertEquals("cancel", told.toString());
	}

	@Test
	public void orderInfoAndResultStatus() {
		String info = MyPayTask.getOrderInfo("s", "b", "12.5", "T1", "http://127.0.0.1/n.ashx");
		assertEquals(true, info.startsWith("out_trade_no=\"T1\"&subject=\"s\"&body=\"b\"&total_fee=\"12.5\""));
		assertEquals("9000", MyPayTask.getResultStatus("resultStatus={9000};memo={};result={x}"));
		// Text without resultStatus={...} gives an empty string, not null.
		assertEquals("", MyPayTask.getResultStatus("nothing"));
	}
}
