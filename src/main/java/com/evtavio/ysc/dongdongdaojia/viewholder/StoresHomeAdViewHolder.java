package com.evtavio.ysc.dongdongdaojia.viewholder;

import com.evtavio.ysc.dongdongdaojia.adapter.ViewPagerAdapter;

/**
 * The banner row of the store list home.
 */
public class StoresHomeAdViewHolder extends ViewPagerAdapter.AdvertisementHolder {
}
