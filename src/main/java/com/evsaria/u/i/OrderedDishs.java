/*
 * Callbacks for a dish-ordering screen: per-dish counts across selections, count changes, the
 * ordered-dish map, total refresh.
 */
package com.evsaria.u.i;

import com.evsaria.u.model.Dish;

import java.util.HashMap;

/**
 * 已点菜品
 */
public interface OrderedDishs {
	/**
	 * @return 该菜品在所有已选中的份数
	 */
	int getNumInAllSelectedDish(int dishId);

	void onNumChange(Dish dish, int oldNum, int newNum);

	HashMap<Integer, Dish> getMapOrderedDishs();

	void onRefreshTotal();
}
