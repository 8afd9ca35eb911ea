package cn.com.valrerix.opdatools.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.com.valrerix.opdatools.util.NetworkUtil;
import cn.com.valrerix.opdatools.xml.myXmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class UploadTel implements Runnable{
	private static final String TAG = "UploadTel";
	private static final String KEY = "upload_tel";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context context;
	private String uploadtelUrl;
	private UploadTelType type = UploadTelType.EUPLOADTELUNKNOWN;
	
	private enum UploadTelType{
		EUPLOADTELCHECKENABLE,
		UPLOADTEL,
		EUPLOADTELUNKNOWN
	}
	
	public UploadTel(Context cxt){
		this.context = cxt;
		preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
		editor = preferences.edit();
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				type = UploadTelType.UPLOADTEL;
				new Thread(UploadTel.this).start();
				break;
			case 2:
				type = UploadTelType.EUPLOADTELUNKNOWN;
				try {
					editor.putBoolean(KEY, true);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
	
	public void start(String url){
		try {
			boolean hasUploadTel = preferences.getBoolean(KEY, false);
			if (!hasUploadTel){
				uploadtelUrl = NetworkUtil.fixUrl(url);
				type = UploadTelType.EUPLOADTELCHECKENABLE;
				new Thread(this).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		if (NetworkUtil.getNetworkIp(context) != null){
			Log.i(TAG, "Network is ok");
			
			if (type == UploadTelType.EUPLOADTELCHECKENABLE) {
				try {
					HttpURLConnection con = NetworkUtil.getURLConnection("http://www.tools.example/uploadtel.xml",context);
					if (con != null){
						con.setConnectTimeout(5000);
						InputStream in = con.getInputStream();
						boolean state = myXmlPullParser.uploadTelState(context, in);
						con.disconnect();
						
						if (state){
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if (type == UploadTelType.UPLOADTEL) {
				try {
					HttpURLConnection con = NetworkUtil.getURLConnection(uploadtelUrl,context);
					if (con != null){
						con.setConnectTimeout(5000);
						InputStream in = con.getInputStream();
						boolean state = myXmlPullParser.uploadTelState(context, in);
						con.disconnect();
						
						if (state){
							handler.sendEmptyMessage(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		handler.sendEmptyMessage(0);
	}

}
