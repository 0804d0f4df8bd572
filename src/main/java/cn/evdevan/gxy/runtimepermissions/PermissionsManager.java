/*
 * Reads the permissions the app's manifest requests. It answers at once for those already granted
 * or unknown to the system, and asks the platform for the rest in one batch under a single request
 * code. The caller's action is queued until notifyPermissionsChange receives the platform's result
 * arrays, which are replayed into each queued action until that action reports it is finished. One
 * shared instance holds the queue, and its public methods are synchronized on that instance.
 */
package cn.evdevan.gxy.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 申请清单里声明而尚未授予的权限（即危险权限），结果交给 PermissionsResultAction
 */
public class PermissionsManager {
	private static final int REQUEST_CODE = 1;
	private static PermissionsManager mInstance;
	/**
	 * Actions waiting for a platform answer; an action leaves this list only when one of its
	 * onResult calls returns true.
	 */
	private final List<PermissionsResultAction> mPendingActions = new ArrayList<PermissionsResultAction>();

	public static synchronized PermissionsManager getInstance() {
		if (mInstance == null) {
			mInstance = new PermissionsManager();
		}
		return mInstance;
	}

	public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity,
			PermissionsResultAction action) {
		String[] declared = null;
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			declared = info.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A failed package lookup falls back to an empty list, which ends in the
		// nothing-to-request path below.
		if (declared == null) {
			declared = new String[0];
		}
		// Registration has to come before any onResult call, because the action counts down this
		// set and calls onGranted when it empties.
		action.registerPermissions(declared);
		List<String> toRequest = new ArrayList<String>();
		for (String perm : declared) {
			if (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED) {
				action.onResult(perm, Permissions.GRANTED);
			} else if (!isKnown(activity, perm)) {
				action.onResult(perm, Permissions.NOT_FOUND);
			} else {
				toRequest.add(perm);
			}
		}
		// With nothing declared, the null result below is what fires onGranted. When every
		// declared permission was already granted, the last of them already fired it, so this call
		// returns early.
		if (toRequest.isEmpty()) {
			// 没有要申请的权限
			action.onResult(null, Permissions.GRANTED);
			return;
		}
		mPendingActions.add(action);
		ActivityCompat.requestPermissions(activity,
				toRequest.toArray(new String[toRequest.size()]), REQUEST_CODE);
	}

	private boolean isKnown(Activity activity, String permission) {
		try {
			activity.getPackageManager().getPermissionInfo(permission, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
		Iterator<PermissionsResultAction> iterator = mPendingActions.iterator();
		while (iterator.hasNext()) {
			PermissionsResultAction action = iterator.next();
			// Results are paired by index and stop at the shorter array. The first result that
			// finishes an action removes it; for example, a denial at index 0 ends that action
			// before the later entries are seen.
			for (int i = 0; i < permissions.length && i < results.length; i++) {
				if (action.onResult(permissions[i], results[i])) {
					iterator.remove();
					break;
				}
			}
		}
	}
}
