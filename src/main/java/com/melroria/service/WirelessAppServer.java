/*
 * Background service that, once a minute, adds per-app TCP traffic from the kernel's
 * /proc/uid_stat counters to the WirelessAppDao database. A Timer thread checks that the directory
 * is readable and posts it to a Handler. The Handler submits one ScanThread per numeric uid
 * directory to a three-thread pool. Each ScanThread reads the uid's tcp_rcv and tcp_snd counters
 * through getDevSoftInfoByUid. It registers new uids whose package getWirelessPackageByUID
 * accepts, and for known uids it adds the growth since the last raw reading, which is kept in a
 * temp table. All pool threads share blackList, which holds uids that have no accepted package.
 */
package com.melroria.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melroria.MainApplication;
import com.melroria.dao.NetItemInfo;
import com.melroria.dao.WirelessAppDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WirelessAppServer extends Service
{
	private static final int MSG_START = 128;
	private Timer mTimer;
	// The scans on the pool threads read and add to it at the same time.
	private List<Integer> blackList = Collections.synchronizedList(new ArrayList<Integer>());

	@Override
	public void onCreate()
	{
		super.onCreate();
		if(mTimer == null)
		{
			mTimer = new Timer();
			// The first check runs at once (delay 0), then every 60000 ms until onDestroy cancels
			// the timer.
			mTimer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					File deviceFile = new File(TrafficStatsFactory.DEV_UID_FILE);

					if(deviceFile.canRead() && deviceFile.isDirectory())
					{
						// The timer thread only posts the directory; listing it and submitting the
						// scans happen on the handler's looper thread.
						handler.sendMessage(handler.obtainMessage(MSG_START, deviceFile));
					}

				}
			}, 0, 60000);
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancelling stops future ticks only; scans already submitted to a pool still run.
		mTimer.cancel();
	}

	/**
	 * Built without a Looper argument, the handler binds to the looper of the thread that
	 * constructs the service.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_START:

				File uidStatDir = (File) msg.obj;
				if(uidStatDir != null)
				{
					File[] uidDirs = uidStatDir.listFiles();
					// Each tick gets a fresh pool. Calling shutdown in finally lets the queued
					// scans finish and then frees the threads.
					ExecutorService exec = Executors.newFixedThreadPool(3);
					PackageManager packageManager = getPackageManager();
					try
					{
						for (File file : uidDirs)
						{
							// Only all-digit names reach parseInt; a number too large for int
							// throws, and the catch below ends the loop.
							if(file.isDirectory() && file.getName().matches("[\\d]+"))
							{
								int uid = Integer.parseInt(file.getName());
								// The pool runs ScanThread only as a Runnable, so it is never
								// started as a thread of its own.
								Thread thread = new ScanThread(uid, packageManager);
								exec.submit(thread);
							}
						}
					}
					catch (Exception e)
					{
						// stop scanning, the pool is shut down below
					}
					finally
					{
						if(exec != null) exec.shutdown();
					}

				}

				break;
			}

		}

	};

	private class ScanThread extends Thread
	{
		private int uid;
		private PackageManager packageManager;

		public ScanThread(int uid, PackageManager packageManager)
		{
			this.uid = uid;
			this.packageManager = packageManager;
		}

		@Override
		public void run()
		{

			// Each scan opens its own helper and writable database and closes them in finally.
			WirelessAppDao.WirelessDataBaseHelper helper = new WirelessAppDao.WirelessDataBaseHelper(WirelessAppServer.this, 1);

			SQLiteDatabase db = helper.getWritableDatabase();
			try
			{

				// The stored running totals; the temp row below holds the raw counters seen on the
				// previous tick.
				NetItemInfo oldNetItemInfo = WirelessAppDao.findWirelessInfoByUID(db, uid);

				NetItemInfo lastTempNetItemInfo = WirelessAppDao.findTempWirelessInfoByUID(db, uid);

				NetItemInfo netItemInfo = getDevSoftInfoByUid(uid);

				// Null when tcp_rcv is unreadable, and then this uid is skipped for this tick.
				if(netItemInfo != null)
				{
					netItemInfo.UID = uid;

					if(oldNetItemInfo == null)
					{
						if(!blackList.contains(uid))
						{
							PackageInfo packageInfo = getWirelessPackageByUID(packageManager, uid);
							if(packageInfo != null)
							{
								if(packageInfo.applicationInfo.enabled)
								{
									int result = packageManager.checkPermission(Manifest.permission.INTERNET, packageInfo.packageName);

									if(result == PackageManager.PERMISSION_GRANTED)
									{

										netItemInfo.name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
										netItemInfo.packageName = packageInfo.packageName;

										// Apps with an empty label are not stored and are not
										// blacklisted, so they are checked again on the next tick.
										if(!netItemInfo.name.equals(""))
										{
											WirelessAppDao.insertWirelessAppInfo(db, netItemInfo);

											WirelessAppDao.updateTempWirelessInfo(db, uid, netItemInfo.receiveData, netItemInfo.transmitData);

										}

									}

								}

							}
							else
							{
								// A null lookup covers unknown uids, excluded system prefixes,
								// white-listed, disabled or non-INTERNET apps; all stay
								// blacklisted for the service's lifetime.
								blackList.add(new Integer(uid));
							}

						}

					}
					else
					{
						// Without a temp row the totals are written back unchanged, and the
						// current raw values become the baseline.
						if(lastTempNetItemInfo != null)
						{
							// counters went down (e.g. after a reboot): add the new values as they are
							if(netItemInfo.receiveData < lastTempNetItemInfo.receiveData
								|| netItemInfo.transmitData < lastTempNetItemInfo.transmitData)
							{
								oldNetItemInfo.receiveData = netItemInfo.receiveData + oldNetItemInfo.receiveData;
								oldNetItemInfo.transmitData = netItemInfo.transmitData + oldNetItemInfo.transmitData;
							}
							else
							{
								// The total grows by the counter's rise since last time: total
								// 1000, last raw 300, raw now 500 gives 1000 + 500 - 300 = 1200.
								oldNetItemInfo.receiveData =
									netItemInfo.receiveData + oldNetItemInfo.receiveData - lastTempNetItemInfo.receiveData;
								oldNetItemInfo.transmitData =
									netItemInfo.transmitData + oldNetItemInfo.transmitData - lastTempNetItemInfo.transmitData;
							}

						}

						// The total and the new baseline are written together, so the next tick's
						// difference matches what was added.
						db.beginTransaction();

						WirelessAppDao.updateWirelessInfo(db, uid, oldNetItemInfo.receiveData, oldNetItemInfo.transmitData);

						WirelessAppDao.updateTempWirelessInfo(db, uid, netItemInfo.receiveData, netItemInfo.transmitData);

						db.setTransactionSuccessful();
						db.endTransaction();

					}

				}

			}
			catch (Exception e)
			{
				if(helper != null)
				{
					helper.close();
					helper = null;
				}
				if(db != null)
				{
					db.isOpen();
					db.close();
					db = null;
				}

			}
			finally
			{
				if(helper != null) helper.close();
				if(db != null)
				{
					db.isOpen();
					db.close();
				}

			}

		}

	}

	public final static PackageInfo getWirelessPackageByUID(PackageManager manager, int uid)
	{

		List<PackageInfo> packageInfos = manager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (int i = 0, length = packageInfos.size(); i < length; i++)
		{
			PackageInfo packageInfo = packageInfos.get(i);

			String packageName = packageInfo.packageName;

			// Several packages can share one uid; the first one that passes every check is
			// returned.
			boolean isKeep = uid == packageInfo.applicationInfo.uid;

			// system processes are skipped
			isKeep =
				isKeep
					&& !(packageName.startsWith("com.google.process") || packageName.startsWith("com.android.phone") || packageName
						.startsWith("android.process") || packageName.startsWith("system")
						|| packageName.startsWith("com.android.inputmethod") || packageName.startsWith("com.android.alarmclock"));

			if(isKeep && !MainApplication.isAppInWhiteList(packageInfo.packageName) && packageInfo.applicationInfo.enabled)
			{

				int result = manager.checkPermission(Manifest.permission.INTERNET, packageInfo.packageName);
				if(result == PackageManager.PERMISSION_GRANTED) return packageInfo;
			}
		}
		return null;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	public static NetItemInfo getDevSoftInfoByUid(int uid)
	{

		NetItemInfo netItemInfo = null;

		// For uid 10045 this is /proc/uid_stat/10045/tcp_rcv.
		File tempRcvFile = new File(String.format(TrafficStatsFactory.DEV_UID_FILE + "%d/tcp_rcv", uid));
		File tempSndFile = new File(String.format(TrafficStatsFactory.DEV_UID_FILE + "%d/tcp_snd", uid));

		try
		{

			// When tcp_rcv is unreadable, null is returned and no send counter is read.
			if(tempRcvFile.canRead())
			{
				netItemInfo = new NetItemInfo();
				FileReader rcvFileReader = new FileReader(tempRcvFile);
				BufferedReader rcvRead = new BufferedReader(rcvFileReader, 127);

				try
				{
					String rcvTemp = rcvRead.readLine();
					if(rcvTemp != null && !rcvTemp.equals(""))
					{
						// An empty or missing line leaves the field as NetItemInfo sets it. A
						// non-numeric line throws NumberFormatException, which is not caught here
						// and reaches ScanThread's catch.
						netItemInfo.receiveData = Long.parseLong(rcvTemp);
					}

				}
				catch (IOException e)
				{
					Log.e("MonNet", e.toString());
				}finally{
					

					if(rcvRead != null)
					{
						try
						{
							rcvRead.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if(rcvFileReader != null)
					{
						try
						{
							rcvFileReader.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					

				}
				
				// A missing tcp_snd throws FileNotFoundException, which is caught below, and the
				// object is returned with only receiveData read.
				FileReader sndFileReader = new FileReader(tempSndFile);
				BufferedReader sndRead = new BufferedReader(sndFileReader, 127);

				try
				{
					String sndTemp = sndRead.readLine();
					if(sndTemp != null && !sndTemp.equals(""))
					{
						netItemInfo.transmitData = Long.parseLong(sndTemp);
					}
				}
				catch (IOException e)
				{
					Log.e("MonNet", e.toString());
				}
				finally
				{

					if(sndRead != null)
					{
						try
						{
							sndRead.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					if(sndFileReader != null)
					{
						try
						{
							sndFileReader.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				
			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return netItemInfo;
	}
}
