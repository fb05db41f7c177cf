package com.evsaria.u.e;

/**
 * 加减号
 */
public enum EnumChangeNumType {
    /** 加  */
    ADD,
    /** 减  */
    REDUCE,
}
