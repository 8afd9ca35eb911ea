/*
 * Shared constants for the question-and-answer client: status and type codes, JSON field keys,
 * server response codes, request URLs and log tags. Several groups reuse the same small integers,
 * so a value such as 0 means uninstalled, other questions, disagree, unchecked, new status or
 * cache access depending on where it is read. The request URLs are all built by appending a route
 * name to one base address, so they share its host and query parameter.
 */
package com.online.melroria.utils;

public class Constant {
	public final static String PKG_NAME="上网管家";
	/**
	 * A SimpleDateFormat-style pattern: two-digit month and day separated by a dot, then 24-hour
	 * hour and minute.
	 */
	public final static String MDATEFORMATSTRING = "MM.dd HH:mm";
	public final static String PKG = "com.melroria";
	/**
	 * Upload state of an app record; GetAppInfoUtils marks every freshly scanned app as new.
	 */
	public final static int STATUS_NEW = 0;
	public final static int STATUS_SUBMITED = 1;
	public final static int TYPE_UNINSTALL = 0;
	public final static int TYPE_INSTALL = 1;
	public final static String TAG = "dashi";
	public final static String TAG_LYH = "dashi_lyh";
	/**
	 * Page-type codes identify which list or count a screen is requesting.
	 */
	public final static int PAGE_TYPE_MYQUESTION_LIST = 1; // 我的问题列表
	public final static int PAGE_TYPE_GET_QUESTIONANDANSWER_COUNT = 2; // 我提问和回答问题的次数
	public final static int PAGE_TYPE_HOT_QUESTION_LIST = 3; // 热门问题列表
	public final static int PAGE_TYPE_QUESTION_TAGS = 4; // 问题标签
	public final static int PAGE_TYPE_MYANSWER_LIST = 5; // 我的回答列表
	public final static int UNCHECKED = 0;
	public final static int CHECKED = 1;
	public final static String APPVERSION = "appversion";
	public final static String APPCODE = "appcode";
	/**
	 * JSON keys used when parsing server or cached responses; GlobalUitl reads "mid" and "name"
	 * from each master entry.
	 */
	public final static String FIELD_ID = "id";
	public final static String FIELD_NAME = "name";
	public final static String FIELD_MASTER = "master";
	public final static String FIELD_MID = "mid";
	public final static String FIELD_QUESTION = "question";
	public final static String FIELD_ANSWER = "answer";
	public final static String FIELD_VERSION = "version";
	public final static String FIELD_POINT = "point";
	public final static String FIELD_MEDAL = "medal";
	public final static String FIELD_DESC = "desc";
	public final static String FIELD_HOST = "host";
	public final static String FIELD_DOWNLOAD = "download";
	public final static String FIELD_MEDALS = "medals";
	public final static int TYPE_OTHER_QUESTIONS = 0; // 其它问题
	public final static int TYPE_SOFTWARE_QUESTIONS = 2; // 指定应用问题 （未安装的
																			// 已安装的但是版本不对）
	public final static int TYPE_TAG_QUESTIONS = 3; // 标签问题
	/**
	 * Negative so it cannot collide with the install and uninstall codes 1 and 0.
	 */
	public final static int TYPE_SYSTEM =-1;//系统预装软件
	public final static int TYPE_DISAGREE = 0;
	public final static int TYPE_AGREE = 1;
	public final static int ACCESS_TYPE_CACHE = 0;
	public final static int ACCESS_TYPE_NET = 1;
	/**
	 * Server result codes for success and failure.
	 */
	public final static int CODE_SUCCESS = 200;
	public final static int CODE_ERROR = 250;
	/**
	 * Base address ending in a query parameter, so each route below becomes that parameter's
	 * value, for example the base followed by Q/getMyQuestion.
	 */
	public final static String URL_XUEN = "http://www.service.example/qa/?s=";
	public final static String PARAM = "json";
	public final static String URL_GET_MYQUESTION = URL_XUEN + "Q/getMyQuestion";
	public final static String URL_QUESTION_DETAIL = URL_XUEN + "Q/getAnswer";
	public final static String URL_SOFTWARE_QUESTION_COUNT = URL_XUEN + "Package/getQuestionCount";
	public final static String URL_HOT_QUESTION_LIST = URL_XUEN + "Tag/getTopQuestion";
	public final static String URL_GET_MYANSWERS = URL_XUEN + "A/getMyAnswer";
	public final static String URL_NEW_QUESTION_COMMIT = URL_XUEN + "Q/askQuestion";
	public final static String URL_ANSWER_COMMIT = URL_XUEN + "A/answerQuestion";
	public final static String URL_QUESTION_TAGS = URL_XUEN + "Tag/getTagCategory";
	public final static String URL_QUESTION_LIST = URL_XUEN + "Tag/getTagQuestion";
	public final static String URL_COMMIT_INSTALLEDHISTORY = URL_XUEN + "Device/collection";
	public final static String URL_QUERY_POINT = URL_XUEN + "Device/getMyPoint";
	public final static String URL_QUESTION_AGREE_ORNOT = URL_XUEN + "A/answerVote";
	public final static String INITSERVICE = "InitService";
	/**
	 * Not final, unlike the rest, so it can be changed at run time.
	 */
	public static int PKG_CODE = 1;

}
