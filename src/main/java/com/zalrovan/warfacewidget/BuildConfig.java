package com.zalrovan.warfacewidget;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
