/*
 * Drives the account screens against a stub server whose state the tests read and change directly.
 * Registration uses the code the server recorded for the phone, and login stores the member's id
 * and token in SPUserInfo. Starting Home replaces the token or, once the server has dropped it,
 * logs the user out. Profile edits, top-ups, password changes and logout are checked both on
 * screen and in the server's member record, where passwords are held as MD5 digests. userInfo logs
 * in the seeded member 1001 and walks Home's Mine tab to the profile screen, leaving that Home in
 * homeOf for later reads. confirm answers the latest input dialog.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evsaria.u.AppTestCase;
import com.evsaria.u.R;
import com.evsaria.u.activity.ChangePswdActivity;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.LoginActivity;
import com.evsaria.u.activity.RegisterActivity;
import com.evsaria.u.activity.SetPayPswdActivity;
import com.evsaria.u.activity.UserInfoActivity;
import com.evsaria.u.util.MD5;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPUserInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Log in, register, reset the password, the account screens and log out. */
public class AccountJobsTest extends AppTestCase {

	@Test
	public void registerThenLogInAndMineShowsTheAccount() {
		// Home is kept as a controller so that it can be cycled through its lifecycle later in the
		// test.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Tab 3 is Mine; logged out, it shows the login row.
		tab(home.get(), 3);
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.framine_rl_login).getVisibility());
		click(home.get(), R.id.framine_btn_login);
		final LoginActivity login = follow(home.get(), LoginActivity.class);
		click(login, R.id.login_txt_register);
		RegisterActivity register = follow(login, RegisterActivity.class);
		type(register, R.id.register_edt_phone, "13700000007");
		click(register, R.id.register_btn_getauthcode);
		waitForToast("已发送验证码至手机！");
		// The code is read back from what the server sent to this phone, so the test does not
		// depend on how codes are made.
		type(register, R.id.register_edt_authcode, server.lastCode("13700000007"));
		type(register, R.id.register_edt_pswd, "abc123");
		type(register, R.id.register_edt_pswd2, "abc123");
		type(register, R.id.register_edt_pay_pswd, "654321");
		type(register, R.id.register_edt_pay_pswd2, "654321");
		click(register, R.id.register_btn_register);
		waitForToast("注册成功！");
		assertTrue(register.isFinishing());
		State.Member m = server.state.memberByPhone("13700000007");
		// The server record holds the MD5 digest of each password as typed.
		assertEquals(MD5.getMD5("abc123"), m.loginPass);
		assertEquals(MD5.getMD5("654321"), m.payPass);

		type(login, R.id.login_edt_account, "13700000007");
		// A wrong password brings the server's error toast and leaves the login screen open.
		type(login, R.id.login_edt_pswd, "wrong1");
		click(login, R.id.login_btn_login);
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		type(login, R.id.login_edt_pswd, "abc123");
		click(login, R.id.login_btn_login);
		// Login answers asynchronously, so the test polls until the screen finishes.
		waitFor("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(m.id, new SPUserInfo(login).getUserId());
		assertEquals(m.token, new SPUserInfo(login).getToken());

		// The pause, stop, restart and resume cycle brings Home back to the foreground after
		// login, and Mine then shows the new account.
		home.pause().stop().restart().start().resume();
		assertEquals("13700000007", text(home.get(), R.id.framine_txt_account));
		// A new member's balance of 0 is shown with two decimals.
		assertEquals("余额：0.00元", text(home.get(), R.id.framine_txt_balance));
		assertEquals(View.GONE, home.get().findViewById(R.id.framine_rl_login).getVisibility());
	}

	@Test
	public void homeRefreshesTheTokenAndAnExpiredSessionLogsOut() {
		loginSeeded();
		final SPUserInfo sp = new SPUserInfo(RuntimeEnvironment.getApplication());
		final String first = sp.getToken();
		start(HomeActivity.class, null);
		// Starting Home swaps the token; the test waits until the stored token differs from the
		// one login saved and then checks it against the server's.
		waitFor("new token", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !first.equals(sp.getToken());
			}
		});
		assertEquals(server.state.member(1001).token, sp.getToken());

		// The change is made under the state's lock, the same lock the other tests take when
		// touching server.state.
		synchronized (server.state) {
			server.state.member(1001).token = null; // the server has dropped the session
		}
		// With the token gone on the server, this start ends in the expiry toast, and the login
		// flag, token and cached json_userinfo are all cleared.
		start(HomeActivity.class, null);
		waitForToast("用户信息已过期，请重新登录！");
		assertFalse(sp.isLogined());
		assertTrue(TextUtils.isEmpty(sp.getToken()));
		assertTrue(TextUtils.isEmpty(new SPJson(RuntimeEnvironment.getApplication()).getJsonString("json_userinfo")));
	}

	@Test
	public void resetAForgottenPassword() {
		// Find-password reuses RegisterActivity with the title 找回密码 and the pay-password block
		// hidden.
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.login_txt_findpswd);
		RegisterActivity find = follow(login, RegisterActivity.class);
		assertEquals("找回密码", text(find, R.id.title_txt_center));
		assertEquals(View.GONE, find.findViewById(R.id.pay_pswd_ll).getVisibility());
		type(find, R.id.register_edt_phone, "13800000000");
		click(find, R.id.register_btn_getauthcode);
		waitForToast("已发送验证码至手机！");
		type(find, R.id.register_edt_authcode, server.lastCode("13800000000"));
		type(find, R.id.register_edt_pswd, "new456");
		type(find, R.id.register_edt_pswd2, "new456");
		click(find, R.id.register_btn_register);
		waitForToast("重置密码成功！");
		assertTrue(find.isFinishing());
		// A successful login with the new password shows that the reset reached the server.
		login("13800000000", "new456");
	}

	@Test
	public void registerChecksEachInputBeforeSending() {
		RegisterActivity r = start(RegisterActivity.class, null);
		// Seven digits fail the phone check for both buttons.
		type(r, R.id.register_edt_phone, "1380000");
		clickAndSee(r, R.id.register_btn_getauthcode, "请输入正确的手机号码！");
		clickAndSee(r, R.id.register_btn_register, "请输入正确的手机号码！");
		type(r, R.id.register_edt_phone, "13700000008");
		clickAndSee(r, R.id.register_btn_register, "验证码不能为空！");
		type(r, R.id.register_edt_authcode, "123456");
		clickAndSee(r, R.id.register_btn_register, "登录密码位数不能小于6！");
		type(r, R.id.register_edt_pswd, "abc123");
		clickAndSee(r, R.id.register_btn_register, "登录密码输入一致！");
		type(r, R.id.register_edt_pswd2, "abc123");
		clickAndSee(r, R.id.register_btn_register, "支付密码位数不能小于6！");
		type(r, R.id.register_edt_pay_pswd, "654321");
		clickAndSee(r, R.id.register_btn_register, "支付密码输入一致！");
		assertNull(server.state.memberByPhone("13700000008"));
	}

	@Test
	public void mineAndProfileShowTheAccount() {
		UserInfoActivity info = userInfo();
		// userInfo sets homeOf as a side effect, so it is read only after that call.
		HomeActivity home = homeOf;
		assertEquals("13800000000", text(home, R.id.framine_txt_account));
		// Seeded member 1001 has a balance of 500, 120 points and the ordinary level.
		assertEquals("余额：500.00元", text(home, R.id.framine_txt_balance));
		assertEquals("积分：120", text(home, R.id.framine_txt_integral));
		assertEquals("等级：普通会员", text(home, R.id.framine_txt_level));
		assertEquals("13800000000", text(info, R.id.userinfo_txt_account));
		assertEquals("500.00", text(info, R.id.userinfo_txt_balance));
		assertEquals("张三", text(info, R.id.userinfo_txt_name));
		assertEquals("zhangsan@example.com", text(info, R.id.userinfo_txt_email));
	}

	@Test
	public void changeTheDisplayName() {
		final UserInfoActivity info = userInfo();
		// The name row opens an input dialog, which confirm fills and accepts.
		click(info, R.id.userinfo_rl_name);
		confirm("王五");
		// The save is asynchronous; it is done once the cached profile JSON holds the new name.
		waitFor("name saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String json = new SPJson(info).getJsonString("json_userinfo");
				return json != null && json.contains("王五");
			}
		});
		assertEquals("王五", text(info, R.id.userinfo_txt_name));
		assertEquals("王五", server.state.member(1001).name);

		click(info, R.id.userinfo_rl_name);
		// An empty name is refused before any request, so the toast is checked at once without
		// waiting.
		confirm("");
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		click(info, R.id.userinfo_rl_name);
		confirm("一二三四五六七八九十一二三四五六七八九十一"); // the server refuses more than 20
		// After the server refuses the 21-character name, the screen goes back to the last saved
		// name and the server keeps it.
		waitFor("name reverted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "王五".equals(text(info, R.id.userinfo_txt_name));
			}
		});
		assertEquals("王五", server.state.member(1001).name);
	}

	@Test
	public void topUpStaysUnpaidAndChecksTheAmount() {
		final UserInfoActivity info = userInfo();
		click(info, R.id.userinfo_btn_topup);
		// An empty amount fails the format check and 5 is under the 10.00 minimum; both are
		// refused before any trade is made.
		confirm("");
		assertEquals("请输入正确的金额格式！", ShadowToast.getTextOfLatestToast());
		click(info, R.id.userinfo_btn_topup);
		confirm("5");
		assertEquals("最少充值￥10.00", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state.trades.isEmpty());

		click(info, R.id.userinfo_btn_topup);
		confirm("50");
		// An amount of 50 creates one recharge trade for 50.
		State.Trade t = topUpTrade();
		assertEquals("recharge", t.kind);
		assertEquals(50, t.money, 0.001);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the payment stand-in answers unpaid
		// The unpaid trade leaves the balance at 500 both on the server and on screen.
		assertFalse(t.paid);
		assertEquals(500, server.state.member(1001).balance, 0.001);
		assertEquals("500.00", text(info, R.id.userinfo_txt_balance));
	}

	@Test
	public void withoutACachedProfileTheNameRowAndTopUpDoNotCrash() {
		loginSeeded();
		// The cached profile is cleared, so the name row and top-up run without it; the top-up
		// must still send its trade of 50.
		new SPJson(RuntimeEnvironment.getApplication()).setJsonString("json_userinfo", null);
		UserInfoActivity info = start(UserInfoActivity.class, null);
		click(info, R.id.userinfo_rl_name);
		click(info, R.id.userinfo_btn_topup);
		confirm("50");
		assertEquals(50, topUpTrade().money, 0.001);
	}

	@Test
	public void changeTheLoginPassword() {
		UserInfoActivity info = userInfo();
		click(info, R.id.userinfo_rl_changepswd);
		ChangePswdActivity change = follow(info, ChangePswdActivity.class);
		type(change, R.id.changepswd_edt_oldpswd, "123456");
		// A 5-character new password is refused before sending.
		type(change, R.id.changepswd_edt_newpswd, "12345");
		clickAndSee(change, R.id.changepswd_btn_confirm, "密码位数不能小于6！");
		// A wrong old password is refused by the server, and the screen stays open for another
		// try.
		type(change, R.id.changepswd_edt_oldpswd, "999999");
		type(change, R.id.changepswd_edt_newpswd, "abcdef");
		click(change, R.id.changepswd_btn_confirm);
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.changepswd_edt_oldpswd, "123456");
		click(change, R.id.changepswd_btn_confirm);
		waitForToast("修改密码成功！");
		assertTrue(change.isFinishing());
		// The server now holds the MD5 digest of the new password.
		assertEquals(MD5.getMD5("abcdef"), server.state.member(1001).loginPass);
	}

	@Test
	public void setThePayPassword() {
		UserInfoActivity info = userInfo();
		click(info, R.id.userinfo_rl_paypswd);
		SetPayPswdActivity set = follow(info, SetPayPswdActivity.class);
		// Confirming before a code is fetched fails the code check; with a code, an empty pay
		// password fails next.
		clickAndSee(set, R.id.setpaypswd_btn_confirmset, "验证码不能为空！");
		click(set, R.id.setpaypswd_btn_getauthcode);
		waitForToast("已发送验证码至手机！");
		// The code goes to the seeded member's phone, 13800000000.
		type(set, R.id.setpaypswd_edt_authcode, server.lastCode("13800000000"));
		clickAndSee(set, R.id.setpaypswd_btn_confirmset, "支付密码不能为空！");
		type(set, R.id.setpaypswd_edt_paypswd, "888888");
		click(set, R.id.setpaypswd_btn_confirmset);
		waitForToast("支付密码设置成功！");
		assertTrue(set.isFinishing());
		assertEquals(MD5.getMD5("888888"), server.state.member(1001).payPass);
	}

	@Test
	public void logOut() {
		UserInfoActivity info = userInfo();
		// Logout opens LoginActivity, finishes the profile screen, and clears the login flag and
		// the cached profile.
		click(info, R.id.userinfo_btn_logout);
		follow(info, LoginActivity.class);
		assertTrue(info.isFinishing());
		assertFalse(new SPUserInfo(info).isLogined());
		assertTrue(TextUtils.isEmpty(new SPJson(info).getJsonString("json_userinfo")));
	}

	// ---------------------------------------------------------------- helpers

	private HomeActivity homeOf;

	/** Logs in the seeded member, opens the Mine tab and, from it, the profile. */
	private UserInfoActivity userInfo() {
		loginSeeded();
		// Kept in homeOf so that tests can read the Mine tab after the profile is open.
		homeOf = start(HomeActivity.class, null);
		tab(homeOf, 3);
		// The balance text containing 500 shows that the seeded member's data has reached Mine
		// before the row is clicked.
		waitFor("Mine shows the account", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(homeOf, R.id.framine_txt_balance).contains("500");
			}
		});
		click(homeOf, R.id.framine_rl_userinfo);
		return follow(homeOf, UserInfoActivity.class);
	}

	/** Types into the latest dialog's field and presses its confirm button. */
	private static void confirm(String text) {
		// The dialogs used here carry an EditText as their view, which the cast on the next line
		// relies on.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click handler and any posted work before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickAndSee(Activity activity, int id, String toast) {
		// The toast is read right after the click, so this suits only checks made before any
		// request is sent.
		click(activity, id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the top-up's trade on the server and returns it. */
	private State.Trade topUpTrade() {
		waitFor("top-up trade", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !server.state.trades.isEmpty();
			}
		});
		// The first trade in the map is returned; each test that calls this creates only one.
		return server.state.trades.values().iterator().next();
	}
}
