/*
 * Wraps the question-and-answer web API. Each request method builds a JSON envelope from
 * commonRequest(did) and nests a request object under a key such as "question", "answer", "tag" or
 * "package". It posts that as the single "json" form parameter and hands the response to a
 * matching parse method. Results come back as a returned list or through instance fields (code,
 * message, qid, aid, total, question, device details, totals), which callers read through the
 * getters after the call, so an instance holds the state of its last call. Submissions are checked
 * for duplicates against the local PointLogDao and logged there on success. "My questions" and "my
 * answers" pages are cached by page type, offset and pagesize so they can be replayed from cache.
 */
package com.online.melroria.utils.json;

import android.content.Context;
import android.text.TextUtils;

import com.melroria.R;
import com.online.melroria.dao.PointLogDao;
import com.online.melroria.model.AnswerInfo;
import com.online.melroria.model.AppInfo;
import com.online.melroria.model.PointLog;
import com.online.melroria.model.QCategoryInfo;
import com.online.melroria.model.QTagInfo;
import com.online.melroria.model.QuestionInfo;
import com.online.melroria.utils.Constant;
import com.online.melroria.utils.DateUtils;
import com.online.melroria.utils.GetAppInfoUtils;
import com.online.melroria.utils.GlobalUitl;
import com.online.melroria.utils.HttpUtil;
import com.online.melroria.utils.LogUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:大师相关联接口
 */
public class QuestionOnlineJsonUtil extends BaseJsonUtil {
	/**
	 * Device id sent in every commonRequest envelope; set only by the constructor.
	 */
	private long did;
	/**
	 * Server id of the last submitted question, set by parseNewQuestionCommit; keeps its earlier
	 * value when a response carries no "qid".
	 */
	private long qid;
	/**
	 * Server id of the last submitted answer, set by parseSubmitAnswer; keeps its earlier value
	 * when a response has no "aid".
	 */
	private long aid;
	/**
	 * Filled either locally after a successful question submit or from the "question" block in
	 * parseQuestionDetail.
	 */
	private QuestionInfo question;
	private AnswerInfo answerInfo;
	/**
	 * offset and pagesize are stored by getMyquestions and getMyAnswers and read back by the
	 * parsers as the cache key, so they must be set before parsing within the same call.
	 */
	private int offset;
	private int pagesize;
	/**
	 * Total item count from the last list response that carried one; parsers return null when it
	 * is zero.
	 */
	private long total;
	private Context context;

	/**
	 * Running question and answer counts; parseGetSoftQuestionnum resets them, while
	 * parseGetCategorys adds onto whatever they already hold.
	 */
	private long totalquestion;
	private long totalanswer;
	/**
	 * Records where the current page came from; the parsers write to the cache only when this is
	 * ACCESS_TYPE_NET, so cached replays are not written back.
	 */
	private int netType;
	private int medal_id;
	/**
	 * Device details of the question's asker, filled only by parseQuestionDetail.
	 */
	private String device_model;
	private String release;
	private boolean isroot;

	public QuestionOnlineJsonUtil(Context context, long did) {
		super(context);
		this.context = context;
		this.did = did;
	}

