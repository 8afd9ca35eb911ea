/*
 * A serializable question tag: its tagId, name and counts of questions and answers, with plain
 * accessors. No serialVersionUID is declared, so the computed one changes whenever the fields
 * change.
 */
package com.online.melroria.model;

import java.io.Serializable;

/**
 * 问题标签
 */
public class QTagInfo implements Serializable {

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getQuestionnum() {
		return questionnum;
	}

	public void setQuestionnum(long questionnum) {
		this.questionnum = questionnum;
	}

	public long getAnswernum() {
		return answernum;
	}

	public void setAnswernum(long answernum) {
		this.answernum = answernum;
	}

	private int tagId;
	private String name;
	private long questionnum;
	private long answernum;
}
