/*
 * Picks the mobile and Wi-Fi interface names used for traffic counting, and offers helpers that
 * read raw network text from the proc file system and from the build properties.
 * getTrafficDaoByBuild loads the two names from private preferences into static fields and hands
 * them to a new TrafficStatsDaoNormal. getDEVFILEINFO and getMailINFO return the per-interface
 * table from /proc/self/net/dev; getMailINFO also appends the Wi-Fi interface that getWIFIString
 * finds. findRealString matches such text against the interface name lists MOBILE_GPRSs and
 * MOBILE_WIFIs.
 */
package com.melroria.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melroria.dao.ITrafficStats;
import com.melroria.dao.TrafficStatsDaoNormal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class TrafficStatsFactory
{
	public final static String STRING_TRAFFICSTATSFACTORY_GPRS = "String_TrafficstatsFactory_GPRS";
	public final static String STRING_TRAFFICSTATSFACTORY_WIFI = "String_TrafficstatsFactory_WIFI";
	public final static String STRING_TRAFFICSTATSFACTORY_ISFIRST = "TrafficstatsFactory_isFirst";

	/**
	 * Cached interface names; null means the name is not loaded yet or not stored, so the next
	 * call reads the preferences again.
	 */
	private static String STRING_GPRS = null;
	private static String STRING_WIFI = null;
	public final static String STRING_VERSION = "version";

	public final static String DEV_UID_FILE = "/proc/uid_stat/";
	public static final String MOBILE_GPRSs[] =
		{ "rmnet0", "pdp0", "ppp0", "pdp_ip0", "ccmni0", "ccinet0", "svnet0", "rmnet1", "ccinet1", "ccmni1", "rmnet2",
			"svnet1" };
	public static final String MOBILE_WIFIs[] = { "eth0", "tiwlan0", "wlan0", "athwlan0", "eth1" };

	protected static final String DEV_FILE = "/proc/self/net/dev";

	public static final String BUILD_PROP = "/system/build.prop";

	/**
	 * The lazy part before the group lets the capture take the last whitespace-free token after
	 * '=', so "wifi.interface = wlan0" captures "wlan0".
	 */
	public static final String INTERFACE_PATTERN = "^wifi\\.interface.*=.*?(\\S+)$";

	public final static ITrafficStats getTrafficDaoByBuild(Context context)
	{
		// Preferences are skipped only when both names are cached; if either one is missing, both
		// are read again on every call.
		if(STRING_GPRS == null || STRING_WIFI == null)
		{

			SharedPreferences preferences =
				context.getSharedPreferences(TrafficStatsFactory.class.getName(), Context.MODE_PRIVATE);

			STRING_GPRS = preferences.getString(STRING_TRAFFICSTATSFACTORY_GPRS, "");
			STRING_WIFI = preferences.getString(STRING_TRAFFICSTATSFACTORY_WIFI, "");

			// An absent key yields the "" default, which is turned into null so the dao gets null
			// for an unknown interface.
			if(STRING_GPRS.equals("")) STRING_GPRS = null;
			if(STRING_WIFI.equals("")) STRING_WIFI = null;

		}
		// A new dao is built on each call, but every dao shares the cached names.
		return new TrafficStatsDaoNormal(STRING_GPRS, STRING_WIFI);
	}

	private TrafficStatsFactory()
	{

	}

	public final static String getDEVFILEINFO()
	{

		StringBuffer data = new StringBuffer();
		File deviceFile = null;
		try
		{

			deviceFile = new File(DEV_FILE);

			// only read the file when it is there
			if(deviceFile.exists())
			{
				FileReader fileReader = new FileReader(deviceFile);
				BufferedReader read = new BufferedReader(fileReader, 127);

				String temp = null;
				try
				{
					while ((temp = read.readLine()) != null)
					{
						// readLine strips line endings, so each line gets "\n" again to keep the
						// table's row layout.
						data.append(temp + "\n");
					}
				}
				catch (IOException e)
				{
					Log.e("MonNet", e.toString());
				}

				// The streams are closed even after a read error, and the lines read before the
				// error stay in data.
				read.close();
				fileReader.close();

			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
			// any other failure returns what was read so far
		}

		return data.toString();

	}

	public final static String getMailINFO()
	{

		StringBuffer data = new StringBuffer();
		File deviceFile = null;
		try
		{

			deviceFile = new File(DEV_FILE);

			if(deviceFile.exists())
			{
				FileReader fileReader = new FileReader(deviceFile);
				BufferedReader read = new BufferedReader(fileReader, 127);

				String temp = null;
				try
				{
					while ((temp = read.readLine()) != null)
					{
						data.append(temp + "\n");
					}
				}
				catch (IOException e)
				{
					Log.e("MonNet", e.toString());
				}

				read.close();
				fileReader.close();

			}

			String temp = getWIFIString();
			// When no interface line is found, string concatenation puts the text "null" between
			// the separators.
			data.append("--------------------------------------------\n" + temp
				+ "\n--------------------------------------------\n");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Throwable e)
		{
			// any other failure returns what was read so far
		}

		return data.toString();

	}

	public static String getWIFIString()
	{
		File deviceFile = null;
		String wifiString = null;
		try
		{

			deviceFile = new File(BUILD_PROP);

			if(deviceFile.exists())
			{

				FileReader fileReader = new FileReader(deviceFile);
				BufferedReader read = new BufferedReader(fileReader, 500);

				String temp = null;
				try
				{
					while ((temp = read.readLine()) != null)
					{
						// The value is whatever follows the first '=', trimmed, and a later
						// matching line overwrites an earlier one; "wifi.interface=eth0" gives
						// "eth0".
						if(temp.matches("^wifi\\.interface.*=.*(\\S+)$"))
						{
							wifiString = temp.substring(temp.indexOf("=") + 1).trim();
						}
					}
				}
				catch (IOException e)
				{
					Log.e("MonNet", e.toString());
				}

				read.close();
				fileReader.close();

			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Null when the file is missing or unreadable, or when no line matches.
		return wifiString;
	}

	public static String findRealString(String datas, String[] arrays)
	{

		if(datas == null || arrays == null || datas.equals("")) return "";

		for (int i = 0, length = arrays.length; i < length; i++)
		{
			// A name only counts when it starts after position 0 of datas, and the array order
			// decides the result when several names appear; "  wlan0: 12 ..." against MOBILE_WIFIs
			// gives "wlan0".
			if(datas.indexOf(arrays[i]) > 0) return arrays[i];
		}

		return "";
	}

}
