// Stand-in for the invisible Activity com.mylhyl.acp uses to ask for runtime permissions: it asks through
// ActivityCompat.requestPermissions, hands the answer to Acp and finishes. Needs a manifest entry
// (a translucent theme keeps it invisible).
package com.mylhyl.acp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class AcpActivity extends Activity {

	static final String EXTRA_PERMISSIONS = "acp_permissions";
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE) {
			Acp.getInstance(this).onRequestPermissionsResult(permissions, grantResults);
			finish();
		}
	}
}
