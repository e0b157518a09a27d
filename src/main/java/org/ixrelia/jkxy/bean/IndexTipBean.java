/*
 * Holds one news or notice item as a serializable record with getters and setters. Text fields
 * pass through unchanged. The click count is the only field with a default and the only one that
 * is not a string.
 */
package org.ixrelia.jkxy.bean;

import java.io.Serializable;

/**
 * IP对象
 *
 */
public class IndexTipBean implements Serializable{

	/**
	 * Fixed version number for Java serialization of this record.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	
	private String title;		// 标题

	private String author;		// 作者
	
	private String summary;		// 简述
	
	private String content;		// 内容
	
	private String srcFrom;		// 来源
	
	/**
	 * Stored as text; no date format is checked here.
	 */
	private String addTime;		// 添加时间
	
	/**
	 * Starts at 0 only for the no-argument constructor; the full constructor overwrites it and may
	 * set null.
	 */
	private Integer clickTotal = 0;		// 点击次数
	
	private String newsType;		// 新闻公告类别

	public IndexTipBean() {

	}

	public IndexTipBean(String uuid, String title, String author, String summary, String content,
			String srcFrom, String addTime, Integer clickTotal, String newsType) {
		super();
		this.uuid = uuid;
		this.title = title;
		this.author = author;
		this.summary = summary;
		this.content = content;
		this.srcFrom = srcFrom;
		this.addTime = addTime;
		this.clickTotal = clickTotal;
		this.newsType = newsType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSrcFrom() {
		return srcFrom;
	}

	public void setSrcFrom(String srcFrom) {
		this.srcFrom = srcFrom;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * May return null when null was passed to the constructor or setter, so unboxing it into an
	 * int would throw NullPointerException.
	 */
	public Integer getClickTotal() {
		return clickTotal;
	}

	public void setClickTotal(Integer clickTotal) {
		this.clickTotal = clickTotal;
	}
	
	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}
	
}
