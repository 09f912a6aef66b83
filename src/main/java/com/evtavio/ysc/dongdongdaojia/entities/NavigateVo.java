/*
 * Plain holder for one navigation entry: its name, link URL and picture.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

/**导航菜单*/
public class NavigateVo {
    public String Name;
    public String Url;
    public String Picture;
}
