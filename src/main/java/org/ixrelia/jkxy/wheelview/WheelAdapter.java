package org.ixrelia.jkxy.wheelview;

/**
 * This interface defines methods  needed for wheel view to function. Actually the only thing needed is
 * to define getter for items.
 */
public interface WheelAdapter {

	/**
	 * 适配器
	 * 
	 * @return 返回所有Wheel中数据的数目
	 */
	int getItemsCount();

	/**
	 * 适配器
	 * 
	 * @return 返回指定索引集中wheel数据,wheel列表集item将有此数据
	 */
	String getItem(int index);

	/**
	 * 适配器
	 * 
	 * @return 返回布局的最大长度，假设如果没有值，不是必须的
	 */
	int getMaximumLength();
}
