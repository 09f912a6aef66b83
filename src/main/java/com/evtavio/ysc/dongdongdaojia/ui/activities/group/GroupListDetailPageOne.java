/*
 * Loads one group-buy activity's detail by its id and fills the first detail page: product image
 * and name, group and single-buy price, team size and time limit, status, stock and the open
 * groups. After drawing, it passes the parsed values and the raw reply to the listener in a fixed
 * order.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.GroupDetailVo;
import com.evtavio.ysc.dongdongdaojia.entities.GroupItemVo;
import com.evtavio.ysc.dongdongdaojia.entities.GroupProductInfoVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 拼团商品详情首页：商品图片、价格、拼团信息和正在进行的团，数据通过回调交给详情活动
 */
public class GroupListDetailPageOne extends GroupPage {

    /**
     * Callbacks fired once per successful reply, in the order used at the end of OnSuccess.
     */
    public interface onCallbackListener {
        void onChange(String hgid);//拼团活动id

        void onButtonChange(String oldprice, String newprice);

        void onGetProductId(String productId);

        void upGroupProductInfo(GroupProductInfoVo product);

        void upContent(String content);//规格内容

        void upGroupProductStockGroup(String StockGroup);

        void onGetProductStatus(String status);//1为可拼团，2为已结束，3为已下架
    }

    /**
     * OnSuccess calls this without a null check, so it must be set before the reply arrives.
     */
    private onCallbackListener listener;

    public GroupListDetailPageOne(Activity context, View rootView, HiApplication app) {
        super(context, rootView, app);
    }

    public void setOnCallbackListener(onCallbackListener listener) {
        this.listener = listener;
    }

    public void getData(String hgid) {
        app.getAppConfig();
        // Request code 1; OnSuccess does not look at it.
        http.get("http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=GetFightGroupActivityDetail&fightGroupActivityId="
                + hgid, 1, -1);
    }

    static String formatTime(int seconds) {
        // Hours are not wrapped: 3725 gives "1:02:05" and 90000 gives "25:00:00".
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private TextView text(int id, String s) {
        // Returns the view so callers can restyle it, as the strike-through price does.
        TextView t = (TextView) rootView.findViewById(id);
        t.setText(s);
        return t;
    }

    @Override
    public void OnSuccess(int RequestCode, String content) {
        GroupDetailVo detail;
        try {
            detail = DataParser.getGroupDetail(content);
        } catch (HiDataException ex) {
            Toast.makeText(context, ex.Message, Toast.LENGTH_SHORT).show();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        GroupProductInfoVo productInfo = detail.productInfo;
        // Shows the first product picture, or the activity image when the product has none.
        ImageLoader.getInstance().displayImage(productInfo.productpics.isEmpty() ? detail.ActivityImage : productInfo.productpics.get(0),
                (ImageView) rootView.findViewById(R.id.productImageView));
        text(R.id.productNameTextView, detail.ProductName);
        text(R.id.fightPriceTextView, "\u00A5" + detail.FightPrice);
        text(R.id.salePriceTextView, "单买价 \u00A5" + detail.SalePrice).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        text(R.id.groupInfoTextView, detail.MaxJoinCount + "人团，" + detail.LimitedHour + "小时内成团");
        // Remaining time is added only when Status is "1" and RemainTime is present, read as
        // seconds, e.g. "7200" adds 2:00:00.
        text(R.id.statusTextView, detail.StatusText + ("1".equals(detail.Status) && detail.RemainTime != null
                ? "，剩余" + formatTime(Integer.parseInt(detail.RemainTime)) : ""));
        text(R.id.stockTextView, "拼团库存" + productInfo.ActivityStock + "件");
        LinearLayout groups = (LinearLayout) rootView.findViewById(R.id.groupItemsView);
        for (GroupItemVo item : detail.groupItems) {
            TextView t = new TextView(context);
            t.setPadding(0, 12, 0, 12);
            // Members still needed is NeedJoinNumber minus JoinNumber, e.g. 5 and 3 give 2.
            t.setText(item.NickName + " 的团，还差" + (Integer.parseInt(item.NeedJoinNumber) - Integer.parseInt(item.JoinNumber))
                    + "人，剩余" + formatTime(item.RemainTime));
            groups.addView(t);
        }
        // The open-groups area is hidden when there are none.
        groups.setVisibility(detail.groupItems.isEmpty() ? View.GONE : View.VISIBLE);

        // 先给出状态和商品，再改变按钮
        listener.onGetProductId(detail.ProductId);
        listener.upGroupProductInfo(productInfo);
        // The whole reply text is passed on unchanged for the spec content.
        listener.upContent(content);
        listener.upGroupProductStockGroup(productInfo.ActivityStock);
        listener.onChange(detail.ActivityId);
        listener.onGetProductStatus(detail.Status);
        listener.onButtonChange(detail.SalePrice, detail.FightPrice);
    }
}
