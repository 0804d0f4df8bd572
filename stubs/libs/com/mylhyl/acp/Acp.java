// Stand-in for com.mylhyl.acp.Acp: runtime permissions. request() answers at once when every permission is
// already granted; otherwise it starts AcpActivity, an invisible Activity that asks through
// ActivityCompat.requestPermissions and hands the result back here.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {

	private static Acp instance;

	private final Context context;
	private AcpListener pendingListener;

	private Acp(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Acp getInstance(Context context) {
		if (instance == null) {
			instance = new Acp(context);
		}
		return instance;
	}

	public void request(AcpOptions options, AcpListener listener) {
		List<String> missing = new ArrayList<String>();
		for (String permission : options.getPermissions()) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			listener.onGranted();
			return;
		}
		// Unlike the Acp library, no rationale dialog or "denied, open settings" dialog is shown;
		// missing permissions are asked for at once and the system's answer is passed straight on.
		pendingListener = listener;
		Intent intent = new Intent(context, AcpActivity.class);
		intent.putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[missing.size()]));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		AcpListener listener = pendingListener;
		pendingListener = null;
		if (listener == null) {
			return;
		}
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (denied.isEmpty()) {
			listener.onGranted();
		} else {
			listener.onDenied(denied);
		}
	}
}
