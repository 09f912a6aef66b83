package com.evtavio.ysc.dongdongdaojia.entities;

import java.util.List;

public class AppHomeTopic {
    public static class UrlModel {
        public String link;
        public String pic;
        public String title;
        public String showtitle;
    }

    public int type;
    public List<UrlModel> dataset;
}
