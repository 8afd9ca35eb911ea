/*
 * Checks a server XML descriptor for a newer build of the running app and, if the user agrees,
 * downloads the APK and opens it for install. start() runs run() on a new thread in the XML phase,
 * and autoUpdate() later reruns the same Runnable in the APK phase. The worker thread and the
 * Handler share the info, updateType, counters and stopped fields, and the Handler shows the
 * results through messages. The Handler stores and forwards the AD status and compares version
 * codes before prompting. A finished download is renamed from its .temp name and offered for
 * install only when its signatures match the installed app.
 */
package cn.com.valrerix.opdatools.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import cn.com.valrerix.opdatools.bean.Strings;
import cn.com.valrerix.opdatools.model.UpdateInfo;
import cn.com.valrerix.opdatools.util.NetworkUtil;
import cn.com.valrerix.opdatools.xml.myXmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 *  检查升级操作
 *
 */
public class Update implements Runnable {
	
	/**
	 * Selects the branch run() takes: start() sets EDOWNLOADXML and autoUpdate() sets EDOWNLOADAPK
	 * before each thread starts.
	 */
	private enum UpdateType { EDOWNLOADXML, EDOWNLOADAPK, EUNKNOWN };
	
    // 解析XML文件
	private final int PARSE_XML = 0; 
    // 升级程序下载中
	private final int DOWNLOADING = 1;
	// 升级程序下载完毕
	private final int DOWNLOAD_DONE = 2;
	//网络错误!
	private final int NETWORK_ERROR = 3;
	
	/**
	 * Key under which each parsed AD status is committed to the default SharedPreferences, so it
	 * can be read later without another check.
	 */
	public final static String AD = "AD_Status";
	
	private Context context = null;
	private ProgressDialog progressDialog = null;
	private Thread thread;
	private UpdateType updateType;
	/**
	 * Total size taken from the response header during the APK phase. It is -1 when the header is
	 * absent.
	 */
	private long contentLength = 0;
	/**
	 * Bytes written so far. Only start() resets it, and the read loop adds to it.
	 */
	private long counterLength = 0;
	private UpdateInfo info;
	private String updateUrl;
	private boolean stopped;
	private String packageName = null;
	private ADNotifier mADNotifier = null;
	/**
	 * The version check in PARSE_XML is skipped on devices whose API level is below this value,
	 * which defaults to 5.
	 */
	private int minSDK = 5;
	
	/**
	 * packageName stays null here, so doUpdate() always goes straight to autoUpdate().
	 */
	public Update(Context cxt) {
		context = cxt;
	}
	
	public Update(Context cxt, String packageName) {
		context = cxt;
		this.packageName = packageName;
	}
	
	/**
	 * Without a packageName, the market choice dialog is never offered.
	 */
	public Update(Context cxt, ADNotifier callback, int minSDK){
		context = cxt;
		this.mADNotifier = callback;
		this.minSDK = minSDK;
	}
	
	public Update(Context cxt, String packageName, ADNotifier callback, int minSDK){
		context = cxt;
		this.packageName = packageName;
		this.mADNotifier = callback;
		this.minSDK = minSDK;
	}
	
	/**
	 * 开始升级。
	 * @param url xml 的升级URL
	 */
	public void start(String url) {
		// Clears any earlier result, so a failed check leaves info null.
		info = null;
		counterLength = 0;
		
		updateUrl = NetworkUtil.fixUrl(url);
		updateType = UpdateType.EDOWNLOADXML;
		
		thread = new Thread(this);
		thread.start();
		// The XML phase never reads stopped, so clearing it after start only matters for a later
		// download.
		stopped = false;
	}
	
	public void stop() {
		// Sets the flag first so the read loop and DOWNLOAD_DONE see the cancel; the interrupt ends
		// the loop's sleep. The partial temp file is then removed.
		stopped = true;
		thread.interrupt();
		
		// Needs info and its temp path from an earlier PARSE_XML. In this code the only caller is
		// the progress dialog's cancel listener.
		File file = new File(info.getTmpApk());
		if(file.exists()) 
			file.delete();
	}
	
