/*
 * Describes one restaurant for display and ordering: identity, address, picture, phone,
 * coordinates, opening time, queue count, service flags and nested lists of dish categories and
 * desk types. It is a serializable bean whose getters and setters pass values through unchanged.
 * The four-argument constructor fills only id, name, dish categories and self-service, leaving the
 * other ints at 0 and the other references null until set.
 */
package com.evsaria.u.model;

import java.io.Serializable;
import java.util.List;

//餐厅实体类
public class Restaurant implements Serializable{
	
	private int     restaurantId;                    //餐厅id
	/**
	 * An int flag, like isBook, isOutSale, isArranging and isPayMoneyOutsale, whereas
	 * isSelfService is kept as a string, so the two kinds must be compared differently.
	 */
	private int     isPayMoney;
	private String  restaurantName;    			  //餐厅名
	private String  address;                       //店址
	private String  pic;                              //图片名
	private String  dinnerTel;                      //电话号码
	private String  remark;                          //备注
	/**
	 * A count kept as text, not an int, unlike queueCount.
	 */
	private String  commodityCount;             //菜式
	/**
	 * Serializing a Restaurant also serializes dishClass and deskType, so the list implementation
	 * and each Taste and DeskType element must be serializable, or writing fails with
	 * NotSerializableException. No serialVersionUID is declared, so changing the member set alters
	 * the derived one.
	 */
	private List<Taste>  dishClass;                    //菜式种类
	private int     iscollect;                           //是否收藏
        /**
         * Coordinates are strings; callers must parse them before any distance or map math, and
         * they are null until set.
         */
        private String       latitude;                         //纬度
	private String       longitude;                    //经度
	private int          queueCount;                        //排队数
	private int isBook;      //是否预约
	private int isOutSale;   //是否外卖
	private int isArranging; //是否有排队
	/**
	 * Kept as free text; no format is enforced here.
	 */
	private String   openTime;          //开店时间   
	private int state;                  //店铺当前状态
	private List<DeskType> deskType;    //桌型
	private String  isSelfService;
	private String  takeMealAddress;
	private int	isPayMoneyOutsale;
	/**
	 * Leaves every field at its default so values are filled in through the setters.
	 */
	public Restaurant(){}

    public Restaurant(int restaurantId, String restaurantName,
                      List<Taste> dishClass, String isSelfService) {
        super();
        this.restaurantId = restaurantId;
        this.restaurantName = restaurantName;
        this.dishClass = dishClass;
        this.isSelfService = isSelfService;
    }

    public int getIsPayMoney() {
        return isPayMoney;
    }

    public void setIsPayMoney(int isPayMoney) {
        this.isPayMoney = isPayMoney;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDinnerTel() {
        return dinnerTel;
    }

    public void setDinnerTel(String dinnerTel) {
        this.dinnerTel = dinnerTel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCommodityCount() {
        return commodityCount;
    }

    public void setCommodityCount(String commodityCount) {
        this.commodityCount = commodityCount;
    }

    public List<Taste> getDishClass() {
        return dishClass;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * restaurant; setDeskType works the same way.
     */
    public void setDishClass(List<Taste> dishClass) {
        this.dishClass = dishClass;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getQueueCount() {
        return queueCount;
    }

    public void setQueueCount(int queueCount) {
        this.queueCount = queueCount;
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

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<DeskType> getDeskType() {
        return deskType;
    }

    public void setDeskType(List<DeskType> deskType) {
        this.deskType = deskType;
    }

    public String getIsSelfService() {
        return isSelfService;
    }

    public void setIsSelfService(String isSelfService) {
        this.isSelfService = isSelfService;
    }

    public String getTakeMealAddress() {
        return takeMealAddress;
    }

    public void setTakeMealAddress(String takeMealAddress) {
        this.takeMealAddress = takeMealAddress;
    }

	public int getIsPayMoneyOutsale() {
		return isPayMoneyOutsale;
	}

	public void setIsPayMoneyOutsale(int isPayMoneyOutsale) {
		this.isPayMoneyOutsale = isPayMoneyOutsale;
	}
    
    
}
