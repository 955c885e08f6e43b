package com.sohu.sonmi;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
