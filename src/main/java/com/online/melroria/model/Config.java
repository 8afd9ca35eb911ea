/*
 * A name and content pair for one row of the config table; id has a setter but no getter.
 */
package com.online.melroria.model;

/**
 * 配置表的一行
 */
public class Config {

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private int id;
	private String name;
	private String content;
}