	public void run() {
		// With no network IP the whole run is skipped and no message is posted, so the UI shows
		// nothing.
		if(NetworkUtil.getNetworkIp(context) != null) {
			if(updateType == UpdateType.EDOWNLOADXML) {
				try {
					HttpURLConnection con = NetworkUtil.getURLConnection(updateUrl, context);
					if(con != null) {
						con.setConnectTimeout(5 * 1000);
			    		con.connect();
			    		
			    		// In the XML phase a non-200 reply or an exception only ends the thread.
			    		// No error dialog is shown.
			    		if(con.getResponseCode() == 200) {
	    	    			InputStream in = con.getInputStream();
	    	    			
	    	    			info = myXmlPullParser.getInfo(context, in, "update");
	    	    			con.disconnect();
	    	    			
	    	    			// info is read on the Handler's thread after this message arrives.
	    	    			handler.sendEmptyMessage(PARSE_XML);
	    	    		}
					}					
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if(updateType == UpdateType.EDOWNLOADAPK) {			
				try {
					HttpURLConnection conn = NetworkUtil.getURLConnection(updateUrl, context);  
					if(conn != null) {
						conn.setConnectTimeout(5 * 1000);
						conn.connect();

						if (conn.getResponseCode() == 200) {				
							contentLength = conn.getContentLength();
							// Writes to the temp path set while handling PARSE_XML, which replaces
							// any earlier partial file.
							FileOutputStream fos = new FileOutputStream(info.getTmpApk());
							int length;
							byte[] temp = new byte[1024]; // 临时字节
							try {
								// Ends when read returns 0 or -1, or once stop() has set stopped. Each
								// chunk posts one DOWNLOADING message, and the 10 ms sleep limits how
								// fast they reach the UI.
								while ((length = conn.getInputStream().read(temp, 0, temp.length)) > 0 && !stopped) {
									counterLength += length;
									fos.write(temp, 0, length);

									handler.sendEmptyMessage(DOWNLOADING);
									Thread.sleep(10);
								}

								fos.flush();
							} finally {
								fos.close();
								conn.disconnect();
							}

							// Sent after a cancel too. The DOWNLOAD_DONE case checks stopped
							// before installing.
							handler.sendEmptyMessage(DOWNLOAD_DONE); 
						} else {
							handler.sendEmptyMessage(NETWORK_ERROR); 
						}		
					}				
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download is reported too; the user's own cancel is not.
					if(!stopped)
						handler.sendEmptyMessage(NETWORK_ERROR);
				}
			}
		}
	}

	/**
	 * The Handler is bound to the looper of the thread that builds Update, so all dialog and
	 * preference work runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case PARSE_XML:
				if(info != null) {
					SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
					// The AD status is saved and passed to the callback on every successful parse,
					// whether or not an update follows.
					sharedPref.edit().putInt(AD, info.getShow_ad()).commit();
					if(mADNotifier != null){
						mADNotifier.onShowAD(info.getShow_ad());
					}
					
					// 比较版本号，是否需要升级
					int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
					if(sdkVersion >= minSDK) {
						PackageManager packageManager = context.getPackageManager();					  
						try {
							PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
							
							// Prompts only for a strictly higher version code and a package name
							// that matches case-insensitively. For example, installed 12 and
							// server 13 prompts, while server 12 does nothing.
							if(info.getVersionCode() > packageInfo.versionCode &&
									context.getPackageName().equalsIgnoreCase(info.getPackageName())) {
								// 生成临时的apk文件名
								info.setTmpApk(Environment.getExternalStorageDirectory() + "/" +
										info.getPackageName() + "(" +info.getVersionCode() +
										").apk" + ".temp");
								
								// 提示更新版本
								if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
									showNewVersionDialog();
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			    break;
			case DOWNLOADING:
				if(progressDialog != null) {
					String downloaded = Formatter.formatFileSize(context,counterLength);
					String total = Formatter.formatFileSize(context, contentLength);
							String country = Locale.getDefault().getCountry();
							if ("CN".equalsIgnoreCase(country)){
								progressDialog.setMessage(String.format("请稍候,正在更新...\n\n%1$s / %2$s", downloaded , total));
							}else{
								progressDialog.setMessage(String.format("Downloading...\n\n%1$s / %2$s", downloaded , total));
							}
					
					// Example: 512 KB of 2048 KB gives 25. When contentLength is -1 or 0, the
					// comparison is already true and progress shows 100 instead of dividing by
					// zero.
					progressDialog.setProgress((int)(counterLength >= contentLength ? 
							100 : (counterLength * 100 ) / contentLength));
				}
	    		break;
			case DOWNLOAD_DONE:
				if(progressDialog != null)
					progressDialog.dismiss();
				
				// 安装新版本，当文件存在时
				File file = new File(info.getTmpApk());
				if(file.exists() && !stopped) {
					// 文件重命名
					File file_new = new File(info.getTmpApk().substring(0, info.getTmpApk().lastIndexOf(".")));
					
					if(file.renameTo(file_new)) {
						// The install intent is sent only if the renamed file exists and passes
						// the signature match.
						if(file_new.exists() && file_new.isAbsolute() && isSignedLikeInstalled(file_new)) {
				    		Intent intent = new Intent(); 
				    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    		intent.setAction(Intent.ACTION_VIEW);
				    		intent.setDataAndType(Uri.fromFile(file_new), "application/vnd.android.package-archive");
				    		context.startActivity(intent);
				    	}
					}
				}
				break;
			case NETWORK_ERROR:
				if(progressDialog != null)
					progressDialog.dismiss();
				
				showNetworkErrorDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Returns true only when the archive parses, both signature arrays are non-empty, the
	 * archive's package equals this app's, and the two signature sets are equal. Any exception
	 * yields false.
	 */
	private boolean isSignedLikeInstalled(File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0)
				return false;
			if(!context.getPackageName().equals(archive.packageName))
				return false;
			// Compares as sets, so signature order and repeats do not matter.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void showNewVersionDialog() {
		AlertDialog.Builder myBuilder = new AlertDialog.Builder(context);
		String country = Locale.getDefault().getCountry();
		if ("CN".equalsIgnoreCase(country)){
			myBuilder.setTitle("提示");
			myBuilder.setMessage(String.format("发现新版本 (%s)，是否升级?\n\n建议使用wifi网络进行升级。", info.getVersionName()));
			}else{
			myBuilder.setTitle("Note");
			myBuilder.setMessage(String.format("Update to new version (%s)?", info.getVersionName()));
			}
		// Yes starts doUpdate() on the Handler's thread. No just closes the dialog.
		myBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()  {
	        public void onClick(DialogInterface dialog, int whichButton) {
				doUpdate();
	        }
		})
		.setNegativeButton(android.R.string.no, null).show();
	}
	
