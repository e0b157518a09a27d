/*
 * Holds one note as five string fields with plain accessors, and is Serializable so a note can be
 * passed whole between screens.
 */
package org.ixrelia.jkxy.bean;

import java.io.Serializable;

/**
 * 记事本
 *
 */
public class NoteBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String author;		// 作者
	private String title;		// 标题
	private String content;		// 内容
	/**
	 * The time is held as text; no format is imposed or checked here.
	 */
	private String dt;		// 时间

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}
}
