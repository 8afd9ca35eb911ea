/*
 * Starts the question screens with explicit intents. Each method packs its arguments into extras
 * under fixed keys, such as "tips", "taginfo", "appInfo", "tag" and "questionInfo". The target
 * activity must read those same keys, so renaming one here requires the same change there. The
 * three list overloads all open the same question-list activity, distinguished by whether they
 * send a tag or an app.
 */
package com.online.melroria.utils;

import android.content.Context;
import android.content.Intent;

import com.melroria.R;
import com.online.melroria.activity.DaShiAskActivity;
import com.online.melroria.activity.DaShiQuestionDetailActivity;
import com.online.melroria.activity.DaShiQuestionListActivity;
import com.online.melroria.model.AppInfo;
import com.online.melroria.model.QTagInfo;
import com.online.melroria.model.QuestionInfo;

public class IntentUtils {

	/**
	 * 跳转到提问界面
	 * 
	 * @param context
	 * @param tips
	 * @param type
	 * @param flag
	 * @param versionCode
	 */
	public static void jumpToAsk(Context context, String tips, int type, String flag, int versionCode) {
		Intent intent = new Intent();
		// The type value is expected to be one of the question-type codes such as the software or
		// tag question type.
		intent.putExtra("tips", tips);
		intent.putExtra("type", type);
		intent.putExtra("flag", flag);
		intent.putExtra("versionCode", versionCode);
		intent.setClass(context, DaShiAskActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转到问题列表
	 * 
	 * @param context
	 * @param taginfo
	 * @param tag
	 */
	public static void jumpToQuestionList(Context context, QTagInfo taginfo, int tag) {
		Intent intent = new Intent();
		intent.putExtra("taginfo", taginfo);
		intent.putExtra("tag", tag);
		intent.setClass(context, DaShiQuestionListActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转到对应软件问题列表
	 * 
	 * @param context
	 */
	public static void jumpToQuestionList(Context context, AppInfo appInfo, int tag) {
		Intent intent = new Intent();
		// Copies only package, name, version code and question and answer counts into a fresh
		// object. The extra therefore carries just these fields and leaves the caller's object
		// untouched.
		AppInfo mAppInfo = new AppInfo();
		mAppInfo.setPkg(appInfo.getPkg());
		mAppInfo.setName(appInfo.getName());
		mAppInfo.setVersion_code(appInfo.getVersion_code());
		mAppInfo.setQuestionNum(appInfo.getQuestionNum());
		mAppInfo.setAnswernum(appInfo.getAnswernum());
		intent.putExtra("appInfo", mAppInfo);
		intent.putExtra("tag", tag);
		intent.setClass(context, DaShiQuestionListActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 跳转到系统应用的问题列表
	 * 
	 * @param context
	 */
	public static void jumpToQuestionList(Context context, int tag) {
		Intent intent = new Intent();
		QTagInfo taginfo = new QTagInfo();
		// Tag id 0 marks the list of questions about system apps. Its title comes from a string
		// resource rather than from server data.
		taginfo.setTagId(0);
		taginfo.setName(context.getString(R.string.dashi_soft_systemAppQestions));
		intent.putExtra("taginfo", taginfo);
		intent.putExtra("tag", tag);
		intent.setClass(context, DaShiQuestionListActivity.class);
		context.startActivity(intent);
	}


	/**
	 * 跳转到问题详细信息界面
	 * 
	 * @param context
	 * @param questionInfo
	 */
	public static void jumpToQuestionDetail(Context context, QuestionInfo questionInfo) {
		Intent intent = new Intent();
		// The whole question object travels in the intent, so the detail screen needs no lookup to
		// show it.
		intent.putExtra("questionInfo", questionInfo);
		intent.setClass(context, DaShiQuestionDetailActivity.class);
		context.startActivity(intent);
	}
}
