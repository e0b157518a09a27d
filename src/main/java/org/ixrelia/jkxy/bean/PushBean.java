/*
 * Holds one pushed message as title, content and send time, all strings, with plain accessors and
 * Java serialization.
 */
package org.ixrelia.jkxy.bean;

import java.io.Serializable;

/**
 * 推送消息
 *
 */
public class PushBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;		// 消息标题
	private String msgContent;		// 消息内容
	/**
	 * The send time is free text; nothing here parses it.
	 */
	private String createTime;		// 发送时间

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
