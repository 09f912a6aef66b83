/*
 * A bottom-anchored, full-width form for sending a question about one product. It checks that the
 * contact and question fields are filled, posts them with the product id, and finishes only when
 * the server reports success. The base class supplies http, app, the progress dialog and the toast
 * helpers, and calls back into the onHttp methods below.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class ProductConsultationActivity extends BaseActivityWithMenuAndNet {

    public static String INTENT_PARAM_ID = "product_id";

    private static final int REQUEST_SUBMIT_CONSULTATION = 100;

    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_consultation);
        // Stretching the window to full width and anchoring it at the bottom makes the screen
        // appear as a panel along the lower edge.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.submitTextView:
                submitConsultation();
                break;
        }
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.submitTextView).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The product id comes only from the launching intent and is sent unchanged with the form.
        productId = getIntent().getStringExtra(INTENT_PARAM_ID);
    }

    private void submitConsultation() {
        EditText inputEditText = (EditText) findViewById(R.id.userNameEditText);
        String userName = inputEditText.getText().toString();
        // Fields are checked in order, and only the first empty one receives focus and an error.
        // Whitespace-only input counts as filled.
        if (userName.isEmpty()) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.requestFocusFromTouch();
            inputEditText.setError("请输入您联系方式");
            return;
        }

        inputEditText = (EditText) findViewById(R.id.contentEditText);
        String content = inputEditText.getText().toString();
        if (content.isEmpty()) {
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputEditText.requestFocusFromTouch();
            inputEditText.setError("请输入您要咨询的内容");
            return;
        }

        showProgressDlg();
        app.getAppConfig();
        String url = "https://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=ProductConsultations";
        Map<String, String> params = new HashMap<>();
        params.put("ProductId", productId);
        params.put("userName", userName);
        params.put("consultationText", content);
        // The session id is added only when a valid token exists. Otherwise the question is sent
        // without a session.
        if (AppUtils.IsValidAccessToken()) {
            params.put("SessionId", Preferences.getAccessToken());
        }
        http.post(url, REQUEST_SUBMIT_CONSULTATION, params);
    }

    @Override
    protected void onHttpSuccess(int RequestCode, String content) {
        closeProgressDlg();
        try {
            // The screen closes only on a true operation result. A false result leaves it open
            // without a toast.
            if (DataParser.getOperationResult(content)) {
                showToast("咨询成功!");
                finish();
            }
        } catch (HiDataException ex) {
            // Server-side errors show their message. Any other exception is only printed, and the
            // form stays open.
            showToast(ex.Message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHttpTimeout(int RequestCode) {
        showToast("操作超时");
        closeProgressDlg();
    }

    @Override
    protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
        showToast(ErrorMsg);
        closeProgressDlg();
    }
}
