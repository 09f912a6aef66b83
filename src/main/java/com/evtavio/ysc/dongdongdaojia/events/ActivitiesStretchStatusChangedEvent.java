/*
 * Carries whether a list entry is stretched and that entry's index, both set once by the
 * constructor.
 */
package com.evtavio.ysc.dongdongdaojia.events;

public class ActivitiesStretchStatusChangedEvent {

    public boolean isStretch;

    //列表当前的index
    public int index;

    public ActivitiesStretchStatusChangedEvent(boolean isStretch, int index) {
        this.isStretch = isStretch;
        this.index = index;
    }
}
