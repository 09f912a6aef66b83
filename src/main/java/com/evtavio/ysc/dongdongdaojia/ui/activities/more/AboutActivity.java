/*
 * Shows the installed version and, on request, fetches the latest published version. If the
 * server's version is higher, UpdateManager receives its title, notes, download link and forced
 * flag and takes over the prompt. Every HTTP callback first closes the progress dialog that the
 * click opened.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.app.UpdateManager;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.AppConfig;
import com.evtavio.ysc.dongdongdaojia.entities.AppInformationVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

/**
 * 关于：应用名称、版本，以及检查新版本（交给 UpdateManager 提示和下载）
 */
public class AboutActivity extends BaseActivityWithMenuAndNet {

    /**
     * The only request this screen sends, so the callbacks do not check the code.
     */
    private static final int REQUEST_APP_INFO = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.checkUpdateTV).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.versionTV)).setText("版本 " + AppUtils.GetVersion(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.checkUpdateTV:
                // The dialog is closed again in each of the three HTTP callbacks.
                showProgressDlg();
                http.get(AppConfig.getAppInformationUrl() + "?action=GetAppVersion&ClientType=android", REQUEST_APP_INFO, -1);
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int requestCode, String content) {
        closeProgressDlg();
        try {
            AppInformationVo info = DataParser.getAppInformation(content);
            // The update parameters are stored before the comparison, so they are kept even when
            // no update is offered.
            Preferences.setUpdateParam(info);
            // Both versions are compared as floats through AppUtils; a server version equal to or
            // lower than the installed one counts as up to date.
            if (AppUtils.ConvertVerToFloat(info.Version) <= AppUtils.ConvertVerToFloat(AppUtils.GetVersion(this))) {
                showToast("当前已是最新版本");
                return;
            }
            UpdateManager updateManager = new UpdateManager(this);
            updateManager.setTitleMsg(info.Title);
            updateManager.setUpdateMsg(info.Description);
            updateManager.setApkUrl(info.AppUrl);
            // The forced flag and its negation go to the two setters, so a forcible release has
            // canUpdate set to false.
            updateManager.setNeedFocusUpdate(info.Forcible);
            updateManager.setCanUpdate(!info.Forcible);
            updateManager.checkUpdate();
        } catch (HiDataException ex) {
            // Server messages are toasted as they are; any other failure shows the generic parse
            // error.
            showToast(ex.Message);
        } catch (Exception e) {
            showToast(R.string.data_parser_error);
        }
    }

    @Override
    protected void onHttpTimeout(int requestCode) {
        closeProgressDlg();
        showToast(R.string.request_time_out);
    }

    @Override
    protected void onHttpFailed(int requestCode, int ErrorCode, String ErrorMsg) {
        closeProgressDlg();
        showToast(ErrorMsg);
    }
}
