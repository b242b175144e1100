package com.zalrovan.warfacewidget;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host has no package monitor service, which the share menus' ShareActionProvider registers with. */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
    /**
     * Registering does nothing, so building the share menus does not fail in tests.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }
}
