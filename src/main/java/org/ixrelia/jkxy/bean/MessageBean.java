/*
 * Empty serializable type with only a version id; it carries no data.
 */
package org.ixrelia.jkxy.bean;

import java.io.Serializable;

/**
 * 消息（InterfaceConfig.messageBeanList 的元素类型）
 *
 */
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
