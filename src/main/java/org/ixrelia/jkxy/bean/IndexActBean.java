/*
 * Groups one home-page activity's fields as public strings with no methods, read and written
 * directly.
 */
package org.ixrelia.jkxy.bean;

/**
 * 首页活动Bean对象
 *
 */
public class IndexActBean {

	public String uuid;

	public String name;

	public String undertaker;

	public String address;

	public String content;

	public String creator;

	public String sponsor;

	public String organizer;

	public String actor;

	public String beginDate;

	public String endDate;


}
