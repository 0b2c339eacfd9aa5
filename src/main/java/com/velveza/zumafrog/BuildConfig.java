package com.velveza.zumafrog;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
