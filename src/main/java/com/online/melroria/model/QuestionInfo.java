/*
 * A serializable question as the list adapters show it: qid, content, a long time they format as a
 * date, the answer count, and a status they compare with Constant.CHECKED.
 */
package com.online.melroria.model;

import java.io.Serializable;

/**
 * 问题
 */
public class QuestionInfo implements Serializable {

	public long getQid() {
		return qid;
	}

	public void setQid(long qid) {
		this.qid = qid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getAnswernum() {
		return answernum;
	}

	public void setAnswernum(long answernum) {
		this.answernum = answernum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private long qid;
	private String content;
	private long time;
	private long answernum;
	private int status;
}
