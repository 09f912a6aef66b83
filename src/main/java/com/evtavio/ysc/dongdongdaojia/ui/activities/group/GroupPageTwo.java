/*
 * Second page of the group-buy product detail. getData sends two GET requests: one for the product
 * description and one for the first ten consultations. OnSuccess routes each response by its
 * request code, rendering the description as HTML and appending one TextView per consultation. The
 * product id saved by getData is what the consult button passes on, so getData must run before
 * that button is used.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ConsultationVo;
import com.evtavio.ysc.dongdongdaojia.entities.ProductDetailVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductConsultationActivity;

/**
 * 拼团商品详情第二页：图文详情和商品咨询
 */
public class GroupPageTwo extends GroupPage implements View.OnClickListener {
    private static final int REQUEST_DETAIL = 1;
    private static final int REQUEST_CONSULTATIONS = 2;
    /**
     * Set by getData and null until then; onClick passes whatever it holds.
     */
    private String productId;

    public GroupPageTwo(Activity context, View rootView, HiApplication app) {
        super(context, rootView, app);
        rootView.findViewById(R.id.consultButton).setOnClickListener(this);
    }

    public void getData(String productId, String consultationCount) {
        this.productId = productId;
        ((TextView) rootView.findViewById(R.id.consultationTitleTextView)).setText("商品咨询（" + consultationCount + "）");
        app.getAppConfig();
        String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=";
        // Both requests are sent back to back. Each response is told apart only by its request
        // code.
        http.get(url + "GetProductDetail&ProductId=" + productId + "&SessionId=" + Preferences.getAccessToken(), REQUEST_DETAIL, -1);
        http.get(url + "GetProductConsultations&productId=" + productId + "&pageIndex=1&pageSize=10", REQUEST_CONSULTATIONS, -1);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, ProductConsultationActivity.class);
        intent.putExtra(ProductConsultationActivity.INTENT_PARAM_ID, productId);
        context.startActivity(intent);
    }

    @Override
    public void OnSuccess(int RequestCode, String content) {
        try {
            if (RequestCode == REQUEST_DETAIL) {
                ProductDetailVo product = DataParser.getProductDetail(content);
                ((TextView) rootView.findViewById(R.id.descTextView)).setText(Html.fromHtml(product.Desc == null ? "" : product.Desc));
            } else {
                LinearLayout view = (LinearLayout) rootView.findViewById(R.id.consultationsView);
                for (ConsultationVo item : DataParser.getConsultationList(content)) {
                    TextView t = new TextView(context);
                    t.setPadding(0, 12, 0, 12);
                    // Each row reads "name：question" and then a reply line; an unanswered question
                    // gets an empty reply.
                    t.setText(item.Name + "：" + item.Question + "\n回复：" + (item.Answer == null ? "" : item.Answer));
                    view.addView(t);
                }
            }
        } catch (HiDataException ex) {
            // Parser errors that carry a server message are toasted; any other failure is only
            // logged.
            Toast.makeText(context, ex.Message, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
