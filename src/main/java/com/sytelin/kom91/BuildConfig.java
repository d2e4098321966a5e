package com.sytelin.kom91;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
