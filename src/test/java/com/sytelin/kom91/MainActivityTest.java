/*
 * Robolectric tests that drive MainActivity the way Unity's scripts would and check what comes
 * back: messages to Unity (the UnityPlayer stub logs each under the tag "Unity"), toasts, dialogs
 * and the SDK stub's sign-in state. The system properties nd.uin, nd.nickname and nd.checksum
 * choose the account that a login signs in. Each test builds a fresh activity in start, and stop
 * tears Login91 down so that no platform state carries over to the next test.
 */
package com.sytelin.kom91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdBuyInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so that tests can drive lifecycle events such as newIntent.
	 */
	private ActivityController<MainActivity> host;
	private MainActivity activity;

	/** The SDK stand-in answers paid only here, in the tests. */
	static class PaidPlatform extends NdCommplatform {
		static void install() {
			// The replacement never has initial called, but ndUniPay checks only the order, so the
			// payment still reaches pay. It must be installed before the purchase so that
			// getInstance returns it.
			sInstance = new PaidPlatform();
		}

		@Override
		protected int pay(NdBuyInfo buyInfo) {
			return 0;
		}
	}

	@Before
	public void start() {
		// The SDK stub reads these only when a login runs, so every login in a test signs in
		// 10001/Ann/ab12 unless a test changes them first.
		System.setProperty("nd.uin", "10001");
		System.setProperty("nd.nickname", "Ann");
		System.setProperty("nd.checksum", "ab12");
		host = Robolectric.buildActivity(MainActivity.class).setup();
		activity = host.get();
	}

	@After
	public void stop() {
		Login91.destory();
		// Only nd.uin is cleared here, because start sets the other two again before the next
		// test.
		System.clearProperty("nd.uin");
	}

	/** The messages that reached Unity's object.method, in order. */
	private static List<String> sent(String target) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(target + " ")) {
				messages.add(item.msg.substring(target.length() + 1));
			}
		}
		return messages;
	}

	/**
	 * Fails unless exactly one message reached the target, then parses that message as JSON.
	 */
	private static JSONObject only(String target) throws Exception {
		List<String> messages = sent(target);
		assertEquals(1, messages.size());
		return new JSONObject(messages.get(0));
	}

	private static boolean loggedIn() {
		// After a teardown, getInstance creates a new, signed-out platform, so this reads false.
		return NdCommplatform.getInstance().isLogined();
	}

	@Test
	public void hostStartsTheGameBehindTheUpdateCheck() {
		// setup has already run the update check, which the stub answers with code 0 and result 4
		// once initialised, so the game must still be running.
		assertEquals("com.sytelin.kom91", activity.getPackageName());
		assertSame(activity, Login91.sContext);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void updateCheckErrorOrExitFinishesTheGame() {
		// Calls the stored update listener directly. Code 0 with result 5 must finish the activity
		// quietly, while code -1 must also show the network-error toast.
		Login91.callback.callback(0, 5);
		assertTrue(activity.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A second activity is used because the first one is already finishing.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		Login91.callback.callback(-1, null);
		assertTrue(second.isFinishing());
		assertEquals("网络异常或者服务端出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginSendsTheAccountToUnityOnce() throws Exception {
		// The second login must not send a second message.
		activity.login();
		activity.login();
		JSONObject user = only("NdInterface.OnNdLoginSuccess");
		assertEquals(1, user.getInt("loggerType"));
		assertEquals("10001", user.getString("uin"));
		assertEquals("Ann", user.getString("nickName"));
		assertEquals("ab12", user.getString("checkSum"));
		// The session id is a random UUID, so it is compared with the platform's own value.
		assertEquals(NdCommplatform.getInstance().getSessionId(), user.getString("sessionId"));
	}

	@Test
	public void cancelledLoginSendsNothing() {
		// With no nd.uin, the stub ends the login with -12, as if the player had closed the login
		// screen.
		System.clearProperty("nd.uin");
		activity.login();
		assertFalse(loggedIn());
		assertTrue(sent("NdInterface.OnNdLoginSuccess").isEmpty());
	}

	@Test
	public void loginoutSignsOut() {
		activity.login();
		activity.loginout(0);
		assertFalse(loggedIn());
	}

	@Test
	public void leavingThePlatformAfterLoginTellsUnity() throws Exception {
		activity.login();
		activity.enterPlatform();
		JSONObject leave = only("NdInterface.OnNdLeavePlatform");
		assertEquals("Ann", leave.getString("nickName"));
		assertEquals("ab12", leave.getString("checkSum"));
	}

	@Test
	public void enterPlatformSignsInFirst() throws Exception {
		activity.login();
		// After logging out, enterPlatform must sign in again, and it picks up the changed
		// nickname (Bob).
		activity.loginout(0);
		System.setProperty("nd.nickname", "Bob");
		activity.enterPlatform();
		assertTrue(loggedIn());
		assertEquals("Bob", only("NdInterface.OnNdLeavePlatform").getString("nickName"));
	}

	@Test
	public void unpaidPurchaseOnlyToasts() {
		// The default stub's pay fails, so only the failure toast appears, although the product id
		// is still recorded.
		activity.buyCommodity("o1", "p1", "gem", "6", "8", 2);
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertEquals("p1", Login91.commodityId);
		assertTrue(sent("NdInterface.OnNdPayResult").isEmpty());
	}

	@Test
	public void paidPurchaseSendsTheOrderToUnity() throws Exception {
		PaidPlatform.install();
		activity.buyCommodity("o1", "p1", "gem", "6", "8", 2);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		JSONObject result = only("NdInterface.OnNdPayResult");
		assertTrue(result.getBoolean("success"));
		assertEquals(0, result.getInt("errorCode"));
		assertEquals("o1", result.getString("orderId"));
		assertEquals("p1", result.getString("productId"));
		assertEquals(2, result.getInt("productCount"));
	}

	@Test
	public void badPurchaseIsRefusedOrThrows() {
		// An empty serial makes ndUniPay return -1 without calling the listener.
		activity.buyCommodity("", "p1", "gem", "6", "8", 2);
		assertEquals("您输入的参数有错，无法提交购买请求", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		// "six" cannot be parsed as a price, so the call throws and no second toast appears.
		assertThrows(NumberFormatException.class,
				() -> activity.buyCommodity("o2", "p2", "gem", "six", "8", 1));
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void portraitPathGoesToUnity() throws Exception {
		// The stub builds the path as cacheDir/portrait/uin_checkSum.
		activity.getImagePath("10001", "ab12");
		JSONObject portrait = only("ImageManager.OnNdImagePathGot");
		assertEquals("10001", portrait.getString("uin"));
		assertEquals("ab12", portrait.getString("checkSum"));
		assertTrue(portrait.getString("portraitPath").startsWith(activity.getCacheDir().getPath()));
	}

	@Test
	public void portraitErrorSendsNothingAndOverlappingRepliesKeepTheirIds() throws Exception {
		// An empty uin makes the stub call back with -1, so no message is sent.
		activity.getImagePath("", "ab12");
		assertTrue(sent("ImageManager.OnNdImagePathGot").isEmpty());

		// Calls from a background thread, as Unity would. The main looper is idled after the join
		// so that any work posted from that thread runs. Each reply must then keep its own
		// request's values, for example a path ending in "1_a" and then one ending in "2_b".
		Thread unity = new Thread(() -> {
			activity.getImagePath("1", "a");
			activity.getImagePath("2", "b");
		});
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> replies = sent("ImageManager.OnNdImagePathGot");
		assertEquals(2, replies.size());
		for (int i = 0; i < 2; i++) {
			JSONObject reply = new JSONObject(replies.get(i));
			assertEquals(String.valueOf(i + 1), reply.getString("uin"));
			assertEquals(i == 0 ? "a" : "b", reply.getString("checkSum"));
			assertTrue(reply.getString("portraitPath").endsWith(reply.getString("uin") + "_" + reply.getString("checkSum")));
		}
	}

	@Test
	public void versionIsTheManifests() {
		assertEquals("1.0", activity.GetNowVersion());
	}

	@Test
	public void newIntentTellsUnityTheGameIsBack() {
		host.newIntent(new Intent());
		assertEquals(1, sent("NdInterface.OnDidBecomeActive").size());
	}

	@Test
	public void dialogOkSendsTheMessageAndBackSendsNothing() {
		// The arguments are the title, the message, the Unity object, the method and the payload.
		// Pressing OK sends "yes" to Menu.OnOk.
		activity.showDialog("Title", "Text", "Menu", "OnOk", "yes");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Text", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("yes"), sent("Menu.OnOk"));

		activity.showDialog("Title", "Text", "Menu", "OnOk", "again");
		// Backing out of the dialog cancels it, so the message list still holds only the first
		// "yes".
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("yes"), sent("Menu.OnOk"));
	}

	@Test
	public void systemInfoDescribesTheDevice() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3L << 20 is 3,145,728 bytes. The expected "3.15 MB" means units of 1,000,000 bytes,
		// since 3,145,728 / 1,000,000 ≈ 3.15.
		memory.availMem = 3L << 20;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		String info = activity.getSystemInfo();
		assertTrue(info, info.startsWith("do=init&udid=d1&cpu=" + Build.CPU_ABI + "&androidos="
				+ Build.VERSION.RELEASE + "&device=" + Build.MODEL + "&usememory=3.15 MB&totalmemory="));
		assertFalse(info, info.endsWith("&totalmemory=0 B"));
	}

	@Test
	public void destoryTearsDownOnce() {
		activity.login();
		// A second destory must not throw. After the teardown, logins and platform calls must not
		// send another login message.
		Login91.destory();
		Login91.destory();
		assertNull(Login91.sContext);
		activity.login();
		activity.enterPlatform();
		activity.loginout(0);
		assertFalse(loggedIn());
		assertEquals(1, sent("NdInterface.OnNdLoginSuccess").size());
	}
}
