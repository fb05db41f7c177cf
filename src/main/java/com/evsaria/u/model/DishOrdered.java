/*
 * Serializable line of an order request, holding a dish id, a comma-joined taste string, a count
 * and a unit price. The static getRequestOrderDishJson turns a list of selected Dish objects into
 * these lines and hands them to JsonUtil for the request body.
 */
package com.evsaria.u.model;

import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * App下单，发送请求时的对象
 */
public class DishOrdered implements Serializable {
    private int dishId;
    private String tastes;//已选口味，多选
    private int nums;
    private String price;//菜品单价


    public DishOrdered() {
    }

    public DishOrdered(int dishId, String tastes, int nums, String price) {
        // The price stays the Dish's string and is not parsed.
        this.price = price;
        this.dishId = dishId;
        this.tastes = tastes;
        this.nums = nums;
    }

    /**
     * @return 得到选择的菜品的JsonString
     */
    public static String getRequestOrderDishJson(List<Dish> listOrderedDish) {
        // Builds one line per dish, in list order. Tastes ["hot","mild"] with a count of 2 become
        // tastes "hot,mild" and nums 2. A null list throws NullPointerException at size().
        List<DishOrdered> listDishOrdered = new ArrayList<DishOrdered>();
        for (int i = 0; i < listOrderedDish.size(); i++) {
            Dish dish = listOrderedDish.get(i);
            listDishOrdered.add(new DishOrdered(dish.getDishId(), StringUtil.getStringByStringList(dish.getListSelectedTastes(), ","),
                    dish.getSelectednumber(), dish.getPrice()));
        }
        return JsonUtil.getJsonStringByList(listDishOrdered);
    }


    public int getDishId() {
        return dishId;
    }

    public void setDishId(int dishId) {
        this.dishId = dishId;
    }

    public String getTastes() {
        return tastes;
    }

    public void setTastes(String tastes) {
        this.tastes = tastes;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

}
