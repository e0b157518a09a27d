package org.ixrelia.jkxy.wheelview;

/**
 * 滚轮事件监听器
 *
 */
public interface OnWheelScrollListener {
    /**
     * 开始滚轮事件
     * @param wheel : 滚轮
     */
	void onScrollingStarted(WheelView wheel);
    /**
     * 结束滚轮事件
     * @param wheel : 滚轮
     */
	void onScrollingFinished(WheelView wheel);
}
