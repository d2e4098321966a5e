/*
 * Stand-in for the 91 platform SDK (sign-in and billing service, not rebuilt here): the game's
 * app id, key and context given to NdCommplatform.initial.
 */
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {
	private int appId;
	private String appKey;
	private Context ctx;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
}
