/*
 * Serializable restaurant entry holding the id, name, icon link, area, cuisine, distance, service
 * flags, queue size and business state. The constructor is private, so instances come only from
 * inside the class or by reflection. Every other member just stores or returns a field.
 */
package com.evsaria.u.model;

import java.io.Serializable;

/**
 * 餐厅
 */
public class ItemStore implements Serializable {
    private int merId;
    private String name;//商户名称
    private String picurl;//商户图标地址
    private String area;//地区
    private String cookingName;// 菜系名称
    /**
     * Because it is a string, it must be parsed before any numeric use, such as sorting by
     * distance.
     */
    private String distance;// 商家距离单位公里，保留两位小数，注：没有固定坐标，不显示，字符串
    /**
     * For these three flags 0 is also the default, so a value never set reads as not supported or
     * not used.
     */
    private int isBook;// 是否支持订餐0不支持，1支持
    private int isOutSale;// 是否支持外卖0不支持，1支持
    private int isArranging;// 是否使用排队0不使用，1使用
    private int arrangingCunt;// 排队数
    /**
     * Here 0 means open, so a state never set reads as open.
     */
    private int state;// 营业状态0营业，1不能营业

    private ItemStore() {

    }

    public int getMerId() {
        return merId;
    }

    public void setMerId(int merId) {
        this.merId = merId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCookingName() {
        return cookingName;
    }

    public void setCookingName(String cookingName) {
        this.cookingName = cookingName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getIsBook() {
        return isBook;
    }

    public void setIsBook(int isBook) {
        this.isBook = isBook;
    }

    public int getIsOutSale() {
        return isOutSale;
    }

    public void setIsOutSale(int isOutSale) {
        this.isOutSale = isOutSale;
    }

    public int getIsArranging() {
        return isArranging;
    }

    public void setIsArranging(int isArranging) {
        this.isArranging = isArranging;
    }

    public int getArrangingCunt() {
        return arrangingCunt;
    }

    public void setArrangingCunt(int arrangingCunt) {
        this.arrangingCunt = arrangingCunt;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
