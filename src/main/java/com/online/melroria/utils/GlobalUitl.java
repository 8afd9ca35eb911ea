/*
 * Process-wide static state for the client: the device id, the table of masters, and counters for
 * questions, answers and points. initGlobalPreference fills this state once. It loads the device
 * id from SharedPreferences, then parses the stored "master" config row into the masters map, and
 * it sets the success flag only when every step finishes. reSetDid stores a server-issued id only
 * while none is known, so it should run after the id has been loaded.
 */
package com.online.melroria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.online.melroria.dao.ConfigDao;
import com.online.melroria.model.Config;
import com.online.melroria.model.MasterInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalUitl {
	public static long did = 0;
	public static JSONObject pointRule = null;// 积分规则

	// 全局配置项
	public static boolean isInitPreferenceSuccess = false;
	public static boolean isInitCacheSuccess = false;
	/**
	 * Keyed by master id; created empty on first init so readers never see null after it.
	 */
	public static Map<Integer, MasterInfo> masters; // 全部达士
	public static final String SHAREDPREFERENCEFILE = "dashi";
	// 软件提问，回答次数
	public static long softTotalQuestion = 0;
	public static long softTotalAnswer = 0;
	// 其它标签提问回答次数
	public static long totalquestion = 0;
	public static long totalanswer = 0;
	// 我的提问，回答次数及积分
	public static long myTotalQuestion = 0;
	public static long myTotalAnswer = 0;
	public static long myPoint = 0;

	public static synchronized void initGlobalPreference(Context context) {
		if (masters == null) {
			masters = new HashMap<Integer, MasterInfo>();
		}
		try {
			// Guarded by the flag so repeat calls are cheap; a JSON failure leaves it false, and
			// the next call retries the whole load.
			if (!isInitPreferenceSuccess) {
				initDid(context);
				ConfigDao configDao = new ConfigDao(context);
				Config config = configDao.getConfigByName(Constant.FIELD_MASTER);
				// With no stored master config the map stays as it is and initialization still
				// counts as successful.
				if (config != null) {
					initMasterString(context, config.getContent());
				}
				isInitPreferenceSuccess = true;
				LogUtil.print(Constant.TAG, "参数初始化成功！！！");
			}
		} catch (JSONException e) {
			LogUtil.print(Constant.TAG, "参数初始化失败！！！");
			isInitPreferenceSuccess = false;
			e.printStackTrace();
		}
	}

	/**
	 * 初始化did信息
	 * 
	 * @param context
	 */
	private synchronized static void initDid(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCEFILE, Context.MODE_PRIVATE);
		// Defaults to 0, which reSetDid treats as not yet assigned.
		did = sharedPreferences.getLong("did", 0);
	}

	/**
	 * 在did尚未设置时保存did信息
	 * 
	 * @param context
	 * @param id
	 */
	public synchronized static void reSetDid(Context context, long id) {
		if (did <= 0) {// 确保返回did和程序中did一致，以及did初始化成功
			SharedPreferences sharedPreferences = context.getSharedPreferences(SHAREDPREFERENCEFILE, Context.MODE_PRIVATE);
			// commit writes synchronously, so the saved id is on disk before the in-memory value
			// changes.
			sharedPreferences.edit().putLong("did", id).commit();
			did = id;
		}
	}

	/**
	 * Parses a JSON array of objects, each carrying a numeric mid and a name. For
	 * [{"mid":3,"name":"a"}] it yields a map from 3 to that master. A repeated mid keeps the last
	 * entry.
	 */
	public static void initMasterString(Context context, String content) throws JSONException {
		JSONArray mastersJsonArray = new JSONArray(content);
		Map<Integer, MasterInfo> map = new HashMap<Integer, MasterInfo>();
		for (int i = 0; i < mastersJsonArray.length(); i++) {
			JSONObject jsonObject = mastersJsonArray.getJSONObject(i);
			MasterInfo info = new MasterInfo();
			info.setMid(jsonObject.getInt(Constant.FIELD_MID));
			info.setName(jsonObject.getString(Constant.FIELD_NAME));
			map.put(info.getMid(), info);
		}

		// The new map is swapped in only after the whole array parses, so a malformed entry leaves
		// the previous masters in place.
		masters = map;
	}

}
