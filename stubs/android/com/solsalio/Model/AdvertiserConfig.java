// Stand-in for the ad SDK's advertiser record (com.solsalio).
package com.solsalio.Model;

public class AdvertiserConfig {
	public String adName;
	public String adDescription;
	public String adDetail;
	public String provider;
	public String adIconUrl;
	public String apk;
	public long fileSize;
}
