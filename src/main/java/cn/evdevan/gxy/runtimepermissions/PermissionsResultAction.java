/*
 * Counts down the registered permission names as results arrive. The first DENIED result calls
 * onDenied and ends the action. If the set empties with no denial, onGranted is called. After
 * either, mDone turns every later result into a no-op that returns true.
 */
package cn.evdevan.gxy.runtimepermissions;

import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限请求结果回调：全部授权后 onGranted()，任一被拒 onDenied(permission)，各只回调一次
 */
public abstract class PermissionsResultAction {
	private final Set<String> mPermissions = new HashSet<String>();
	private boolean mDone;

	public abstract void onGranted();

	public abstract void onDenied(String permission);

	synchronized void registerPermissions(String[] perms) {
		Collections.addAll(mPermissions, perms);
	}

	synchronized final boolean onResult(String permission, int result) {
		// Any platform value other than PERMISSION_GRANTED counts as a denial.
		return onResult(permission, result == PackageManager.PERMISSION_GRANTED
				? Permissions.GRANTED : Permissions.DENIED);
	}

	/**
	 * @return true 表示已回调完毕
	 */
	synchronized final boolean onResult(String permission, Permissions result) {
		if (mDone) {
			return true;
		}
		mPermissions.remove(permission);
		if (result == Permissions.DENIED) {
			mDone = true;
			onDenied(permission);
			return true;
		}
		// GRANTED，或本系统没有该权限（NOT_FOUND，无需申请）
		if (mPermissions.isEmpty()) {
			mDone = true;
			onGranted();
			return true;
		}
		return false;
	}
}
