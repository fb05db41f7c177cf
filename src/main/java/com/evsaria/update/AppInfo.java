/*
 * Plain holder for an installed app's package name, version code and display label, filled by
 * Check_Self.getAppInfo and read to build the update query.
 */
package com.evsaria.update;

/**
 * 应用信息
 */
public class AppInfo {
	private String packageName;
	private int versionCode;
	private String name;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