	/**
	 * Duplicate check first: if PointLogDao already counts a log with the same type, flag and
	 * content, code becomes CODE_ERROR, the prompt shows the "repeat" text, and nothing is sent.
	 * JSONExceptions while building the request propagate to the caller, since they are thrown
	 * outside the try.
	 */
	public void submitNewQuestion(int type, String contentFlag, String content, int versionCode) throws JSONException {
		PointLogDao pointLogDao = new PointLogDao(context);
		int count = pointLogDao.getPointLogByTypeAndTypeContentAndContent(type, contentFlag, content);
		if (count > 0) {
			// 250: repeated submission
			code = Constant.CODE_ERROR;
			submitQuestionCodePrompt();
		} else {
			JSONObject commonJsonObject = commonRequest(did);
			JSONObject questionJsonObject = new JSONObject();
			// Tag questions are sent with type 0 and value 0 rather than their flag; every other
			// type sends its own type and contentFlag as the value.
			if (type == Constant.TYPE_TAG_QUESTIONS) {
				questionJsonObject.put("type", 0);
				questionJsonObject.put("value", 0);
			} else {
				questionJsonObject.put("type", type);
				questionJsonObject.put("value", contentFlag);
			}
			questionJsonObject.put("content", content);
			questionJsonObject.put("version_code", versionCode);
			commonJsonObject.put("question", questionJsonObject);
			Map<String, String> parameters = new HashMap<String, String>();
			try {
				parameters.put("json", commonJsonObject.toString());
				String response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=Q/askQuestion", parameters, "utf-8",
						context);
				LogUtil.print("dashi", "新问题的提交--->response--->" + response);
				// On a network error nothing is parsed, so code and message keep whatever they
				// held before this call.
				if (!isNetError(response)) {
					// Sets qid from the server and picks the message from code.
					parseNewQuestionCommit(response);
					// after submit successfully add data to database...
					if (code == Constant.CODE_SUCCESS) {
						// The local QuestionInfo uses the server qid, the current time and zero
						// answers; it is exposed through getQuestion().
						question = new QuestionInfo();
						question.setQid(qid);
						question.setContent(content);
						question.setTime(System.currentTimeMillis());
						question.setAnswernum(0L);

						// Logging type, flag and content here is what makes the duplicate check
						// above reject the same text for the same type and flag next time.
						PointLog log = new PointLog();
						log.setQid(qid);
						log.setTime(System.currentTimeMillis());
						log.setContent(content);
						log.setTypecontent(contentFlag);
						log.setType(type);
						pointLogDao.saveBean(log);
					}
				}
			} catch (Exception e) {
				// Any failure in sending or parsing replaces the message with the generic data
				// error text; code is left as it was.
				message = context.getString(R.string.dashi_data_error);
			}
		}
	}

	/**
	 * 获取自己提出的问题列表
	 * 
	 * @param netType
	 *            用于证明从哪获取自己提出的问题数据--0:cache,1:net
	 * @throws JSONException
	 */
	public List<QuestionInfo> getMyquestions(int netType, int offset, int pagesize) throws JSONException {
		// Stored before any parsing because parseGetMyquestions reads netType, offset and pagesize
		// to decide whether to cache and under which key.
		this.offset = offset;
		this.pagesize = pagesize;
		this.netType = netType;
		String response = null;
		List<QuestionInfo> questionslist = null;
		JSONObject commonJsonObject;
		switch (netType) {
		case Constant.ACCESS_TYPE_CACHE:
			// Preset to the data-error text, so an empty or unparseable cache entry leaves the
			// caller with an error message and a null list.
			message = context.getString(R.string.dashi_data_error);
			LogUtil.print("dashi", "缓存........");
			// Looks up the raw response saved earlier for this page type, offset and pagesize; the
			// same parser decodes it.
			response = getResponse(Constant.PAGE_TYPE_MYQUESTION_LIST, offset, pagesize);
			try {
				if (!TextUtils.isEmpty(response)) {
					questionslist = parseGetMyquestions(response);
				}
			} catch (Exception e) {
				LogUtil.print("dashi", e);
			}
			break;
		case Constant.ACCESS_TYPE_NET:
			commonJsonObject = commonRequest(did);
			JSONObject questionJsonObject = new JSONObject();
			questionJsonObject.put("offset", offset);
			questionJsonObject.put("pagesize", pagesize);
			commonJsonObject.put("question", questionJsonObject);
			Map<String, String> parameters = new HashMap<String, String>();
			try {
				parameters.put("json", commonJsonObject.toString());
				response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=Q/getMyQuestion", parameters, "utf-8", context);
				LogUtil.print("dashi", "我的问题--->response--->" + response);
				// A network error returns null at once, skipping the parse and the cache write.
				if (isNetError(response)) {
					return null;
				}
				questionslist = parseGetMyquestions(response);
			} catch (Exception e) {
				message = context.getString(R.string.dashi_data_error);
				LogUtil.print("dashi", e);
			}
			break;
		// Any other netType makes no request and returns null.
		default:
			break;
		}
		return questionslist;
	}

	/**
	 * Description: 获取标签的问题列表
	 * 
	 */
	public List<QuestionInfo> getQuestionList(int type, String contentFlag, int offset, int pagesize) throws JSONException {
		// Unlike the "my" lists, this neither records offset, pagesize or netType nor caches the
		// response.
		List<QuestionInfo> questionslist = null;
		JSONObject commonJsonObject = commonRequest(did);
		JSONObject tagJsonObject = new JSONObject();
		tagJsonObject.put("offset", offset);
		tagJsonObject.put("pagesize", pagesize);
		tagJsonObject.put("type", type);
		tagJsonObject.put("content", contentFlag);
		// Sends the running app's own versionCode, read from its package info.
		tagJsonObject.put("version_code", GetAppInfoUtils.getPackageInfo(context, context.getPackageName()).versionCode);
		commonJsonObject.put("tag", tagJsonObject);
		Map<String, String> parameters = new HashMap<String, String>();
		try {
			parameters.put("json", commonJsonObject.toString());
			String response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=Tag/getTagQuestion", parameters, "utf-8",
					context);
			LogUtil.print("dashi", "标签详细列表--->response--->" + response);
			if (isNetError(response)) {
				return null;
			}
			questionslist = parseGetQuestionList(response);
		} catch (Exception e) {
			message = context.getString(R.string.dashi_data_error);
			LogUtil.print("dashi", e);
		}
		return questionslist;
	}

	/**
	 * 获取问题详情
	 * 
	 * @throws JSONException
	 */
	public List<AnswerInfo> getQuestionDetail(long qid, int offset, int pagesize) throws JSONException {
		// The qid parameter shadows the field, so getQid() is not changed here;
		// parseQuestionDetail fills question, total and the device fields as side effects.
		List<AnswerInfo> answerslist = null;
		JSONObject commonJsonObject = commonRequest(did);
		JSONObject questionJsonObject = new JSONObject();
		questionJsonObject.put("offset", offset);
		questionJsonObject.put("pagesize", pagesize);
		questionJsonObject.put("qid", qid);
		commonJsonObject.put("question", questionJsonObject);
		Map<String, String> parameters = new HashMap<String, String>();
		try {
			parameters.put("json", commonJsonObject.toString());
			String response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=Q/getAnswer", parameters, "utf-8", context);
			LogUtil.print("dashi", "问题详情--->response--->" + response);
			if (isNetError(response)) {
				return null;
			}
			answerslist = parseQuestionDetail(response);
		} catch (Exception e) {
			message = context.getString(R.string.dashi_data_error);
			LogUtil.print("dashi", e);
		}
		return answerslist;
	}

	/**
	 * 获取各软件的问题数量，用pkg+versionCode来唯一标识每个软件
	 * 
	 * @throws JSONException
	 */
	public void getSoftQuestionnum(List<AppInfo> appInfos) throws JSONException {
		// Each app is sent as pkgname plus version_code, and results are written back into the
		// same AppInfo objects through a map keyed by package name. If two apps share a package,
		// both are sent but only the later one is in the map and gets updated. Returns nothing;
		// totals go to the fields and globals.
		JSONObject commonJsonObject = commonRequest(did);
		// A null or empty list returns before any request.
		if (appInfos == null || appInfos.size() == 0) {
			return;
		}
		JSONArray arrayAppinfo = new JSONArray();
		Map<String, AppInfo> appinfosMap = new HashMap<String, AppInfo>();
		for (int i = 0; i < appInfos.size(); i++) {
			AppInfo appInfo = appInfos.get(i);
			JSONObject appinfoJsonObject = new JSONObject();
			appinfoJsonObject.put("pkgname", appInfo.getPkg());
			appinfoJsonObject.put("version_code", appInfo.getVersion_code());
			appinfosMap.put(appInfo.getPkg(), appInfo);
			arrayAppinfo.put(appinfoJsonObject);
		}

		commonJsonObject.put("package", arrayAppinfo);
		Map<String, String> parameters = new HashMap<String, String>();
		try {
			parameters.put("json", commonJsonObject.toString());
			String response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=Package/getQuestionCount", parameters, "utf-8",
					context);
			if (isNetError(response)) {
				return;
			}
			parseGetSoftQuestionnum(response, appinfosMap);
			LogUtil.print("dashi", "问题_软件问题数量--->response--->" + response);
		} catch (Exception e) {
			message = context.getString(R.string.dashi_data_error);
			e.printStackTrace();
		}
	}

	/**
	 * 赞成反对操作
	 * 
	 * @throws JSONException
	 */
	public void submitAgreeOrNot(long qid, long aid, int type) throws JSONException {
		// Sends question id, answer id and the vote type as given; the outcome is only in code and
		// message, set through commonParse.
		JSONObject commonJsonObject = commonRequest(did);
		JSONObject answerJsonObject = new JSONObject();
		answerJsonObject.put("qid", qid);
		answerJsonObject.put("aid", aid);
		answerJsonObject.put("type", type);
		commonJsonObject.put("answer", answerJsonObject);
		Map<String, String> parameters = new HashMap<String, String>();
		try {
			parameters.put("json", commonJsonObject.toString());
			String response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=A/answerVote", parameters, "utf-8",
					context);
			LogUtil.print("dashi", "问题_详细页面_赞成反对--->response--->" + response);
			if (!isNetError(response)) {
				commonParse(response);
			}
		} catch (Exception e) {
			message = context.getString(R.string.dashi_data_error);
			LogUtil.print("dashi", e);
		}
	}

	/**
	 * 提交回答
	 * 
	 * @throws JSONException
	 */
	public void submitAnswer(long qid, String content) throws JSONException {
		// Answers share the PointLog table with questions: they use type -1 and the question id as
		// text in typecontent. For example, answering question 42 with "ok" looks up (-1, "42",
		// "ok").
		PointLogDao pointLogDao = new PointLogDao(context);
		int count = pointLogDao.getPointLogByTypeAndTypeContentAndContent(-1, qid + "", content);
		if (count > 0) {
			// 250: repeated submission
			code = Constant.CODE_ERROR;
			submitAnswerCodePrompt();
		} else {
			JSONObject commonJsonObject = commonRequest(did);
			JSONObject questionJsonObject = new JSONObject();
			questionJsonObject.put("qid", qid);
			questionJsonObject.put("content", content);
			commonJsonObject.put("answer", questionJsonObject);
			Map<String, String> parameters = new HashMap<String, String>();
			try {
				parameters.put("json", commonJsonObject.toString());
				String response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=A/answerQuestion", parameters, "utf-8",
						context);
				LogUtil.print("dashi", "问题回答与提交--->response--->" + response);
				if (!isNetError(response)) {
					parseSubmitAnswer(response);
					// after submit successfully add data to database...
					if (code == Constant.CODE_SUCCESS) {
						// The local AnswerInfo gets the server aid, this device's GlobalUitl.did
						// and the current time; the question id is kept only in the log's
						// typecontent.
						answerInfo = new AnswerInfo();
						long time = System.currentTimeMillis();
						answerInfo.setTime(time);
						answerInfo.setAid(aid);
						answerInfo.setContent(content);
						answerInfo.setDid(GlobalUitl.did);
						PointLog log = new PointLog();
						log.setAid(aid);
						log.setTime(time);
						log.setContent(content);
						log.setTypecontent(qid + "");
						// Type -1 is the marker the duplicate check above searches for.
						log.setType(-1);
						pointLogDao.saveBean(log);
					}
				}
			} catch (Exception e) {
				message = context.getString(R.string.dashi_data_error);
				LogUtil.print("dashi", e);
			}
		}
	}

	// 获取自己回答的问题
	public List<AnswerInfo> getMyAnswers(int netType, int offset, int pagesize) throws JSONException {
		// Same flow as getMyquestions: these fields must be set before parseMyAnswers runs,
		// because it uses them as the cache key and to decide whether to cache.
		this.offset = offset;
		this.pagesize = pagesize;
		this.netType = netType;
		String response = null;
		JSONObject commonJsonObject;
		List<AnswerInfo> answerslist = null;
		LogUtil.print("dashi", "测试" + offset);
		switch (netType) {
		case Constant.ACCESS_TYPE_CACHE:
			// Preset to the error text so a missing cache entry is reported to the caller.
			message = context.getString(R.string.dashi_data_error);
			LogUtil.print("dashi", "缓存........");
			response = getResponse(Constant.PAGE_TYPE_MYANSWER_LIST, offset, pagesize);
			try {
				if (!TextUtils.isEmpty(response)) {
					answerslist = parseMyAnswers(response);
				}
			} catch (Exception e) {
				LogUtil.print("dashi", e);
			}
			break;
		case Constant.ACCESS_TYPE_NET:
			commonJsonObject = commonRequest(did);
			JSONObject answerJsonObject = new JSONObject();
			answerJsonObject.put("offset", offset);
			answerJsonObject.put("pagesize", pagesize);
			commonJsonObject.put("answer", answerJsonObject);
			Map<String, String> parameters = new HashMap<String, String>();
			try {
				parameters.put("json", commonJsonObject.toString());
				response = HttpUtil.sendPostRequest("http://www.qa-service.example/api/?s=A/getMyAnswer", parameters, "utf-8", context);
				LogUtil.print("dashi", "我的回答-->response-->" + response);
				if (isNetError(response)) {
					return null;
				}
				answerslist = parseMyAnswers(response);
			} catch (Exception e) {
				message = context.getString(R.string.dashi_data_error);
				LogUtil.print("dashi", e);
			}
			break;
		default:
			break;
		}
		return answerslist;
	}

	/**
	 * 解析结果（我的回答）
	 * 
	 * @throws JSONException
	 */
	private List<AnswerInfo> parseMyAnswers(String jsonData) throws JSONException {
		// Returns null when code is not success, when "answers" is missing, or when total is zero.
		// It also returns null when "items" is absent; an empty "items" array gives an empty list.
		JSONObject jsonObject = commonParse(jsonData);
		if (code != Constant.CODE_SUCCESS) {
			return null;
		}
		List<AnswerInfo> answerslist = null;
		if (jsonObject.optJSONObject("answers") != null) {
			JSONObject answerJsonObject = jsonObject.getJSONObject("answers");
			total = answerJsonObject.getLong("total");
			if (total == 0) {
				return null;
			}
			if (answerJsonObject.optJSONArray("items") != null) {
				answerslist = new ArrayList<AnswerInfo>();
				JSONArray answersJsonArray = answerJsonObject.getJSONArray("items");
				for (int j = 0; j < answersJsonArray.length(); j++) {
					JSONObject answerItem = (JSONObject) answersJsonArray.get(j);
					AnswerInfo answerInfo = new AnswerInfo();
					answerInfo.setQid(answerItem.getLong("qid"));
					answerInfo.setAid(answerItem.getLong("aid"));
					answerInfo.setContent(answerItem.getString("content"));
					try {
						// An unparseable time is only logged, leaving the answer's time at its
						// default.
						answerInfo.setTime(DateUtils.getDefaultDateFormatInstance().parse(answerItem.getString("time")).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 赞成的人数
					answerInfo.setAgreeCount(answerItem.getLong("agree"));
					answerInfo.setDisAgreeCount(answerItem.getLong("disagree"));
					answerslist.add(answerInfo);
				}
				// cache network results (type 5: my answers)
				if (answerslist != null && answerslist.size() > 0 && netType == Constant.ACCESS_TYPE_NET) {
					String old_response = getResponse(Constant.PAGE_TYPE_MYANSWER_LIST, getOffset(), getPagesize());
					if (old_response == null) {
						setResponse(Constant.PAGE_TYPE_MYANSWER_LIST, getOffset(), getPagesize(), jsonData);
					} else {
						updateResponse(Constant.PAGE_TYPE_MYANSWER_LIST, getOffset(), getPagesize(), jsonData);
					}
				}
			}
		}
		return answerslist;
	}

	/**
	 * 获取热门问题
	 * 
	 * @param jsonData
	 * @return
	 * 
	 * @throws JSONException
	 */
	public List<QuestionInfo> parseGetHotQuestion(String jsonData) throws JSONException {
		// Unlike the other list parsers, this does not read "total" and never caches; an empty
		// "items" array yields an empty list and a missing one yields null.
		JSONObject jsonObject = commonParse(jsonData);
		if (code != Constant.CODE_SUCCESS) {
			return null;
		}
		List<QuestionInfo> questionInfos = null;
		if (jsonObject.optJSONObject("questions") != null) {
			JSONObject jsonObject2 = jsonObject.getJSONObject("questions");
			if (jsonObject2.optJSONArray("items") != null) {
				JSONArray itemArray = jsonObject2.getJSONArray("items");
				questionInfos = new ArrayList<QuestionInfo>();
				for (int i = 0; i < itemArray.length(); i++) {
					JSONObject object = itemArray.getJSONObject(i);
					// 返回问题数据格式
					QuestionInfo questionInfo = new QuestionInfo();
					questionInfo.setQid(object.getLong("qid"));
					questionInfo.setContent(object.getString("content"));
					try {
						questionInfo.setTime(DateUtils.getDefaultDateFormatInstance().parse(object.getString("time")).getTime());
					} catch (ParseException e) {
						LogUtil.print("dashi", e);
					}
					questionInfo.setAnswernum(object.getLong("answernum"));
					questionInfos.add(questionInfo);
				}
			}
		}
		return questionInfos;
	}

	public void parseGetSoftQuestionnum(String jsonData, Map<String, AppInfo> appInfosMap) throws JSONException {
		// Totals are reset per call, so they reflect only this response; for example, two known
		// apps with 3 and 5 questions leave totalquestion at 8.
		totalquestion = 0;
		totalanswer = 0;
		JSONObject jsonObject = commonParse(jsonData);
		// The code status is not checked here; a response without "package" simply leaves both
		// totals at zero.
		if (!jsonObject.isNull("package")) {
			JSONArray jsonArray = jsonObject.getJSONArray("package");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				// Entries for packages not in the request map are skipped and not counted.
				AppInfo appInfo = appInfosMap.get(jsonObject2.getString("pkgname"));
				if (appInfo != null) {
					long tempQuestionNum = jsonObject2.getLong("questionnum");
					totalquestion += tempQuestionNum;
					appInfo.setQuestionNum(tempQuestionNum);
					long tempAnswerNum = jsonObject2.getLong("answernum");
					totalanswer += tempAnswerNum;
					appInfo.setAnswernum(tempAnswerNum);
				}
			}
		}

		// Globals are overwritten only by positive sums, so a response with no matches keeps the
		// previous global totals.
		if (totalanswer > 0) {
			GlobalUitl.softTotalAnswer = totalanswer;
		}
		if (totalquestion > 0) {
			GlobalUitl.softTotalQuestion = totalquestion;
		}
	}

	/**
	 * 解析结果
	 * 
	 * @throws JSONException
	 */
	public List<AnswerInfo> parseQuestionDetail(String jsonData) throws JSONException {
		// Returns null on a non-success code. The "question" block, when present, replaces the
		// question field and the device fields before the answer list is read.
		JSONObject jsonObject = commonParse(jsonData);
		if (code != Constant.CODE_SUCCESS) {
			return null;
		}
		if (!jsonObject.isNull("question")) {
			JSONObject questionJsonObject = jsonObject.getJSONObject("question");
			question = new QuestionInfo();
			question.setQid(questionJsonObject.getLong("qid"));
			question.setContent(questionJsonObject.getString("content"));
			try {
				question.setTime(DateUtils.getDefaultDateFormatInstance().parse(questionJsonObject.getString("time")).getTime());
			} catch (ParseException e) {
				LogUtil.print("dashi", e);
			}
			device_model = questionJsonObject.getString("device_model");
			release = questionJsonObject.getString("release");
			// Any nonzero integer counts as rooted.
			isroot = questionJsonObject.getInt("isroot") != 0;
		}
		List<AnswerInfo> answerslist = null;
		if (!jsonObject.isNull("answer")) {
			JSONObject answerJsonObject = jsonObject.getJSONObject("answer");
			// Writes the answer total onto the question object already in the field, so
			// getQuestion() shows the count.
			question.setAnswernum(answerJsonObject.getLong("total"));
			total = answerJsonObject.getLong("total");
			// A zero total returns null, but question and the device fields set above stay
			// available through the getters.
			if (total == 0) {
				return null;
			}
			if (answerJsonObject.optJSONArray("items") != null) {
				answerslist = new ArrayList<AnswerInfo>();
				JSONArray answersJsonArray = answerJsonObject.getJSONArray("items");
				for (int j = 0; j < answersJsonArray.length(); j++) {
					JSONObject answerItem = (JSONObject) answersJsonArray.get(j);
					AnswerInfo answerInfo = new AnswerInfo();
					// "mid" is optional; the answer's mid is set only when the key is present and
					// not JSON null.
					if (!answerItem.isNull("mid")) {
						answerInfo.setMid(answerItem.getInt("mid"));
					}
					answerInfo.setDid(answerItem.getLong("did"));
					answerInfo.setAid(answerItem.getLong("aid"));
					answerInfo.setContent(answerItem.getString("content"));
					try {
						answerInfo.setTime(DateUtils.getDefaultDateFormatInstance().parse(answerItem.getString("time")).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 赞成的人数
					answerInfo.setAgreeCount(answerItem.getLong("agree"));
					answerInfo.setDisAgreeCount(answerItem.getLong("disagree"));
					answerslist.add(answerInfo);
				}
			}
		}
		return answerslist;
	}

	/**
	 * 解析结果
	 * 
	 * @throws JSONException
	 */
	public List<QuestionInfo> parseGetQuestionList(String jsonData) throws JSONException {
		// Returns null on a non-success code or a zero total.
		JSONObject jsonObject = commonParse(jsonData);
		if (code != Constant.CODE_SUCCESS) {
			return null;
		}
		// getJSONObject throws when "question" is absent; getQuestionList catches that and sets
		// the data-error message.
		JSONObject questionJsonObject = jsonObject.getJSONObject("question");
		total = questionJsonObject.getInt("total");
		if (total == 0) {
			return null;
		}
		List<QuestionInfo> questionslist = null;
		if (questionJsonObject.optJSONArray("items") != null) {
			questionslist = new ArrayList<QuestionInfo>();
			JSONArray questionJsonArray = questionJsonObject.getJSONArray("items");
			for (int i = 0; i < questionJsonArray.length(); i++) {
				JSONObject item = (JSONObject) questionJsonArray.get(i);
				QuestionInfo question = new QuestionInfo();
				question.setQid(item.getLong("qid"));
				question.setContent(item.getString("content"));
				try {
					question.setTime(DateUtils.getDefaultDateFormatInstance().parse(item.getString("time")).getTime());
				} catch (ParseException e) {
					LogUtil.print("dashi", e);
				}
				// With Android's org.json, a JSON null answernum reads as the string "null" and is
				// skipped, so the count keeps its default; any other value must parse as a long.
				if (!"null".equals(item.getString("answernum"))) {
					question.setAnswernum(item.getLong("answernum"));
				}
				questionslist.add(question);
			}
		}
		return questionslist;

	}

	/**
	 * 解析结果（我的问题）
	 * 
	 * @throws JSONException
	 */
	public List<QuestionInfo> parseGetMyquestions(String jsonData) throws JSONException {
		// Same structure as parseGetQuestionList but under "questions". It also reads show_flag
		// into status and caches like parseMyAnswers.
		JSONObject jsonObject = commonParse(jsonData);
		if (code != Constant.CODE_SUCCESS) {
			return null;
		}
		JSONObject questionJsonObject = jsonObject.getJSONObject("questions");
		total = questionJsonObject.getInt("total");
		if (total == 0) {
			return null;
		}
		List<QuestionInfo> questionslist = null;
		if (questionJsonObject.optJSONArray("items") != null) {
			JSONArray itemsJsonArray = questionJsonObject.getJSONArray("items");
			questionslist = new ArrayList<QuestionInfo>();
			for (int i = 0; i < itemsJsonArray.length(); i++) {
				JSONObject item = itemsJsonArray.getJSONObject(i);
				QuestionInfo question = new QuestionInfo();
				question.setQid(item.getLong("qid"));
				question.setContent(item.getString("content"));
				question.setStatus(item.getInt("show_flag"));
				question.setAnswernum(item.getLong("answernum"));
				try {
					question.setTime(DateUtils.getDefaultDateFormatInstance().parse(item.getString("time")).getTime());
				} catch (ParseException e) {
					LogUtil.print("dashi", e);
				}
				questionslist.add(question);
			}
			// cache network results (type 1: my questions)
			if (questionslist != null && questionslist.size() > 0 && netType == Constant.ACCESS_TYPE_NET) {
				String old_response = getResponse(Constant.PAGE_TYPE_MYQUESTION_LIST, getOffset(), getPagesize());
				if (old_response == null) {
					setResponse(Constant.PAGE_TYPE_MYQUESTION_LIST, getOffset(), getPagesize(), jsonData);
				} else {
					updateResponse(Constant.PAGE_TYPE_MYQUESTION_LIST, getOffset(), getPagesize(), jsonData);
				}
			}
		}
		return questionslist;
	}

	// 新问题的提交后的解析
	public void parseNewQuestionCommit(String jsonData) throws JSONException {
		// Reads qid when present, then sets message from whatever code commonParse left.
		JSONObject jsonObject = commonParse(jsonData);
		if (!jsonObject.isNull("qid")) {
			qid = jsonObject.getLong("qid");
		}
		submitQuestionCodePrompt();
	}

	// 问题的提交状态提示......
	public void submitQuestionCodePrompt() {
		// Maps code to a message. CODE_ERROR covers both the local duplicate check and a server
		// error code, and both show the "repeat" text; any code other than success or error shows
		// the failure text.
		switch (code) {
		case Constant.CODE_SUCCESS:
			message = context.getString(R.string.dashi_sendQuestion_sucsess);
			break;
		case Constant.CODE_ERROR:
			message = context.getString(R.string.dashi_sendQuestion_repeat);
			break;
		default:
			message = context.getString(R.string.dashi_sendQuestion_failed);
			break;
		}
	}

	// 回答的提交提示.......
	public void submitAnswerCodePrompt() {
		// Same mapping as for questions, except CODE_ERROR shows the answer-specific "repeat"
		// text; success and failure reuse the question strings.
		switch (code) {
		case Constant.CODE_SUCCESS:
			message = context.getString(R.string.dashi_sendQuestion_sucsess);
			break;
		case Constant.CODE_ERROR:
			message = context.getString(R.string.dashi_sendAnswer_repeat);
			break;
		default:
			message = context.getString(R.string.dashi_sendQuestion_failed);
			break;
		}
	}

	/**
	 * 解析获取分类信息
	 * 
	 * @param jsonData
	 * @return
	 * @throws JSONException
	 */
	public List<QCategoryInfo> parseGetCategorys(String jsonData) throws JSONException {
		// Returns null on a non-success code or when "category" is missing. Each category maps to
		// a QCategoryInfo; a category with no "categories" array gets a null tag list.
		JSONObject jsonObject = commonParse(jsonData);
		if (code != Constant.CODE_SUCCESS || jsonObject.optJSONArray("category") == null) {
			return null;
		}
		JSONArray q_categoryJsonArray = jsonObject.getJSONArray("category");
		List<QCategoryInfo> questionCategories = new ArrayList<QCategoryInfo>();
		for (int i = 0; i < q_categoryJsonArray.length(); i++) {
			JSONObject itemJsonObject = q_categoryJsonArray.getJSONObject(i);
			QCategoryInfo questionCategory = new QCategoryInfo();
			questionCategory.setQcid(itemJsonObject.getInt("categoryid"));
			questionCategory.setName(itemJsonObject.getString("categoryname"));
			List<QTagInfo> qTagInfos = null;
			if (itemJsonObject.optJSONArray("categories") != null) {
				qTagInfos = new ArrayList<QTagInfo>();
				JSONArray q_tagJsonArray = itemJsonObject.getJSONArray("categories");
				for (int j = 0; j < q_tagJsonArray.length(); j++) {
					JSONObject q_tagJsonObject = q_tagJsonArray.getJSONObject(j);
					QTagInfo qTagInfo = new QTagInfo();
					qTagInfo.setTagId(q_tagJsonObject.getInt("cid"));
					qTagInfo.setName(q_tagJsonObject.getString("cname"));
					long tempQuestionNum = q_tagJsonObject.getLong("questionnum");
					// Adds onto the current field values without resetting them, so repeated calls
					// on one instance keep growing the totals. Example: tags with 2 and 3
					// questions add 5.
					totalquestion += tempQuestionNum;
					qTagInfo.setQuestionnum(tempQuestionNum);
					long tempAnswerNum = q_tagJsonObject.getLong("answernum");
					totalanswer += tempAnswerNum;
					qTagInfo.setAnswernum(tempAnswerNum);
					qTagInfos.add(qTagInfo);
				}
				// Globals are rewritten after each category that has tags, so they end as the
				// running sum over all categories in this response.
				GlobalUitl.totalanswer = totalanswer;
				GlobalUitl.totalquestion = totalquestion;
			}
			questionCategory.setqTagInfos(qTagInfos);
			questionCategories.add(questionCategory);
		}
		return questionCategories;
	}

	// 回答问题的提交后的解析
	public void parseSubmitAnswer(String jsonData) throws JSONException {
		// Reads aid when present, then sets message from code through submitAnswerCodePrompt.
		JSONObject jsonObject = commonParse(jsonData);
		if (!jsonObject.isNull("aid")) {
			aid = jsonObject.getLong("aid");
		}
		submitAnswerCodePrompt();
	}

	/**
	 * Description:获取qid
	 * 
	 * 
	 */
	public long getQid() {
		// Holds the id from the last successful question submit, or the default if none has
		// happened on this instance.
		return qid;
	}

	public long getDid() {
		return did;
	}

	/**
	 * Total from the most recent list parse that reached its "total" field.
	 */
	public long getTotal() {
		return total;
	}

	public QuestionInfo getQuestion() {
		return question;
	}

	/**
	 * Offset recorded by the last "my" list request; the parsers use it as part of the cache key.
	 */
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public long getAid() {
		return aid;
	}

	public int getMedal_id() {
		return medal_id;
	}

	public AnswerInfo getAnswerInfo() {
		return answerInfo;
	}

	public long getTotalquestion() {
		return totalquestion;
	}

	public void setTotalquestion(long totalquestion) {
		this.totalquestion = totalquestion;
	}

	public long getTotalanswer() {
		return totalanswer;
	}

	public void setTotalanswer(long totalanswer) {
		this.totalanswer = totalanswer;
	}

	public String getDevice_model() {
		return device_model;
	}

	public void setDevice_model(String device_model) {
		this.device_model = device_model;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public boolean isIsroot() {
		return isroot;
	}

	public void setIsroot(boolean isroot) {
		this.isroot = isroot;
	}

	/**
	 * Message left by the last call: a submit prompt, the data-error text, or whatever commonParse
	 * set.
	 */
	@Override
	public String getMessage() {
		return message;
	}

}
