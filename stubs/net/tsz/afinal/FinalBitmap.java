// Stand-in for afinal's net.tsz.afinal.FinalBitmap (the afinal library is on no registry): the members
// util/FinalBitmapM calls. display() loads the image URL for real on a background thread, keeps a disk
// cache in the configured path, shows the loading image meanwhile and the failure image on error.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private Handler handler;
	private String diskCachePath;
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		this.handler = new Handler(Looper.getMainLooper());
		this.diskCachePath = context.getCacheDir().getAbsolutePath() + "/afinalCache";
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDiskCachePath(String path) {
		if (path != null && path.length() > 0)
			diskCachePath = path;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final ImageView imageView, final String url) {
		if (imageView == null)
			return;
		// The tag marks the URL the view waits for, so a recycled row never gets an older image.
		imageView.setTag(url);
		if (url == null || url.length() == 0) {
			setImage(imageView, null);
			return;
		}
		if (loadingImage != 0)
			imageView.setImageResource(loadingImage);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag()))
							setImage(imageView, bitmap);
					}
				});
			}
		});
	}

	private void setImage(ImageView imageView, Bitmap bitmap) {
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else if (loadfailImage != 0)
			imageView.setImageResource(loadfailImage);
	}

	/**
	 * From the disk cache, or downloaded into it first. Null when the URL or the image fails.
	 */
	private Bitmap load(String url) {
		File dir = new File(diskCachePath);
		dir.mkdirs();
		File file = new File(dir, cacheName(url));
		if (!file.exists()) {
			File part = new File(dir, file.getName() + ".part");
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				out.close();
				in.close();
				if (!part.renameTo(file))
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				part.delete();
				return null;
			} finally {
				if (conn != null)
					conn.disconnect();
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null)
			file.delete();
		return bitmap;
	}

	private static String cacheName(String url) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
