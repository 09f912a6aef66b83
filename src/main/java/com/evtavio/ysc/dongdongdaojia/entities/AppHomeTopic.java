/*
 * Home-page block: an int type plus a list of entries, each with link, picture, title and
 * showtitle strings. Only the entry class is Serializable.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import java.io.Serializable;
import java.util.List;

public class AppHomeTopic {
    public static class UrlModel implements Serializable {
        public String link;
        public String pic;
        public String title;
        public String showtitle;
    }

    public int type;
    public List<UrlModel> dataset;
}
