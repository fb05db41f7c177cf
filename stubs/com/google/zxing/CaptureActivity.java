// Stand-in for the camera scanner com.google.zxing.CaptureActivity (a zxing-android screen; not in
// zxing core). There is no camera here: the screen shows layout activity_capture, and a code
// reaches handleDecode from the starting intent instead. If that intent has the String extra
// "scan_text", its text is handed to handleDecode once, as a QR_CODE Result with no bitmap, posted
// to the main thread from onCreate so that a subclass's onCreate has finished first.
package com.google.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evsaria.u.R;

public class CaptureActivity extends Activity {

	/** Intent extra: the text of the code "scanned" when the screen opens. */
	public static final String EXTRA_SCAN_TEXT = "scan_text";

	private TextView txtHint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		txtHint = (TextView) findViewById(R.id.camera_hint);

		final String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
		if (text != null && savedInstanceState == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
					}
				}
			});
		}
	}

	/**
	 * Called once with each code read. The base does nothing; subclasses act on the code.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
	}

	/** Shows hint under the viewfinder; null keeps the default tip. */
	public void setHint(String hint) {
		if (hint != null) {
			txtHint.setText(hint);
		}
	}
}