	/**
	 * Item 0 opens a market search for packageName and item 1 downloads directly. Any other index
	 * does nothing.
	 */
	private void showUpdateTypeSelectDialog() {
		AlertDialog.Builder myBuilder = new AlertDialog.Builder(context);
		String country = Locale.getDefault().getCountry();
		if ("CN".equalsIgnoreCase(country)){
			myBuilder.setTitle("提示");
			
			myBuilder.setItems(Strings.UPDATING_TYPE_ZH, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
		                context.startActivity(i);
						break;
					}	
					case 1:
						autoUpdate();
						break;
					}
	           }          
	      });
			}else{
			myBuilder.setTitle("Note");
			
			myBuilder.setItems(Strings.UPDATING_TYPE_EN, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
		                context.startActivity(i);
						break;
					}	
					case 1:
						autoUpdate();
						break;
					}
	           }          
	      });
			
			}
		myBuilder.show();
	}
	
	private void doUpdate() {
		// The market choice is offered only when a packageName was given and the XML marks the
		// update as market-enabled.
		if(packageName != null && info.isMarket()) {
			// 显示对话框
			showUpdateTypeSelectDialog();
		} else {
			autoUpdate();
		}
	}
	
	private void autoUpdate() {
		String message;
		String country = Locale.getDefault().getCountry();
		if ("CN".equalsIgnoreCase(country)){
			message = String.format("请稍候,正在更新...\n\n%1$s / %2$s", "", "");
		}else{
			message = String.format("Downloading...\n\n%1$s / %2$s", "", "");
		}
		// The phase must be set before the thread starts, or run() would take the XML branch
		// again.
		updateType = UpdateType.EDOWNLOADAPK;
		updateUrl = NetworkUtil.fixUrl(info.getDownloadUrl());
				
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back cancels the dialog, and the listener then calls stop(), which halts the loop and
		// deletes the temp file.
		progressDialog.setCancelable(true); //点击back键可取消
		progressDialog.setIndeterminate(false);
		progressDialog.setOnCancelListener(progressDialogCancelListener);
		progressDialog.setMessage(message);
        progressDialog.setMax(100);
        progressDialog.setProgress(0); 
        progressDialog.show();	
        
		// A Thread can start only once, so a new one is made. The thread field now refers to it,
		// so stop() interrupts the download.
		thread = new Thread(this);
    	thread.start();
	}

	private DialogInterface.OnCancelListener progressDialogCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			stop();
		}
	};
	

	/**
	 * Shown for NETWORK_ERROR, which only the APK phase posts.
	 */
	private void showNetworkErrorDialog() {
		AlertDialog.Builder myBuilder = new AlertDialog.Builder(context);
		String country = Locale.getDefault().getCountry();
		if ("CN".equalsIgnoreCase(country)){
			myBuilder.setTitle("提示");
			myBuilder.setMessage("网络错误!请检查网络。");
			}else{
			myBuilder.setTitle("Note");
			myBuilder.setMessage("Network error!");
			}
		myBuilder.setNegativeButton(android.R.string.ok, null).show();
	}
}
