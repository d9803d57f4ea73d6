/*
 * Stand-in for the QR scanner library's IntentResult: the text a scan read, null when none.
 */
package jim.h.common.android.zxinglib.integrator;

public final class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
