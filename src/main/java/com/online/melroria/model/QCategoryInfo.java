/*
 * Serializable holder for one question-tag category: a numeric id, a display name and the list of
 * tags it groups.
 */
package com.online.melroria.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问题标签分类
 */
public class QCategoryInfo implements Serializable{

	public int getQcid(){
		return qcid;
	}
	public void setQcid(int qcid){
		this.qcid=qcid;
	}
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name=name;
	}
	public List<QTagInfo> getqTagInfos(){
		return qTagInfos;
	}
	public void setqTagInfos(List<QTagInfo> qTagInfos){
		this.qTagInfos=qTagInfos;
	}
	private int qcid;
	private String name;
	/**
	 * Holds whatever list the setter is given; it stays null until set.
	 */
	private List<QTagInfo> qTagInfos;
}
