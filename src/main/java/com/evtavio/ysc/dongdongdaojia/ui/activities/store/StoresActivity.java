/*
 * Hosts the store list as a TabStoresHomeFragment marked as not the home page, inside the main
 * layout with its four-button footer shown. showFragment, called from initViews, sets the
 * fragment's notHomePage flag and location before committing it to the R.id.fragments container
 * under the tag "stores". Each footer button calls the application's goHome with an index from 0
 * to 3, and the certProductCountTextView badge is hidden on this screen.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragmentActivity;
import com.evtavio.ysc.dongdongdaojia.widgets.BadgeView;

@SuppressLint("NewApi")
public class StoresActivity extends BaseFragmentActivity implements View.OnClickListener{

    public static final String TAG = "Stores";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        showFragment();

        findViewById(R.id.ly_footer_view).setVisibility(View.VISIBLE);
        findViewById(R.id.index_nav_btn_01).setOnClickListener(this);
        findViewById(R.id.index_nav_btn_02).setOnClickListener(this);
        findViewById(R.id.index_nav_btn_03).setOnClickListener(this);
        findViewById(R.id.index_nav_btn_04).setOnClickListener(this);

        BadgeView certProductCountTextView = (BadgeView)findViewById(R.id.certProductCountTextView);
        // INVISIBLE hides the badge but keeps the space it takes in the footer layout.
        certProductCountTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
    }

    private void showFragment() {
        TabStoresHomeFragment mFragment = new TabStoresHomeFragment();
        LocationManager manager = LocationManager.getInstance();
        mFragment.notHomePage = true;
        // Prefer the manually chosen location over the detected one
        mFragment.location = manager.manualLocation == null ? manager.getBdLocation() : manager.manualLocation;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fresh fragment takes the place of any in the container, such as the one restored after
        // the screen is recreated, whose fields above are not kept.
        ft.replace(R.id.fragments, mFragment, "stores");
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        HiApplication app = (HiApplication)getApplication();
        switch (v.getId()) {
            // Footer buttons 01 to 04 map to goHome indices 0 to 3; clicks from any other view are
            // ignored.
            case R.id.index_nav_btn_01:
                app.goHome(0);
                break;
            case R.id.index_nav_btn_02:
                app.goHome(1);
                break;
            case R.id.index_nav_btn_03:
                app.goHome(2);
                break;
            case R.id.index_nav_btn_04:
                app.goHome(3);
                break;
        }
    }
}
