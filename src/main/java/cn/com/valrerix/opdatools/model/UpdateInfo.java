/*
 * Holds one release's values as the update parser fills them, and the string setters trim what
 * they get. The temp APK path is set on its own through setTmpApk.
 */
package cn.com.valrerix.opdatools.model;

/**
 * The release described by the update XML (see myXmlPullParser), plus the temp file the APK is
 * downloaded to.
 */
public class UpdateInfo {
	private int versionCode;
	private String versionName;
	private String packageName;
	private String downloadUrl;
	private boolean market;
	private int show_ad;
	private String tmpApk;

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * The text is trimmed before parsing, so " 12 " gives 12. A non-numeric text throws
	 * NumberFormatException and null throws NullPointerException.
	 */
	public void setVersionCode(String versionCode) {
		this.versionCode = Integer.parseInt(versionCode.trim());
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Like the other trimming setters it calls trim, so a null value throws instead of being
	 * stored.
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName.trim();
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName.trim();
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl.trim();
	}

	public boolean isMarket() {
		return market;
	}

	public void setMarket(boolean market) {
		this.market = market;
	}

	public int getShow_ad() {
		return show_ad;
	}

	public void setShow_ad(int show_ad) {
		this.show_ad = show_ad;
	}

	public String getTmpApk() {
		return tmpApk;
	}

	/**
	 * Stored as given, with no trimming.
	 */
	public void setTmpApk(String tmpApk) {
		this.tmpApk = tmpApk;
	}
}
