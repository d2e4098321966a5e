/*
 * Stand-in for the 91 platform SDK (sign-in and billing service, not rebuilt here): the signed-in
 * player's base info, here only the avatar checksum.
 */
package com.nd.commplatform.entry;

public class NdMyBaseInfo {
	private final String checkSum;

	public NdMyBaseInfo(String checkSum) {
		this.checkSum = checkSum;
	}

	public String getCheckSum() {
		return checkSum;
	}
}
