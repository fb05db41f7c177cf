package com.evsaria.u.i;

/**
 * 操作类型: 1 预定, 2 点菜, 3 外卖, 4 排队 (implementers use the literals)
 */
public interface OperationType {
}
