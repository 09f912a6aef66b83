/*
 * Wraps a list of MyGroupDetailVo entries, which starts empty, with a record total kept as a
 * string.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;

public class MyGroupListVo {
    public String RecordTotal;

    public ArrayList<MyGroupDetailVo> detailList = new ArrayList<MyGroupDetailVo>();
}
