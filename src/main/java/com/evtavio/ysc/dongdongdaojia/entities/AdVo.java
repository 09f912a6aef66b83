/*
 * Ad entry holding a picture, a link and a name.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

public class AdVo {
    public String Picture;
    public String Url;
    public String Name;
}
