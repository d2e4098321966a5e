/*
 * Stand-in for the 91 platform SDK (sign-in and billing service, not rebuilt here): the listeners
 * for login, payment and the platform screen going to the background.
 */
package com.nd.commplatform;

public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}

	public interface OnPayProcessListener {
		void finishPayProcess(int code);
	}

	public interface OnPlatformBackground {
		void onPlatformBackground();
	}
}
