/*
 * Stand-in for the QR scanner library's IntentIntegrator (no registry serves that library). Only
 * the members the app calls. The camera is a device: the scanner is asked for with an intent and
 * whatever answers it hands the scanned text back as the activity result (extra SCAN_RESULT).
 */
package jim.h.common.android.zxinglib.integrator;

import android.app.Activity;
import android.content.Intent;

public final class IntentIntegrator {

	public static final int REQUEST_CODE = 195543262;
	public static final String ACTION_SCAN = "jim.h.common.android.zxinglib.SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";

	private IntentIntegrator() {
	}

	public static void initiateScan(Activity activity, int captureLayoutId, int viewFinderViewId,
			int previewViewId, boolean useFrontLight) {
		Intent intent = new Intent(ACTION_SCAN);
		intent.putExtra("captureLayoutId", captureLayoutId);
		intent.putExtra("viewFinderViewId", viewFinderViewId);
		intent.putExtra("previewViewId", previewViewId);
		intent.putExtra("useFrontLight", useFrontLight);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Null for another request code; otherwise the scanned text, or null contents when nothing
	 * was read.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE) {
			return null;
		}
		if (resultCode == Activity.RESULT_OK && intent != null) {
			return new IntentResult(intent.getStringExtra(SCAN_RESULT));
		}
		return new IntentResult(null);
	}
}
