/*
 * Wraps the NdCommplatform SDK for a Unity game. init stores the Activity, sets up the SDK and
 * starts an update check. login, enter, buyCommodity, getImagePath and loginout then each hop onto
 * that Activity's UI thread before calling the SDK. Results go back to Unity as JSON strings
 * through UnityPlayer.UnitySendMessage, mostly to the NdInterface object. All state is static and
 * shared, and sContext must be set by init before any other call. After destory clears it, enter,
 * login and loginout return early. A successful login sends the user's details to Unity and then
 * registers the leavePlatform listener.
 */
package com.sytelin.kom91;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdMyBaseInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Login91 {
	/* 登陆相关 */
	static String uin;
	static String checksum;
	/**
	 * Activity handed to init. UI-thread hops, toasts and finish calls all go through it, and null
	 * means init has not run or destory already has.
	 */
	static Activity sContext;
	/**
	 * Product id of the most recent buyCommodity call, kept in a public static so it outlives the
	 * call.
	 */
	public static String commodityId;

	/**
	 * Built in init against sContext and shown by showProgressDialog and hidden by
	 * hideProgressDialog. destory cancels it and sets it to null.
	 */
	private static ProgressDialog sProgressDialog;

	/**
	 * Key and id passed to the SDK through NdAppInfo in init.
	 */
	private static final String sAppKey = "APP_KEY_PLACEHOLDER";
	private static final int sAppId = 0;

	public interface OnPlatformBackground {
		void onPlatformBackground();
	}

	/**
	 * 登陆91平台相关 初始化init
	 * 
	 * @param context
	 *            Activity 对象
	 */
	public static final void init(Activity context) {
		// Stored first because the progress dialog built next and every later call rely on
		// sContext.
		sContext = context;

		sProgressDialog = new ProgressDialog(sContext);
		sProgressDialog.setMessage("请稍候...");
		/* 初始化91sdk */
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setAppId(sAppId);
		appInfo.setAppKey(sAppKey);
		appInfo.setCtx(context);

		// Setup runs before the update check below, which uses the same SDK instance.
		NdCommplatform.getInstance().initial(0, appInfo);
		NdCommplatform.getInstance().setRestartWhenSwitchAccount(true);

		Log.d("debug", "Here check update in init function.");
		// The result arrives later in callback, and init returns without waiting for it.
		NdCommplatform.getInstance().ndAppVersionUpdate(context, callback);
	}

	/**
	 * Handles the startup update check. A nonzero code toasts a network or server error and
	 * finishes the Activity. With code 0, only arg1 of 5 finishes it, while 4, 0 and any other
	 * value leave the game running.
	 */
	static NdCallbackListener<Integer> callback = new NdCallbackListener<Integer>() {

		@Override
		public void callback(int code, Integer arg1) {
			Log.d("debug", "begin check update in callback funtion.");
			if (code == 0) {

				switch (arg1) {
				case 4:
					break;
				case 5:
					// 退出游戏
					sContext.finish();
					break;
				case 0:
					break;

				default:
					break;
				}

			} else {
				toast("网络异常或者服务端出错");
				sContext.finish();

			}
		}
	};

	/**
	 * Tears down in this order: cancel the dialog, destroy the SDK, then clear sContext. The early
	 * return on null sContext makes a second call do nothing.
	 */
	public static final void destory() {

		Log.d("debug", "we destroy 91 platform....");
		if (sContext == null) {
			return;
		}
		if (sProgressDialog != null) {
			sProgressDialog.cancel();
			sProgressDialog = null;
		}
		NdCommplatform nd = NdCommplatform.getInstance();
		nd.destory();
		sContext = null;
	}

	/**
	 * Works like the startup check but shows a blocking progress dialog, which the callback hides
	 * first. Unlike callback, it also finishes the Activity for arg1 2 and toasts an error for
	 * arg1 0.
	 */
	private static final void runCheckUpdate(Context context) {

		Log.d("debug", "begin check update.");
		NdCommplatform nd = NdCommplatform.getInstance();
		showProgressDialog();
		nd.ndAppVersionUpdate(context, new NdCallbackListener<Integer>() {
			@Override
			public void callback(int code, Integer arg1) {
				hideProgressDialog();
				if (code == 0) {
					switch (arg1) {
					case 2:
						// 游戏自行退出
						sContext.finish();
						break;
					case 4:
						break;
					case 5:
						// 退出游戏
						sContext.finish();
						break;
					case 0:
						toast("检查更新出现错误");
						break;

					default:
						break;
					}

				} else {
					toast("网络异常或者服务端出错");
					sContext.finish();
				}
			}

		});

	}

	/**
	 * 进入91平台，未登录时先登录
	 * 
	 * @param context
	 *            Activity 对象
	 */
	public static final void enter(final Context context) {

		if (sContext == null)
			return;

		final NdCommplatform nd = NdCommplatform.getInstance();
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When already logged in, this goes straight into the platform. Otherwise runEnter
				// logs in first and enters only on success.
				if (nd.isLogined())
				{
					nd.ndEnterPlatform(0, context);
					nd.ndSetScreenOrientation(1);
				} else {
					runEnter(context);
				}
			}
		});
	}

	/**
	 * Runs on the UI thread because enter calls it from its Runnable. Any nonzero login code
	 * leaves the user outside the platform without a message.
	 */
	private static final void runEnter(final Context context) {
		final NdCommplatform nd = NdCommplatform.getInstance();
		nd.ndLogin(context,
				new NdMiscCallbackListener.OnLoginProcessListener() {
					public void finishLoginProcess(int code) {
						if (code == 0) {
							nd.ndEnterPlatform(0, context);
							nd.ndSetScreenOrientation(1);
						}
					};
				});
	}

	/**
	 * 退出平台
	 */
	public static final void leavePlatform() {
		// Registers a listener rather than acting now. The JSON with nickName and checkSum reaches
		// Unity's OnNdLeavePlatform only when the SDK invokes onPlatformBackground.
		NdCommplatform.getInstance().setOnPlatformBackground(
				new NdMiscCallbackListener.OnPlatformBackground() {
					@Override
					public void onPlatformBackground() {
						Log.d("debug",
								"close platform. in Login91.java 217Line.");
						JSONObject jsonObject = new JSONObject();
						// If a put throws, the message is still sent, carrying whatever keys were
						// added before the exception.
						try {
							Log.d("debug", "close platform success....");
							jsonObject.put("nickName", NdCommplatform
									.getInstance().getLoginNickName());
							jsonObject.put("checkSum", NdCommplatform
									.getInstance().ndGetMyInfo()
									.getNdMyBaseInfo().getCheckSum());
						} catch (JSONException e) {
							Log.d("debug", "close platform failed....");
						}
						Log.d("debug", "send leavePlatform to unity");
						UnityPlayer.UnitySendMessage("NdInterface",
								"OnNdLeavePlatform", jsonObject.toString());
					}
				});

	}

	/**
	 * 调用商品购买
	 * 
	 * @param productId
	 *            商品ID，必填
	 * @param ProductOrginalPrice
	 *            商品原始价格，必填
	 * @param productPrice
	 *            商品销售价格，必填
	 */

	public static final void buyCommodity(final String cporderid,
			final String productId,
			final String productName, final String productPrice,
			final String ProductOrginalPrice, final int count) {
		// Prices arrive as strings and are parsed with Double.parseDouble, so "6.00" becomes 6.0.
		// A non-numeric price throws NumberFormatException here, on the caller's thread, before
		// anything reaches the SDK.
		commodityId = productId;
		// Built before the UI hop and declared final, so the Runnable and the pay callback read
		// the same order serial, product id and count.
		final NdBuyInfo buyInfo = new NdBuyInfo();
		buyInfo.setSerial(cporderid);
		buyInfo.setProductId(productId);
		buyInfo.setProductName(productName);
		buyInfo.setProductOrginalPrice(Double.parseDouble(ProductOrginalPrice));
		buyInfo.setProductPrice(Double.parseDouble(productPrice));
		buyInfo.setCount(count);
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NdCommplatform.getInstance().ndSetScreenOrientation(1);
				// r is the immediate result of submitting the request, and a nonzero r gets the
				// bad-parameter toast. The payment's actual outcome arrives later in
				// finishPayProcess.
				int r = NdCommplatform.getInstance().ndUniPay(buyInfo,
						sContext,

						new NdMiscCallbackListener.OnPayProcessListener() {
							@Override
							public void finishPayProcess(int code) {

								// Only code 0 notifies Unity, through OnNdPayResult with the order
								// serial, product id and count. Failure, cancel and unknown codes
								// only show a toast, so Unity hears nothing about them.
								switch (code) {

								case 0: // 购买成功
									Toast.makeText(sContext, "购买成功", Toast.LENGTH_SHORT)
											.show();
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("success", true);
										jsonObject.put("errorCode", code);
										jsonObject.put("errorStr", "");
										jsonObject.put("orderId",
												buyInfo.getSerial());
										jsonObject.put("productId",
												buyInfo.getProductId());
										jsonObject.put("productCount",
												buyInfo.getCount());
									} catch (JSONException e) {
									}
									UnityPlayer.UnitySendMessage("NdInterface",
											"OnNdPayResult", jsonObject.toString());
									break;
								case -18003: // 购买失败
									Toast.makeText(sContext, "购买失败",
											Toast.LENGTH_SHORT).show();
									break;
								case -18004: // 取消购买
									Toast.makeText(sContext, "取消购买",
											Toast.LENGTH_SHORT).show();
									break;

								default: // 购买失败
									Toast.makeText(sContext, "购买失败",
											Toast.LENGTH_SHORT).show();
									break;
								}
							}
						});
				if (r != 0) {
					Toast.makeText(sContext, "您输入的参数有错，无法提交购买请求",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 获取91用户id图标
	 */
	public static final void getImagePath(final String id, final String checkSum) {
		// The runnable and callback use this call's own arguments, so each reply carries the ids
		// it was asked for even when calls overlap.
		uin = id;
		checksum = checkSum;
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NdCommplatform
						.getInstance()
						.ndGetPortraitPath(id, 2, checkSum, sContext,
								new NdCallbackListener<String>() {
									@Override
									public void callback(int code, String path) {
										// Nonzero codes are dropped, and no message reaches
										// ImageManager.
										if (code == 0) {
											JSONObject jsonObject = new JSONObject();
											try {
												jsonObject.put("uin", id);
												jsonObject.put("checkSum",
														checkSum);
												jsonObject.put("portraitPath",
														path);
											} catch (JSONException e) {
											}
											UnityPlayer
													.UnitySendMessage(
															"ImageManager",
															"OnNdImagePathGot",
															jsonObject
																	.toString());
										}
									}
								});
			}
		});

	}

	/**
	 * 用户登陆
	 * 
	 * @param context
	 */

	public static final void login(final Context context) {

		final NdCommplatform nd = NdCommplatform.getInstance();
		Log.d("debug", "line:337 login91Here:" + context + "loginType:"
				+ nd.isLogined());
		// Returns when init has not run or the user is already logged in, so a call while logged
		// in opens no login screen.
		if (sContext == null) {
			Log.d("debug", "line:338 sContext == null");
			return;
		}
		if (nd.isLogined()) {
			Log.d("debug", "line:342 isLogined");
			return;
		}

		sContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				nd.ndSetScreenOrientation(1);
				nd.ndLogin(context,
						new NdMiscCallbackListener.OnLoginProcessListener() {
							public void finishLoginProcess(int code) {
								// Only success continues, to getUserInfoHandler. A code of -12 is
								// logged as cancel and any other code as failure, and neither
								// reaches Unity.
								if (code == 0) {
									Log.d("debug", "code = success");
									getUserInfoHandler();

								} else if (code == -12) {
									Log.d("debug", "code = cancel");
								} else {
									Log.d("debug", "code = failed");
								}
							};
						});
			}
		});

	}
	

	/**
	 * 注销
	 * 
	 * @param nFlag
	 */

	public static final void loginout(final int nFlag, final Context context) {
		Log.d("debug", "LoginOut here line:371");
		// Both guards return silently, so a logout before init or while not logged in does
		// nothing. nFlag is passed to ndLogout unchanged.
		if (sContext == null)
			return;

		final NdCommplatform nd = NdCommplatform.getInstance();
		if (!nd.isLogined())
			return;
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nd.ndLogout(nFlag, context);
			}
		});
	}

	/*
	 * 用户登陆透传信息
	 */
	static final void getUserInfoHandler() {
		// Called from login's success callback. It gathers nickname, uin, avatar checksum and
		// session id from the SDK into one JSON for Unity's OnNdLoginSuccess, with loggerType
		// fixed at 1.
		Log.d("debug", "getUserInfo.....javaLine:391");
		NdCommplatform nd = NdCommplatform.getInstance();
		NdMyBaseInfo baseInfo = nd.ndGetMyInfo().getNdMyBaseInfo();
		String nickName = nd.getLoginNickName();
		String uin = nd.getLoginUin();
		String avatarMD5 = baseInfo.getCheckSum();
		String sessionId = nd.getSessionId();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("loggerType", 1);
			jsonObject.put("uin", uin);
			jsonObject.put("nickName", nickName);
			jsonObject.put("checkSum", avatarMD5);
			jsonObject.put("sessionId", sessionId);
		} catch (JSONException e) {
		}
		Log.d("debug", "send userinfo to unity...java: 414Line");
		UnityPlayer.UnitySendMessage("NdInterface", "OnNdLoginSuccess",
				jsonObject.toString());

		// Registering the leave listener here means it exists only after a successful login
		// through login.
		leavePlatform();
	}

	/**
	 * Needs init to have built sProgressDialog. It hides any current showing, then reshows the
	 * dialog as indeterminate and non-cancelable, so the user cannot dismiss it while the update
	 * check runs.
	 */
	private static final void showProgressDialog() {
		if (sContext == null) {
			return;
		}
		sProgressDialog.hide();
		sProgressDialog.setIndeterminate(true);
		sProgressDialog.setCancelable(false);
		sProgressDialog.show();
	}

	/**
	 * Hides rather than dismisses, keeping the same dialog for the next showProgressDialog.
	 */
	private static final void hideProgressDialog() {
		if (sProgressDialog != null) {
			sProgressDialog.hide();
		}
	}

	/**
	 * Returns silently before init or after destory, since there is no Context to show on.
	 */
	private static final void toast(String msg) {
		if (sContext == null) {
			return;
		}
		Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
	}
}
