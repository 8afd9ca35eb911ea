/*
 * A serializable record of one app: package, version code and name, a type, status and time, and
 * question and answer counts. type, status, time and version_name have setters but no getters
 * here.
 */
package com.online.melroria.model;

import java.io.Serializable;

/**
 * 软件信息
 */
public class AppInfo implements Serializable {

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getVersion_code() {
		return version_code;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public long getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(long questionNum) {
		this.questionNum = questionNum;
	}

	public long getAnswernum() {
		return answernum;
	}

	public void setAnswernum(long answernum) {
		this.answernum = answernum;
	}

	private String pkg;
	private int version_code;
	private String name;
	private int type;
	private int status;
	private long time;
	private String version_name;
	private long questionNum;
	private long answernum;
}
