/*
 * Part of the host (Robolectric stands in for the phone): what the phone does around the app. It starts a
 * screen, lets the main looper run (the clock moves on, background answers land), follows the screens the
 * app opens, and reads what a screen shows.
 */
package cn.evdevan.gxy.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

public final class Phone {
	private Phone() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Grants every permission the manifest asks for, as a user tapping "allow" would. */
	public static void allowAll() throws PackageManager.NameNotFoundException {
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			Shadows.shadowOf(app()).grantPermissions(info.requestedPermissions);
		}
	}

	/** The manifest's LAUNCHER activity, started as the phone's home screen starts it. */
	public static Activity launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		String name = app().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		intent.setClassName(app(), name);
		return start(intent);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app(), type)).setup();
		return c.get();
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Runs the main looper for the given time of the app's clock, letting background answers land. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + Math.max(millis, 200);
		for (long passed = 0; passed < millis || System.currentTimeMillis() < end; passed += 50) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep(5);
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s of real time). */
	public static boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			sleep(10);
		}
		return true;
	}

	/** The next screen the app asked to open, or null. */
	public static Intent nextStarted() {
		return Shadows.shadowOf(app()).getNextStartedActivity();
	}

	/** The visible text of a screen, one view a line. */
	public static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		text(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
