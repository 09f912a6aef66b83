/*
 * Holds one public HomeStatusModel status field, which stays null until a caller assigns it.
 */
package com.evtavio.ysc.dongdongdaojia.events;

import com.evtavio.ysc.dongdongdaojia.entities.HomeStatusModel;

/**
 * Home Status Changed Event
 */
public class HomeStatusChangedEvent {
  public HomeStatusModel status;
}
