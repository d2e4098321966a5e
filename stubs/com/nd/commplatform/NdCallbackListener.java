/*
 * Stand-in for the 91 platform SDK (sign-in and billing service, not rebuilt here): the listener
 * that gets an SDK call's result code and value.
 */
package com.nd.commplatform;

public interface NdCallbackListener<T> {
	void callback(int code, T result);
}
