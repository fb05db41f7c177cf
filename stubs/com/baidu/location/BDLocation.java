// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (a device position fix).
// Only the members the app calls, plus the setters LocationClient uses to fill it.
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/** Accuracy of the fix in metres. */
	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	/** The city of the fix, e.g. "成都市". */
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
