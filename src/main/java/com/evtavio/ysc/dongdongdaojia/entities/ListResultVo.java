/*
 * Generic list response holder with two integer counts and a Data list that starts empty rather
 * than null, so items can be added or iterated without a check.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表返回结果包装类，包括如下几个字段：
 * CurrentCount、TotalCount，以及当前数据列表 Data
 *
 * @param <T> 数据项对象的类型
 */
public class ListResultVo<T> {
    public int CurrentCount;
    public int TotalCount;
    public List<T> Data = new ArrayList<T>();
}
