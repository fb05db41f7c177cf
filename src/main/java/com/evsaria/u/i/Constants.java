package com.evsaria.u.i;

/**
 * 服务器地址
 */
public class Constants {
	/**
	 * Not final: AboutActivity assigns it and then calls urlChanged(). The system property
	 * "evsaria.base.url" points it at another server (tests, the local server stand-in).
	 */
	public static String BASE_URL = System.getProperty("evsaria.base.url", "http://127.0.0.1:8591/");
	public static String API_URL = BASE_URL + "api/2.0/";
	public static String API_URL2 = BASE_URL + "api/2.0/cate/";

	/**
	 * Recomputes API_URL and API_URL2 from the current BASE_URL.
	 */
	public static void urlChanged() {
		API_URL = BASE_URL + "api/2.0/";
		API_URL2 = BASE_URL + "api/2.0/cate/";
	}
}
