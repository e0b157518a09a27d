/*
 * Builds image-display options that cache in memory and on disk and show the same default user
 * icon when the URI is empty or loading fails; each call returns a new options object.
 */
package org.ixrelia.jkxy.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.ixrelia.jkxy.R;

/**
 * 图片加载选项
 */
public class ImageOptions {

	/**
	 * 列表与头像用：内存和磁盘缓存，失败或无地址时显示默认头像
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.iconfont_yonghu)
				.showImageOnFail(R.drawable.iconfont_yonghu)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
