/*
 * Shows a store's name and address from intent extras. The open-map button passes the store
 * coordinates to an installed map app through a geo URI.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.maps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;

/**
 * 门店位置：显示门店名称和地址，并在地图应用中打开门店坐标
 */
public class StoreMapActivity extends BaseActivity {

    private String storeName;
    private double longitude, latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_map);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.openMapButton).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        storeName = intent.getStringExtra("INTENT_PARAM_STORE_BASE_INFO");
        // Both coordinates default to 0 when the extras are absent.
        longitude = intent.getDoubleExtra("INTENT_PARAM_STORE_LONGITUDE", 0);
        latitude = intent.getDoubleExtra("INTENT_PARAM_STORE_LATITUDE", 0);
        ((TextView) findViewById(R.id.storeNameTV)).setText(storeName);
        ((TextView) findViewById(R.id.storeAddressTV)).setText(intent.getStringExtra("INTENT_PARAM_STORE_ADDRESS"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.openMapButton) {
            super.onClick(v);
            return;
        }
        // Latitude comes first. For example, latitude 31.2 and longitude 121.5 give
        // "geo:31.2,121.5?q=31.2,121.5(name)", with the encoded store name as the label.
        String point = latitude + "," + longitude;
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(storeName) + ")");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles ACTION_VIEW for the geo URI.
            showToast("没有找到可以打开地图的应用");
        }
    }
}
