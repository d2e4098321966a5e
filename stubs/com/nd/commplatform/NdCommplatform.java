/*
 * Stand-in for the 91 platform SDK (sign-in and billing service, not rebuilt here): only the
 * members that Login91 calls. It keeps the SDK's state and answers from it; there is no server and
 * no screen. A login signs in the account that the system properties nd.uin, nd.nickname and
 * nd.checksum name; with no nd.uin it ends as the player closing the login screen (-12).
 */
package com.nd.commplatform;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdMyBaseInfo;
import com.nd.commplatform.entry.NdMyInfo;

import java.io.File;
import java.util.UUID;

public class NdCommplatform {
	protected static NdCommplatform sInstance;

	private NdAppInfo appInfo;
	private boolean restartWhenSwitchAccount;
	private int screenOrientation;
	private String loginUin;
	private String loginNickName;
	private String sessionId;
	private NdMyInfo myInfo = new NdMyInfo(new NdMyBaseInfo(null));
	private NdMiscCallbackListener.OnPlatformBackground onPlatformBackground;

	public static synchronized NdCommplatform getInstance() {
		if (sInstance == null) {
			sInstance = new NdCommplatform();
		}
		return sInstance;
	}

	public void initial(int flag, NdAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public void setRestartWhenSwitchAccount(boolean restart) {
		restartWhenSwitchAccount = restart;
	}

	public void ndSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	/** There is no update server: once initialised, the game is up to date (code 0, result 4). */
	public void ndAppVersionUpdate(Context context, NdCallbackListener<Integer> listener) {
		if (appInfo == null) {
			listener.callback(-1, null);
		} else {
			listener.callback(0, 4);
		}
	}

	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (appInfo == null) {
			listener.finishLoginProcess(-1);
			return;
		}
		String uin = System.getProperty("nd.uin", "");
		if (uin.isEmpty()) {
			listener.finishLoginProcess(-12);
			return;
		}
		loginUin = uin;
		loginNickName = System.getProperty("nd.nickname", uin);
		myInfo = new NdMyInfo(new NdMyBaseInfo(System.getProperty("nd.checksum", "")));
		sessionId = UUID.randomUUID().toString();
		listener.finishLoginProcess(0);
	}

	public boolean isLogined() {
		return sessionId != null;
	}

	public void ndLogout(int flag, Context context) {
		loginUin = null;
		loginNickName = null;
		sessionId = null;
		myInfo = new NdMyInfo(new NdMyBaseInfo(null));
	}

	public String getLoginUin() {
		return loginUin;
	}

	public String getLoginNickName() {
		return loginNickName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public NdMyInfo ndGetMyInfo() {
		return myInfo;
	}

	public void setOnPlatformBackground(NdMiscCallbackListener.OnPlatformBackground listener) {
		onPlatformBackground = listener;
	}

	/** The platform screen is not rebuilt: it returns to the game at once. */
	public void ndEnterPlatform(int flag, Context context) {
		if (isLogined() && onPlatformBackground != null) {
			onPlatformBackground.onPlatformBackground();
		}
	}

	/** Refuses an incomplete order up front (-1, listener not called); else the payment ends. */
	public int ndUniPay(NdBuyInfo buyInfo, Context context,
			NdMiscCallbackListener.OnPayProcessListener listener) {
		if (TextUtils.isEmpty(buyInfo.getSerial()) || TextUtils.isEmpty(buyInfo.getProductId())
				|| buyInfo.getCount() < 1) {
			return -1;
		}
		listener.finishPayProcess(pay(buyInfo));
		return 0;
	}

	/** There is no billing service here, so no order is ever paid: it fails (-18003). */
	protected int pay(NdBuyInfo buyInfo) {
		return -18003;
	}

	public void ndGetPortraitPath(String uin, int type, String checkSum, Context context,
			NdCallbackListener<String> listener) {
		if (TextUtils.isEmpty(uin)) {
			listener.callback(-1, null);
			return;
		}
		listener.callback(0, new File(context.getCacheDir(), "portrait/" + uin + "_" + checkSum).getPath());
	}

	/** Tears the SDK down: the next getInstance starts a new one, not initialised or signed in. */
	public void destory() {
		sInstance = null;
	}
}
