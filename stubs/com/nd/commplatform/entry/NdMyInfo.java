/*
 * Stand-in for the 91 platform SDK (sign-in and billing service, not rebuilt here): the signed-in
 * player's info, as NdCommplatform.ndGetMyInfo returns it.
 */
package com.nd.commplatform.entry;

public class NdMyInfo {
	private final NdMyBaseInfo baseInfo;

	public NdMyInfo(NdMyBaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	public NdMyBaseInfo getNdMyBaseInfo() {
		return baseInfo;
	}
}
