package com.norritec.more_app;

/**
 * Store detail of 1 app in the list of apps
 */
public class AppEntry {
	/**
	 * url holds a market URI built from the package name in addApp.
	 */
	public String title = "",description="", url = "";
	public int iconRes;
	public String packageName="";

	public AppEntry(int r, String t, String d, String url) {
		this.iconRes = r;
		this.title = t;
		this.description = d;
		this.url = url;
	}

	/**
	 * packageName stays an empty string when the four-argument constructor is used.
	 */
	public AppEntry(int r, String t, String d, String url, String packageName) {
		this.iconRes = r;
		this.title = t;
		this.description = d;
		this.url = url;
		this.packageName = packageName;
	}

}
