/*
 * Builds every non-empty combination of the input strings in input order, each joined with "_",
 * and collects them in depth-first order. All the work happens in the constructor, and getList
 * only returns the result. For {"a","b","c"} it yields a, a_b, a_b_c, a_c, b, b_c, c, which is 2^n
 * - 1 entries. Null or empty input leaves the list empty, and duplicate inputs produce duplicate
 * entries.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import java.util.ArrayList;
import java.util.List;

public class Combination {

    private List<String> retList = new ArrayList<String>();

    public Combination(String[] chs) {
        if (chs == null || chs.length == 0) {
            return;
        }

        String[] picked = new String[chs.length];

        getCombination(chs, 0, picked, 0);
    }

    public List<String> getList(){
        // Returns the internal list itself, so changes made by the caller are visible to this
        // object.
        return retList;
    }

    private void getCombination(String[] items, int begin,
                                String[] picked, int index) {
        if (index < items.length) {
            for (int i = begin; i < items.length; i++) {
                picked[index] = items[i];
                addCombination(picked, index);
                getCombination(items, i + 1, picked, index + 1);
            }
        }
    }

    private void addCombination(String[] picked, int index) {
        // Prepends "_" before every element and then drops the first character. picked[0..index] =
        // {a,c} builds "_a_c" and adds "a_c".
        String ret = "";
        for (int i = 0; i < index + 1; i++) {
            ret = ret + "_";
            ret = ret + picked[i];
        }
        if(ret.length()>0) {
            retList.add(ret.substring(1));
        }
    }

}
