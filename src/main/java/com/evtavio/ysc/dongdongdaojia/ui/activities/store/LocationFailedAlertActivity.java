/*
 * Lets the user leave a failed location attempt either by granting all three location permissions,
 * after which the screen closes with RESULT_OK and an empty data Intent, or by picking an address
 * on ManualLocationActivity. The locate button asks for every permission in PERMISSIONS if any one
 * is missing, and onRequestPermissionsResult retries only when all were granted. After a manual
 * pick the screen closes only if LocationManager now holds a manual location; otherwise it stays
 * open.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.ManualLocationActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

/**
 * 定位失败提示：说明原因，让用户授予定位权限后重新定位，或手动选择地址。
 * 重新定位时返回非空的结果 Intent，MainActivity 据此再次定位。
 */
public class LocationFailedAlertActivity extends BaseActivity {

    /**
     * All three are requested together whenever any one is missing, so one dialog covers the full
     * set.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_MANUAL_LOCATION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_failed_alert);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.locateButton).setOnClickListener(this);
        findViewById(R.id.manualButton).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locateButton:
                // Checks each permission in turn; the first missing one triggers a request for the
                // whole array and returns, so retry then waits for onRequestPermissionsResult.
                for (String permission : PERMISSIONS) {
                    if (!AppUtils.checkPermissionGranted(this, permission)) {
                        ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
                        return;
                    }
                }
                retry();
                break;
            case R.id.manualButton:
                startActivityForResult(new Intent(this, ManualLocationActivity.class), REQUEST_MANUAL_LOCATION);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted; a single refusal shows the hint and keeps the screen open
        // so the manual button can still be used.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showToast("未获得定位权限，请在系统设置中开启，或手动选择地址");
                return;
            }
        }
        retry();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 手动选择的地址已经由 MainActivity 收到（ManualLocationUpdateEvent），不必再定位
        if (requestCode == REQUEST_MANUAL_LOCATION && LocationManager.getInstance().manualLocation != null) {
            // Closes without setResult, so the caller gets RESULT_CANCELED with null data and does
            // not locate again; the result code from ManualLocationActivity is not read, only
            // whether a manual location is held.
            finish();
        }
    }

    /**
     * Shared end of both permission paths: reached from onClick when nothing is missing and from
     * onRequestPermissionsResult after every grant.
     */
    private void retry() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
