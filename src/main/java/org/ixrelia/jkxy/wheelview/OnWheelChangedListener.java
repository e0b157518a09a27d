package org.ixrelia.jkxy.wheelview;

/**
 * 滑轮数据更新监听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * 数据移动监听器
     * @param wheel : 滑轮
     * @param oldValue : 初始数据
     * @param newValue : 移动后的数据
     */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
