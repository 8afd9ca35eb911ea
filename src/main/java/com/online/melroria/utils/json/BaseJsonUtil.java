/*
 * Turns server JSON into stored app state and builds request parameters. The constructor loads
 * version, host, medal and download from ConfigDao. commonParse records the response code, resets
 * the device id and passes any config, medal, point or master section to the matching update
 * method, which saves it through ConfigDao. commonRequest and addConfigVersion build the outgoing
 * parameters. The getResponse, setResponse and updateResponse pairs wrap CacheDao, keyed by page
 * type and, optionally, offset and page size.
 */
package com.online.melroria.utils.json;

import android.content.Context;
import android.text.TextUtils;

import com.melroria.R;
import com.online.melroria.dao.CacheDao;
import com.online.melroria.dao.ConfigDao;
import com.online.melroria.model.CacheModel;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.TelphoneInfoUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonUtil {
	private Context context;

	private int version;
	private String host;
	private String download;
	private String masterString;
	protected int code;
	protected String message;
	private String medal;
	private long point;
	private String medalString;
	private String pointString;

	public BaseJsonUtil(Context context) {
		this.context = context;
		ConfigDao config = new ConfigDao(context);
		Map<String, String> conf = config.getConfig();
		// Integer.parseInt throws NumberFormatException when the stored "version" is missing or
		// not numeric, so the config table must hold that entry before this class is built.
		version = Integer.parseInt(conf.get("version"));
		host = conf.get("host");
		medal = conf.get("medal");
		download = conf.get("download");
	}

	/**
	 * Each get call throws JSONException if its key is missing; fields and rows written before the
	 * failing key stay updated, so a response lacking "medal" still saves the new version, host
	 * and download.
	 */
	public void updateConfig(JSONObject json) throws JSONException {
		JSONObject config = json.getJSONObject("config");
		ConfigDao configdao = new ConfigDao(context);
		version = config.getInt("version");
		// Stored as text, so 7 becomes "7", which the constructor parses back.
		configdao.update("version", version + "");
		host = config.getString("host");
		configdao.update("host", host);
		download = config.getString("download");
		configdao.update("download", download);
		medal = config.getString("medal");
		configdao.update("medal", medal);
	}

	public void updatePointRule(JSONObject json) throws JSONException {
		JSONObject point = json.getJSONObject("point");
		ConfigDao configdao = new ConfigDao(context);
		pointString = point.toString();
		configdao.update("point", pointString);
	}

	public void updateMaster(JSONObject json) throws JSONException {
		JSONArray master = json.getJSONArray("master");
		ConfigDao configdao = new ConfigDao(context);
		masterString = master.toString();
		configdao.update("master", masterString);
		// GlobalUitl gets the same master text that was just saved.
		GlobalUitl.initMasterString(context, masterString);
	}

	public void updateMedals(JSONObject json) throws JSONException {
		JSONArray medal = json.getJSONArray("medal");
		ConfigDao configdao = new ConfigDao(context);
		medalString = medal.toString();
		// Saved under "medals", apart from the single "medal" value that updateConfig writes.
		configdao.update("medals", medalString);
	}

	public String getResponse(int pagetype, int offset, int pagesize) {
		CacheDao cacheDao = new CacheDao(context);
		return cacheDao.getResponse(pagetype, offset, pagesize);
	}

	public String getResponse(int pagetype) {
		CacheDao cacheDao = new CacheDao(context);
		return cacheDao.getResponse(pagetype);
	}

	public void setResponse(int pagetype, int offset, int pagesize,
			String response) {
		CacheDao cacheDao = new CacheDao(context);
		CacheModel model = new CacheModel();
		model.setPagetype(pagetype);
		model.setOffset(offset);
		model.setPagesize(pagesize);
		model.setResponse(response);
		cacheDao.saveBean(model);
	}

	public void setResponse(int pagetype,
			String response) {
		// Offset and page size are never set on this model, unlike the paged overload.
		CacheDao cacheDao = new CacheDao(context);
		CacheModel model = new CacheModel();
		model.setPagetype(pagetype);
		model.setResponse(response);
		cacheDao.saveBean(model);
	}

	public void updateResponse(int pagetype, int offset, int pagesize,
			String response) {
		CacheDao cacheDao = new CacheDao(context);
		cacheDao.updateResponse(pagetype, offset, pagesize, response);
	}

	public void updateResponse(int pagetype, String response) {
		CacheDao cacheDao = new CacheDao(context);
		cacheDao.updateResponse(pagetype, response);
	}

	public JSONObject commonParse(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		// isNull is true both for a missing key and for JSON null, so getLong runs only when a
		// value exists; a did of 0 or below is ignored.
		if (!json.isNull("did")) {
			long did = json.getLong("did");
			if (did > 0) {
				GlobalUitl.reSetDid(context, json.getLong("did"));
			}
		}
		// "code" is required; if it is missing, getInt throws after a did reset has already
		// happened.
		code = json.getInt("code");
		// The opt methods return null when a key is absent or has another type, so a "medal" sent
		// as a string rather than an array is skipped.
		if (null != json.optJSONObject("config")) {
			updateConfig(json);
		}
		if (null != json.optJSONArray("medal")) {
			updateMedals(json);
		}
		if (null != json.optJSONObject("point")) {
			updatePointRule(json);
		}
		if (null != json.optJSONArray("master")) {
			updateMaster(json);
		}
		return json;
	}

	public JSONObject commonRequest(long did) throws JSONException {
		JSONObject params = new JSONObject();
		// A did of 0 or below sends device details instead of an id.
		if (did <= 0) {
			TelphoneInfoUtils.addDeviceNode(params, context);
		} else {
			params.put("did", did);
		}
		addConfigVersion(params);
		return params;
	}

	public void addConfigVersion(JSONObject params) throws JSONException {
		params.put("configversion", version);
	}

	public boolean isNetError(String result) {
		// Both null and "" count as a network error; any other text returns false and leaves
		// message as it was.
		if (TextUtils.isEmpty(result)) {
			message = context.getString(R.string.dashi_network_error);
			return true;
		}
		return false;
	}

	public int getVersion() {
		return version;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Null until updateMedals runs, because the constructor does not load it.
	 */
	public String getMedals() {
		return medalString;
	}
	
	public String getPoints() {
		return pointString;
	}

	public String getMedal() {
		return medal;
	}

	public String getDownload() {
		return download;
	}

	public int getCode() {
		return code;
	}

	public long getPoint() {
		return point;
	}

	public String getMessage() {
		return message;
	}

}
