package com.Pelvovan;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
