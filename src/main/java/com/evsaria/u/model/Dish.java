/*
 * Serializable menu dish that also records the user's choice: selectednumber is how many portions
 * are picked and listSelectedTastes holds the tastes picked. DishOrdered.getRequestOrderDishJson
 * reads the id, selected tastes, selected count and price from each Dish to build the order
 * request, so those four fields decide what is sent.
 */
package com.evsaria.u.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dish implements Serializable {
    private int dishId;//id
    private String unitCode;//单品code
    private String dishName;//名称
    private String tastes;//口味多值
    private String price;//价格
    private int selectednumber;//该菜品已经一共选择了几份
    private String pic;//图片
    private String bigpic;//图片大图
    private String unitCodename;//口感
    private String state;//状态

    /**
     * Starts as an empty list rather than null, so tastes can be added at once. The getter hands
     * out this same list, so adding through it changes the dish, while the setter may replace it,
     * even with null.
     */
    private List<String> listSelectedTastes = new ArrayList<String>();//已选的多个口味,不包括数量

    public Dish() {

    }

    /**
     * Leaves every other field at its default: selectednumber 0, strings null and the taste list
     * empty.
     */
    public Dish(int id, String name) {
        this.dishId = id;
        this.dishName = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getDishId() {
        return dishId;
    }

    public void setDishId(int dishId) {
        this.dishId = dishId;
    }

    public String getDishName() {
        return dishName;
    }

    public void setDishName(String dishName) {
        this.dishName = dishName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getSelectednumber() {
        return selectednumber;
    }

    /**
     * No range check: the value passes unchanged into the order request's nums.
     */
    public void setSelectednumber(int num) {
        this.selectednumber = num;
    }

    public String getTastes() {
        return tastes;
    }

    public void setTastes(String tastes) {
        this.tastes = tastes;
    }

    public List<String> getListSelectedTastes() {
        return listSelectedTastes;
    }

    public void setListSelectedTastes(List<String> listSelectedTastes) {
        this.listSelectedTastes = listSelectedTastes;
    }

    public String getUnitCodename() {
        return unitCodename;
    }

    public void setUnitCodename(String unitCodename) {
        this.unitCodename = unitCodename;
    }

    public String getBigpic() {
        return bigpic;
    }

    public void setBigpic(String bigpic) {
        this.bigpic = bigpic;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }
}
