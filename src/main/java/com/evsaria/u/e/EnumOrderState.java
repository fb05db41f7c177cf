/*
 * Lists every order state as an order type plus a status code, with a display label, and maps a
 * (type, code) pair back to its constant. Codes repeat across types, for example -2 and 0 appear
 * in several, so a lookup always needs both numbers.
 */
package com.evsaria.u.e;

/**
 * 所有订单状态
 */
public enum EnumOrderState {
    /** 预定作废 */
    预定作废(1, -3, "已作废"),
    /** 取消 */
    取消预定(1, -2, "已取消"),
    /** 逾期未到 */
    逾期未到(1, -1, "逾期未到"),
    /** 已预定 */
    已预定(1, 0, "已预定"),
    /** 已到店 */
    已到店(1, 3, "已到店"),
    预定待确认(1, 4, "待确认"),
    /** 取消 */
    取消点菜(2, -2, "已取消"),
    /** 已下单 */
    已点菜(2, 0, "已下单"),
    /** 就餐中 */
    就餐中(2, 2, "就餐中"),
    /** 点餐支付成功，待商家确认 */
    点餐支付成功(2, 33,"支付成功待商家确认"),
    
    /** 点菜结账 */
    已结账(2, 3, "已结账"),
    点菜待确认(2, 4, "待确认"),
    /** 挂单 */
    挂单(2, 9, "挂单"),
    /** 开台*/
    开台(2, 10, "开台"),

    /** 取消 */
    取消外卖(3, -2, "已取消"),
    /** 外卖已支付待商家确认 */
    外卖待支付确认(3, 8, "已付款待确认"),
    /** 外卖待确认 */
    外卖待确认(3, 4, "待确认"),
    /** 外卖已下单 */
    外卖已下单(3, 0, "已下单"),
    /** 外卖配送中 */
    配送中(3, 2, "配送中"),
    已完成(3, 3, "已完成"),
    支付成功处理中(3, 11, "支付成功待商家确认"),
    /** 作废 */
    排队作废(4, -1, "已作废"),
    排队完成(4, 0, "已完成"),
    排队中(4, 1, "排队中"),
    /** 支付后下单类型还是状态【点餐类型】*/
	AFTER_PAYMENT_ORDER_SUCCESS(2, 17,"支付后下单成功"),
    /** 支付后下单类型还是状态【外卖类型】*/
	AFTER_PAYMENT_ORDER_SUCCESS_TAKEOUT(3, 17,"支付后下单成功");

    private int type;// 订单类型
    private int code;// 状态码
    private String name;// 状态名

    private EnumOrderState(int type, int code, String name) {
        this.type = type;
        this.code = code;
        this.name = name;
    }

    /**
     * 根据类型和状态码 返回状态，找不到时返回null
     */
    public static EnumOrderState getEnumOrderState(int type, int code) {
        // Scans the constants in declaration order. No (type, code) pair occurs twice, so the
        // first match is the only one. For example, (3, 2) gives 配送中, while (2, 5) matches
        // nothing.
        for (EnumOrderState cStatus : EnumOrderState.values()) {
            if (type == cStatus.type && code == cStatus.code) {
                return cStatus;
            }
        }

        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * The setters change the shared constant for the whole process, so later lookups match on the
     * new values.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
