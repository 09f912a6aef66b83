package com.evtavio.ysc.dongdongdaojia.utils;

import java.util.ArrayList;
import java.util.List;

public class Combination {

    private List<String> retList = new ArrayList<String>();

    public Combination(String[] chs) {
        if (chs == null || chs.length == 0) {
            return;
        }

        String[] b = new String[chs.length];

        getCombination(chs, 0, b, 0);
    }

    public List<String> getList(){
        return retList;
    }

    private void getCombination(String[] a, int begin,
                                String[] b, int index) {
        if (index < a.length) {
            for (int i = begin; i < a.length; i++) {
                b[index] = a[i];
                printArray(b, index);
                getCombination(a, i + 1, b, index + 1);
            }
        }
    }

    private void printArray(String[] b, int index) {
        String ret = "";
        for (int i = 0; i < index + 1; i++) {
            ret = ret + "_";
            ret = ret + b[i];
        }
        if(ret.length()>0) {
            retList.add(ret.substring(1));
        }
    }

}
