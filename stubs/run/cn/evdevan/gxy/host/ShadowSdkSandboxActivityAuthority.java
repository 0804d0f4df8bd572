/*
 * Part of the host (Robolectric stands in for the phone): a shadow that lets the real Android code run.
 */
package cn.evdevan.gxy.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * API 35 ActivityThread.performLaunchActivity (used by LocalActivityManager.startActivity) calls
 * isSdkSandboxActivityIntent(mSystemContext, intent); under Robolectric mSystemContext is null (NPE),
 * and a real system context's PackageManager throws UnsupportedOperationException. Answer "no".
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
