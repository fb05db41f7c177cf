/*
 * Round-trips a table code. U591CodeDeCode.Create2DCode draws it as a QR bitmap, and ZXing's
 * QRCodeReader reads the pixels back. U591CodeDeCode then parses the text's key=value pairs. Text
 * that does not start with the "591:" form is rejected.
 */
package com.evsaria.u.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class U591CodeDeCodeTest {

	@Test
	public void tableCodeRoundTrip() throws Exception {
		// The desk name is URL-encoded; getValue returns it still encoded, so the test decodes it
		// below.
		String code = "591:type=3&storeId=3&deskId=5&deskName=" + URLEncoder.encode("A号桌", "UTF-8");
		Bitmap bitmap = U591CodeDeCode.Create2DCode(code);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// getPixels fills an ARGB int array row by row with stride w, the layout
		// RGBLuminanceSource takes.
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(w, h, pixels)))).getText();
		assertEquals(code, read);

		U591CodeDeCode decode = new U591CodeDeCode(read);
		assertTrue(decode.is591Code());
		assertEquals("3", decode.getValue("type"));
		assertEquals("3", decode.getValue("storeId"));
		assertEquals("5", decode.getValue("deskId"));
		assertEquals("A号桌", URLDecoder.decode(decode.getValue("deskName"), "UTF-8"));
		// A key that is not in the code gives null.
		assertNull(decode.getValue("orderId"));
	}

	@Test
	public void otherTextIsNo591Code() {
		// Containing 591 is not enough; text of another form, such as a URL, is expected to be
		// rejected.
		assertFalse(new U591CodeDeCode("http://example.com/591?type=3").is591Code());
		assertFalse(new U591CodeDeCode("hello").is591Code());
	}
}
