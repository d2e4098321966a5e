package com.nd.complatform.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
