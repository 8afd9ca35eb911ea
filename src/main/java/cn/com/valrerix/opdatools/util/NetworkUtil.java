/*
 * Small network helpers: the device's first usable address, url clean-up, and a connection opened
 * on a cleaned url. None of them throws: a failure prints a stack trace and returns null.
 */
package cn.com.valrerix.opdatools.util;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

public class NetworkUtil {

	/**
	 * 本机的网络地址: the first address of an interface that is not loopback or link-local,
	 * null when the device has none (offline).
	 */
	public static String getNetworkIp(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the device has no interfaces, and the null
			// test keeps that case on the null result.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Interfaces and addresses are scanned in the order the system reports them,
					// so the result may be an IPv4 or an IPv6 address.
					if (!address.isLoopbackAddress() && !address.isLinkLocalAddress())
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Trims the url, adds "http://" when it has no scheme and escapes spaces.
	 */
	public static String fixUrl(String url) {
		if (url == null)
			return null;
		url = url.trim().replace(" ", "%20");
		if (url.indexOf("://") < 0)
			url = "http://" + url;
		return url;
	}

	/**
	 * An unconnected HttpURLConnection to the url through the system's proxy settings; null when
	 * the url is not http(s) or can't be opened.
	 */
	public static HttpURLConnection getURLConnection(String url, Context context) {
		try {
			// A null url reaches new URL as null and throws MalformedURLException, and a non-http
			// scheme fails the cast; both land in the catch. openConnection does not connect yet.
			return (HttpURLConnection) new URL(fixUrl(url)).openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
