// Stand-in for cn.hugo.android.scanner.CaptureActivity, the camera QR/barcode scanner. There is no camera:
// the code "scanned" is whatever a test or run has put in the static field scanText. On start the activity
// returns it at once (RESULT_OK, under both result extras the callers read, "dimensioncode_info" and
// "qr_scan_result") and finishes; with scanText null it finishes with RESULT_CANCELED. Needs a manifest entry.
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	public static String scanText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (scanText != null) {
			Intent data = new Intent();
			data.putExtra("dimensioncode_info", scanText);
			data.putExtra("qr_scan_result", scanText);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
