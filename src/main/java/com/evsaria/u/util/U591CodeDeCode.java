package com.evsaria.u.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * 591二维码：解析本应用自己的二维码，生成二维码图片。
 * <p>
 * A 591 code is the text "591:" followed by key=value pairs joined by '&', each value URL-encoded
 * (UTF-8). The key "type" says what the code is for:
 * <ul>
 * <li>3, order dishes at a table: storeId, deskId, deskName;</li>
 * <li>4, queue at a restaurant: storeId, deskId, deskName (deskId 0 and deskName empty; the
 * scanner reads all three for every type but 5);</li>
 * <li>5, pay an order's bill: orderType (the order detail type, 2 for a dine-in or takeout order)
 * and orderId (the order code).</li>
 * </ul>
 * For example {@code 591:type=3&storeId=3&deskId=5&deskName=A%E5%8F%B7%E6%A1%8C} (table "A号桌"),
 * {@code 591:type=4&storeId=3&deskId=0&deskName=} and {@code 591:type=5&orderType=2&orderId=D1001}.
 * getValue gives a value as written, still URL-encoded.
 */
public class U591CodeDeCode {

	private static final String PREFIX = "591:";

	/** 二维码图片边长（像素） */
	private static final int QR_SIZE = 400;

	private HashMap<String, String> values = new HashMap<String, String>();

	public U591CodeDeCode(String qrContent) {
		if (qrContent == null || !qrContent.startsWith(PREFIX)) {
			return;
		}
		String[] pairs = qrContent.substring(PREFIX.length()).split("&");
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	/**
	 * 是否591二维码：以"591:"开头且带type
	 */
	public boolean is591Code() {
		return values.containsKey("type");
	}

	/**
	 * 取值（未解码），没有该key时为null
	 */
	public String getValue(String key) {
		return values.get(key);
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap Create2DCode(String content) throws WriterException {
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
