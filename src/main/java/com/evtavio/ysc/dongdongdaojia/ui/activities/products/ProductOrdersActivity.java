/*
 * Shows the signed-in user's shop orders as a paged list filtered by a status code, and lets the
 * user act on each order. initData reads the status from the launching intent, checks the matching
 * tab and calls getData, which posts a page request. onHttpSuccess, chosen by request id, either
 * replaces or appends to the shared data list that OrderDataAdapter renders. Scrolling to the
 * bottom asks for the next page, guarded by the isLoading and isCompleted flags. Footer buttons
 * either open web pages built from the order id and access token, or open confirm dialogs that
 * post cancel or finish requests and then reload page one.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;
import com.evtavio.ysc.dongdongdaojia.entities.OrderVo;
import com.evtavio.ysc.dongdongdaojia.events.ReviewOrderSuccessEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the click listener for the status tabs and for every footer button the adapter
 * wires up, so onClick tells them apart only by view id.
 */
public class ProductOrdersActivity extends BaseActivityWithMenuAndNet {

    /**
     * Intent extra key read in initData; its value must be a numeric string, because initData
     * passes it to Integer.parseInt.
     */
    public static String INTENT_PARAM_STATUS = "status";

    // Base address of the shop server
    private static final String API_HOST = "https://shop.example/";

    /**
     * The list view; its setFirstItemIndex is fed from the scroll listener on every scroll
     * callback.
     */
    private MyListView dataListView;

    /// <summary>
    ///     获取订单
    /// </summary>
    private static final int REQUEST_GET_ORDER_LIST = 1000;

    /// <summary>
    ///     获取订单
    /// </summary>
    private static final int REQUEST_GET_ORDER_LIST_MORE = 1001;

    /// <summary>
    ///     取消订单
    /// </summary>
    private static final int REQUEST_CANCEL_ORDER = 1002;

    /// <summary>
    ///     确认收货
    /// </summary>
    private static final int REQUEST_CONFIRM_ORDER = 1003;

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on the login code, and
     * only when the result is RESULT_OK.
     */
    private static final int REQUTEST_LOGIN_BACK = 2001;
    private static final int REQUTEST_OPEN_WEB = 2002;

    /**
     * Page index of the next request; a first load resets it to 1, and each list response that is
     * handled increments it, so it stays one past the last page received.
     */
    private int currentPage = 1;
    /**
     * Server's total count and the running sum of received counts; isCompleted is derived from
     * them after every list response.
     */
    private int iTotalOrders = 0;
    private int iLoadOrders = 0;
    /**
     * True once the loaded count has reached the total; after that a bottom scroll only shows a
     * "load complete" toast and requests nothing.
     */
    private boolean isCompleted = false;
    private boolean isLoading = false;
    /**
     * Status code sent as the "status" parameter; the tabs set it to "0", "1", "2", "3" or "5",
     * and onEvent sets "5".
     */
    private String currentStatus = "0";

    /**
     * Rows shown by the adapter; an item's HasHeader and HasFooter flags decide whether its row
     * also draws the order header and the order footer.
     */
    private List<OrderVo> data;
    private OrderDataAdapter adapter;
    /**
     * Order chosen in the confirm-receipt dialog; onHttpSuccess reads it to decide whether to
     * offer a review, and goWebType reads its id when called with a null view.
     */
    private OrderVo reviewOrder;

    /**
     * Registering with EventBus here lets onEvent receive ReviewOrderSuccessEvent for as long as
     * the activity lives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_orders);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate, so the bus stops delivering events once the activity
        // is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tab cases set currentStatus and reload from page one; footer cases rely on the tag
        // getView set on the button, an order id string for most and the OrderVo itself for
        // confirmReceiveTextView.
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.imgMore:
                showMenu(v);
                break;
            case R.id.allOrderButton:
                currentStatus = "0";
                getData(currentStatus, true);
                break;
            case R.id.forPayOrderButton:
                currentStatus = "1";
                getData(currentStatus, true);
                break;
            case R.id.forDispatchOrderButton:
                currentStatus = "2";
                getData(currentStatus, true);
                break;
            case R.id.forReceiveOrderButton:
                currentStatus = "3";
                getData(currentStatus, true);
                break;
            case R.id.forEvaluateOrderButton:
                currentStatus = "5";
                getData(currentStatus, true);
                break;
            case R.id.cancelOrderTextView:
                cancelOrder(v);
                break;
            case R.id.applyRefundTextView:
                // The int passed to goWebType selects the page: 0 refund, 1 return, 2 logistics, 3
                // take-delivery code, 4 review and 5 identity information.
                goWebType(v, 0);
                break;
            case R.id.applyReturnTextView:
                goWebType(v, 1);
                break;
            case R.id.viewExpressTextView:
                goWebType(v, 2);
                break;
            case R.id.submitIDInfoTextView:
                goWebType(v, 5);
                break;
            case R.id.confirmReceiveTextView:
                confirmOrder(v);
                break;
            case R.id.takeDeliveryCodeTextView:
                goWebType(v, 3);
                break;
            case R.id.commentOrderTextView:
                goWebType(v, 4);
                break;
            default:
                break;

        }
    }

    /**
     * Opens one order's web page in WebViewActivity, but only with a valid access token; without
     * one it just shows the login prompt toast. The page is started for result with
     * REQUTEST_OPEN_WEB, which onActivityResult does not act on.
     */
    private void goWebType(View v, int type) {
        if (AppUtils.IsValidAccessToken()) {
            String orderId;
            // A null view comes only from showReviewOrderAlert, so the id has to come from
            // reviewOrder, which confirmOrder set before the finish request.
            if(type == 4 && v == null) {
                orderId = reviewOrder.OrderId;
            } else {
                // Tags for these buttons are the order id strings set in getView.
                orderId = v.getTag().toString();
            }
            String url = "";
            String title = "";
            Intent intent = new Intent(this, WebViewActivity.class);
            // Each case sets the title and the page path, and appends the order id and the access
            // token as query parameters; a type with no case leaves both the title and the URL
            // empty.
            switch (type) {

                case 5:
                    title = "实名认证";
                    app.getAppConfig();
                    // Unlike the other cases, this page lives under "/wapshop/" and has no ".aspx"
                    // suffix.
                    url = API_HOST+"/wapshop/SubmitIDInfo?OrderId=" + orderId+"&sessionid="+Preferences.getAccessToken()+"";
                    break;
                case 0:
                    title = "申请退款";
                    app.getAppConfig();
                    url = API_HOST+"/AppShop/ApplyRefund.aspx?OrderId=" + orderId+"&sessionid="+Preferences.getAccessToken();
                    break;
                case 1:
                    title = "申请退货";
                    app.getAppConfig();
                    url = API_HOST+"/AppShop/ApplyReturn.aspx?OrderId=" + orderId+"&sessionid="+Preferences.getAccessToken();
                    break;
                case 2:
                    title = "查看物流";
                    app.getAppConfig();
                    url = API_HOST+"/AppShop/MyLogistics.aspx?OrderId=" + orderId+"&sessionid="+Preferences.getAccessToken();
                    break;
                case 3:
                    title = "查看提货码";
                    app.getAppConfig();
                    url = API_HOST+"/AppShop/ViewQRCode.aspx?OrderId=" + orderId+"&sessionid="+Preferences.getAccessToken();
                    break;
                case 4:
                    title = "评价订单";
                    app.getAppConfig();
                    url = API_HOST+"/AppShop/MemberSubmitProductReview.aspx?OrderId=" + orderId+"&sessionid="+Preferences.getAccessToken();
                    break;
                default:
                    break;
            }
            // The title and URL go to the web activity as the "webTitle" and "webUrl" extras.
            intent.putExtra("webTitle", title);
            intent.putExtra("webUrl", url);
            startActivityForResult(intent, REQUTEST_OPEN_WEB);
        } else {
            showToast(R.string.toast_login_prompts);
        }
    }

    /**
     * Asks for confirmation, then posts a CloseOrder request. onHttpSuccess handles the reply
     * under REQUEST_CANCEL_ORDER and reloads page one when the parser reports success. v is final
     * so the dialog listener can read its tag later.
     */
    private void cancelOrder(final View v) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("确定要取消此订单吗？")
                .setPositiveButton(R.string.button_title_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The tag was set to the order id string by getView for this
                                // button.
                                String orderId = v.getTag().toString();

                                app.getAppConfig();
                                String url = API_HOST + "/AppShop/AppShopHandler.ashx?action=CloseOrder";
                                Map<String, String> params = new HashMap<>();
                                params.put("SessionID", Preferences.getAccessToken());
                                params.put("orderId", orderId);
                                // Session id and order id go as POST form parameters rather than
                                // in the URL, unlike the pages in goWebType.
                                http.post(url, REQUEST_CANCEL_ORDER, params);
                                // Whichever of onHttpSuccess, onHttpTimeout or onHttpFailed runs
                                // closes this progress dialog.
                                showProgressDlg();
                            }
                        }).setNegativeButton(R.string.button_title_cancel, null)
                .create();
        // Not cancelable, so back or an outside tap cannot dismiss it; only the two buttons can.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Asks the user to confirm receipt, then posts FinishOrder for the order stored in the
     * button's tag.
     */
    private void confirmOrder(final View v) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("操作提示")
                .setMessage("您确定已经收到货物了吗？")
                .setPositiveButton("确定收货",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The cast depends on getView tagging confirmReceiveTextView with
                                // the whole OrderVo; every other footer button carries only the id
                                // string. Keeping the order in reviewOrder lets onHttpSuccess
                                // check isGift and ProductCommentPoint after the reply.
                                reviewOrder = (OrderVo)v.getTag();
                                app.getAppConfig();
                                String url = API_HOST + "/AppShop/AppShopHandler.ashx?action=FinishOrder";
                                Map<String, String> params = new HashMap<>();
                                params.put("SessionID", Preferences.getAccessToken());
                                params.put("orderId", reviewOrder.OrderId);
                                http.post(url, REQUEST_CONFIRM_ORDER, params);
                                showProgressDlg();
                            }
                        }).setNegativeButton(R.string.button_title_cancel, null)
                .create();
        // Not cancelable, for the same reason as the cancel dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown after a successful finish request for a non-gift order whose ProductCommentPoint is
     * above zero; accepting opens the review page for reviewOrder.
     */
    private void showReviewOrderAlert() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("收货成功")
                .setMessage("写商品评价可获得积分奖励")
                .setPositiveButton("去评价",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The null view tells goWebType to take the order id from
                                // reviewOrder instead of a tag.
                                goWebType(null, 4);
                            }
                        }).setNegativeButton(R.string.button_title_cancel, null)
                .create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Looks up the list view and wires the back, menu and five status tabs to onClick; initData
     * uses dataListView, so it relies on this having run first.
     */
    @Override
    protected void initViews() {
        dataListView = (MyListView) findViewById(R.id.dataListView);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.imgMore).setOnClickListener(this);
        findViewById(R.id.allOrderButton).setOnClickListener(this);
        findViewById(R.id.forPayOrderButton).setOnClickListener(this);
        findViewById(R.id.forDispatchOrderButton).setOnClickListener(this);
        findViewById(R.id.forReceiveOrderButton).setOnClickListener(this);
        findViewById(R.id.forEvaluateOrderButton).setOnClickListener(this);
    }

    /**
     * Creates the data list and adapter, installs the scroll and item listeners, resolves the
     * starting status from the intent, checks its tab, and requests page one.
     */
    @Override
    protected void initData() {
        data = new ArrayList<>();
        adapter = new OrderDataAdapter();
        dataListView.setAdapter(adapter);
        // The load-more check needs the scroll state to be fling or idle and the last visible
        // position to be the final row; for example, with 8 rows it fires when position 7 is
        // visible.
        dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // 滚动状态改变时调用
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止或惯性滑动时，判断是否滚动到最底部，是的话，则加载更多
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && dataListView.getLastVisiblePosition() == dataListView.getCount() - 1) {
                    //防止重复加载
                    if (isCompleted) {
                        // Every bottom scroll after completion shows this toast again, because
                        // nothing else happens on that branch.
                        showToast(R.string.data_load_complate);
                    } else {
                        // isLoading stops repeated scroll events from firing overlapping page
                        // requests. It is cleared when a list response has been handled, or when
                        // a request fails, so the next scroll asks for that page again.
                        if (!isLoading) {
                            showToast(R.string.data_load_next);
                            getData(currentStatus, false);
                        }
                        // Setting the flag after the request call means the next scroll events
                        // just skip the request until a response or a failure clears it.
                        isLoading = true;
                    }
                }
            }

            // 滚动时一直调用
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Reports the first visible row to MyListView on every scroll step.
                dataListView.setFirstItemIndex(firstVisibleItem);
            }
        });
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row id equals the position because getItemId returns the position, so the id
                // indexes data directly.
                OrderVo item = data.get((int)id);
                if(item != null) {
                    Intent intent = new Intent(ProductOrdersActivity.this, WebViewActivity.class);
                    // The detail URL comes from the app config for the order id; no "webTitle"
                    // extra is passed here.
                    intent.putExtra("webUrl", app.getAppConfig().getProductOrderDetail(item.OrderId));
                    startActivity(intent);
                }
            }
        });
        // 0-全部 1-待付款 2-待发货 3-待收货 5-待评价
        currentStatus = getIntent().getStringExtra(INTENT_PARAM_STATUS);
        // A missing extra falls back to "0", the all-orders status.
        if(currentStatus == null) {
            currentStatus = "0";
        }

        // Only statuses 1 to 3 check a tab here; "0" and "5" match no case, so the tab checks stay
        // as the layout left them.
        switch(Integer.parseInt(currentStatus)) {
            case 1:
                RadioButton forPayOrderButton = (RadioButton)findViewById(R.id.forPayOrderButton);
                forPayOrderButton.setChecked(true);
                break;
            case 2:
                RadioButton forDispatchOrderButton = (RadioButton)findViewById(R.id.forDispatchOrderButton);
                forDispatchOrderButton.setChecked(true);
                break;
            case 3:
                RadioButton forReceiveOrderButton = (RadioButton)findViewById(R.id.forReceiveOrderButton);
                forReceiveOrderButton.setChecked(true);
                break;
        }

        // Page one of the resolved status; its reply replaces the list in onHttpSuccess.
        getData(currentStatus, true);
    }

    /**
     * Posts one page request for the given status. A first load uses REQUEST_GET_ORDER_LIST and
     * resets paging, so its reply replaces the list; a continuation uses
     * REQUEST_GET_ORDER_LIST_MORE and keeps currentPage, so its reply is appended.
     */
    private void getData(String status, boolean isFirst) {
        int reqId;
        // Resetting here, before the reply arrives, means that switching tabs mid-scroll starts
        // the counts over; for example, 8 loaded of 10 drops back to 0 of 0, with page 1.
        if(isFirst) {
            reqId = REQUEST_GET_ORDER_LIST;
            isCompleted = false;
            currentPage = 1;
            iTotalOrders = 0;
            iLoadOrders = 0;
        } else {
            reqId = REQUEST_GET_ORDER_LIST_MORE;
        }

        app.getAppConfig();
        String url = API_HOST + "/AppShop/AppShopHandler.ashx?action=Orders";
        Map<String, String> params = new HashMap<>();
        params.put("SessionID", Preferences.getAccessToken());
        // Pages hold four orders; with 10 orders in total, pages 1, 2 and 3 bring 4, 4 and 2.
        params.put("pageIndex", "" + currentPage);
        params.put("pageSize", "4");
        params.put("status", status);
        // The request id given here is what onHttpSuccess switches on to pick replace or append.
        http.post(url, reqId, params);
        showProgressDlg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from login matters: it reloads page one of the current status
        // with the new token.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case REQUTEST_LOGIN_BACK:
                    getData(currentStatus, true);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adapts the activity's data list to rows; it holds no copy, so notifyDataSetChanged after
     * changing data is enough to refresh.
     */
    class OrderDataAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ImageLoader imageLoader;
        private DisplayImageOptions option;

        public OrderDataAdapter() {
            mInflater = LayoutInflater.from(ProductOrdersActivity.this);
            imageLoader = ImageLoader.getInstance();
            // The default picture stands in for an empty URI, during loading and on failure, and
            // images are cached on disk.
            option = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_pic)
                    .showImageOnLoading(R.drawable.default_pic)
                    .showImageOnFail(R.drawable.default_pic)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads rows through this; the item click listener indexes data by id instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, which onItemClick casts back to an int index into
            // data.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled, so every branch below sets visibility and text explicitly;
            // otherwise a reused row would keep buttons or headers from the order it showed
            // before.
            if (view == null) {
                view = mInflater.inflate(R.layout.ly_order_list_item, null);
            }

            final OrderVo item = data.get(position);
            if (item != null) {
                View headerLayout = ViewHolder.findViewById(view, R.id.headerLayout);
                if (item.HasHeader) {
                    headerLayout.setVisibility(View.VISIBLE);
                    ImageView supplierIcon = (ImageView) ViewHolder.findViewById(view, R.id.supplierIcon);
                    LinearLayout supplierLayout = (LinearLayout) ViewHolder.findViewById(view, R.id.supplierLayout);
                    TextView supplierNameTV = (TextView) ViewHolder.findViewById(supplierLayout, R.id.supplierNameTV);
                    // Header label priority: a gift shows the platform gift label; a store name
                    // shows the store; a shipper with SupplierId 0 shows the platform label; a
                    // shipper with any other SupplierId shows the shipper's name; with none of
                    // these the order id is shown and the icon is hidden.
                    if (item.isGift) {
                        supplierNameTV.setText("平台（礼）");
                        supplierIcon.setImageResource(R.drawable.ic_platform);
                        supplierIcon.setVisibility(View.VISIBLE);
                    } else if (!StringUtil.isEmpty(item.StoreName)) {
                        supplierNameTV.setText(item.StoreName);
                        supplierIcon.setImageResource(R.drawable.ic_store32);
                        supplierIcon.setVisibility(View.VISIBLE);
                    } else if (!StringUtil.isEmpty(item.ShipperName) && item.SupplierId == 0) {
                        supplierNameTV.setText("平台");
                        supplierIcon.setImageResource(R.drawable.ic_platform);
                        supplierIcon.setVisibility(View.VISIBLE);
                    } else if (!StringUtil.isEmpty(item.ShipperName) && item.SupplierId != 0) {
                        supplierNameTV.setText(item.ShipperName);
                        supplierIcon.setImageResource(R.drawable.ic_supplier);
                        supplierIcon.setVisibility(View.VISIBLE);
                    } else {
                        supplierNameTV.setText(item.OrderId);
                        supplierIcon.setVisibility(View.GONE);
                    }
                    // Status text appears only on header rows.
                    TextView statusTextView = (TextView) ViewHolder.findViewById(view, R.id.orderStatusTextView);
                    statusTextView.setText(item.StatusText);
                } else {
                    headerLayout.setVisibility(View.GONE);
                }

                View footerLayout = ViewHolder.findViewById(view, R.id.footerLayout);
                View lineView = ViewHolder.findViewById(view, R.id.lineView);
                if (item.HasFooter) {
                    footerLayout.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                    TextView totalTextView = (TextView) ViewHolder.findViewById(view, R.id.totalTextView);
                    // Three cases cover every Quantity value. For example, Quantity 2,
                    // GiftQuantity 1 and Amount 59.5 give the goods-and-gifts line ending in
                    // ￥59.50; Quantity 0 switches to the gifts-only line and uses AllGiftQuantity
                    // instead of GiftQuantity.
                    if (item.Quantity != 0 && item.GiftQuantity != 0) {
                        totalTextView.setText(String.format("共%d件商品,%d件礼品 总价：￥%.2f", item.Quantity, item.GiftQuantity, item.Amount));
                    } else if (item.Quantity != 0 && item.GiftQuantity == 0) {
                        totalTextView.setText(String.format("共%d件商品 总价：￥%.2f", item.Quantity, item.Amount));
                    } else if (item.Quantity == 0) {
                        totalTextView.setText(String.format("共%d件礼品 总价：￥%.2f", item.AllGiftQuantity, item.Amount));
                    }

                    TextView cancelOrderTextView = (TextView) ViewHolder.findViewById(view, R.id.cancelOrderTextView);
                    TextView applyRefundTextView = (TextView) ViewHolder.findViewById(view, R.id.applyRefundTextView);
                    TextView applyReturnTextView = (TextView) ViewHolder.findViewById(view, R.id.applyReturnTextView);
                    TextView viewExpressTextView = (TextView) ViewHolder.findViewById(view, R.id.viewExpressTextView);
                    TextView payOrderTextView = (TextView) ViewHolder.findViewById(view, R.id.payOrderTextView);
                    TextView confirmReceiveTextView = (TextView) ViewHolder.findViewById(view, R.id.confirmReceiveTextView);
                    TextView takeDeliveryCodeTextView = (TextView) ViewHolder.findViewById(view, R.id.takeDeliveryCodeTextView);
                    TextView commentOrderTextView = (TextView) ViewHolder.findViewById(view, R.id.commentOrderTextView);
                    TextView submitIDInfoTextView = (TextView) ViewHolder.findViewById(view, R.id.submitIDInfoTextView);
                    // All footer buttons route back to the activity's onClick, which identifies
                    // the action by view id and the order by tag.
                    cancelOrderTextView.setOnClickListener(ProductOrdersActivity.this);
                    applyRefundTextView.setOnClickListener(ProductOrdersActivity.this);
                    applyReturnTextView.setOnClickListener(ProductOrdersActivity.this);
                    viewExpressTextView.setOnClickListener(ProductOrdersActivity.this);
                    payOrderTextView.setOnClickListener(ProductOrdersActivity.this);
                    confirmReceiveTextView.setOnClickListener(ProductOrdersActivity.this);
                    takeDeliveryCodeTextView.setOnClickListener(ProductOrdersActivity.this);
                    commentOrderTextView.setOnClickListener(ProductOrdersActivity.this);
                    submitIDInfoTextView.setOnClickListener(ProductOrdersActivity.this);
                    cancelOrderTextView.setTag(item.OrderId);
                    applyRefundTextView.setTag(item.OrderId);
                    applyReturnTextView.setTag(item.OrderId);
                    viewExpressTextView.setTag(item.OrderId);
                    payOrderTextView.setTag(item.OrderId);
                    // Only this button carries the whole OrderVo, because confirmOrder needs
                    // isGift and ProductCommentPoint later.
                    confirmReceiveTextView.setTag(item);
                    takeDeliveryCodeTextView.setTag(item.OrderId);
                    commentOrderTextView.setTag(item.OrderId);
                    submitIDInfoTextView.setTag(item.OrderId);
                    // Each button's visibility follows one permission flag on the order, and is
                    // set on both paths so a recycled row cannot show a stale action.
                    cancelOrderTextView.setVisibility(item.CanCloseOrder ? View.VISIBLE : View.GONE);
                    applyRefundTextView.setVisibility(item.CanRefundOrder ? View.VISIBLE : View.GONE);
                    applyReturnTextView.setVisibility(item.CanReturnOrder ? View.VISIBLE : View.GONE);
                    viewExpressTextView.setVisibility(item.CanShowLogistics ? View.VISIBLE : View.GONE);
                    // The pay button is hidden for every order, whatever its flags.
                    payOrderTextView.setVisibility(View.GONE);
                    confirmReceiveTextView.setVisibility(item.CanFinishOrder ? View.VISIBLE : View.GONE);
                    takeDeliveryCodeTextView.setVisibility(item.CanShowOrderTakeCode ? View.VISIBLE : View.GONE);
                    // Shown when either flag is set. The label is CreviewText when IsShowCreview
                    // is set, and the CanPreviewOrder check runs second, so its "view review"
                    // label wins when both are set.
                    commentOrderTextView.setVisibility(item.CanPreviewOrder || item.IsShowCreview ? View.VISIBLE : View.GONE);
                    submitIDInfoTextView.setVisibility(item.IsShowCertification ? View.VISIBLE : View.GONE);
                    if (item.IsShowCreview) {
                        commentOrderTextView.setText(item.CreviewText);
                    }
                    if (item.CanPreviewOrder) {
                        commentOrderTextView.setText("查看评价");
                    }
                } else {
                    // Rows without a footer show the divider line instead; footer rows hide it.
                    footerLayout.setVisibility(View.GONE);
                    lineView.setVisibility(View.VISIBLE);
                }

                // Gift rows show the gift name, gift quantity and image, with the price cleared;
                // product rows show the price to two decimals, for example 12.5 as "12.50", and
                // ProductAmount as the quantity.
                if (item.isGift) {
                    TextView titleTextView = (TextView) ViewHolder.findViewById(view, R.id.titleTextView);
                    titleTextView.setText(item.GiftName);
                    TextView skuTextView = (TextView) ViewHolder.findViewById(view, R.id.skuTextView);
                    skuTextView.setText(item.ProductSkuText);
                    TextView priceTextView = (TextView) ViewHolder.findViewById(view, R.id.priceTextView);
                    priceTextView.setText("");
                    TextView quantityTextView = (TextView) ViewHolder.findViewById(view, R.id.quantityTextView);
                    quantityTextView.setText("×" + item.GiftQuantity);
                    TextView tvProductStatue = (TextView) ViewHolder.findViewById(view, R.id.tv_product_statue);
                    tvProductStatue.setText(item.productStatueText);
                    ImageView posterImageView = (ImageView) ViewHolder.findViewById(view, R.id.posterImageView);
                    imageLoader.displayImage(item.Image, posterImageView, option);
                } else {
                    TextView titleTextView = (TextView) ViewHolder.findViewById(view, R.id.titleTextView);
                    titleTextView.setText(item.ProductName);
                    TextView skuTextView = (TextView) ViewHolder.findViewById(view, R.id.skuTextView);
                    skuTextView.setText(item.ProductSkuText);
                    TextView priceTextView = (TextView) ViewHolder.findViewById(view, R.id.priceTextView);
                    priceTextView.setText(String.format("%.2f", item.ProductPrice));
                    TextView quantityTextView = (TextView) ViewHolder.findViewById(view, R.id.quantityTextView);
                    quantityTextView.setText("×" + item.ProductAmount);
                    TextView tvProductStatue = (TextView) ViewHolder.findViewById(view, R.id.tv_product_statue);
                    tvProductStatue.setText(item.productStatueText);
                    ImageView posterImageView = (ImageView) ViewHolder.findViewById(view, R.id.posterImageView);
                    imageLoader.displayImage(item.ProductImage, posterImageView, option);
                }
            }
            return view;
        }
    }

    /**
     * Closes the progress dialog before parsing, so it also goes away when parsing throws.
     * DataParser reports server-side errors as HiDataException, carrying an ErrorCode and a
     * Message.
     */
    @Override
    protected void onHttpSuccess(int requestId, String resultString) {
        closeProgressDlg();
        Log.i("Tag", resultString);
        try {
            switch (requestId) {
                case REQUEST_GET_ORDER_LIST:
                    // A first-page reply replaces the list. The counts started at zero in getData,
                    // so iLoadOrders becomes this page's count.
                    ListResultVo<OrderVo> listResult = DataParser.getOrderList(resultString);
                    iTotalOrders = listResult.TotalCount;
                    iLoadOrders += listResult.CurrentCount;
                    // Example: TotalCount 10 with 4, then 8, then 10 loaded leaves it false, false
                    // and then true, and currentPage goes 2, 3, 4.
                    isCompleted = iLoadOrders < iTotalOrders ? false : true;
                    data.clear();
                    data.addAll(listResult.Data);
                    // The empty layout is shown only when the whole list is empty, and hidden
                    // otherwise.
                    if (data.size() <= 0) {
                        findViewById(R.id.showEmptyLayout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.showEmptyLayout).setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    currentPage++;
                    isLoading = false;
                    break;
                case REQUEST_GET_ORDER_LIST_MORE:
                    ListResultVo<OrderVo> ret = DataParser.getOrderList(resultString);
                    iTotalOrders = ret.TotalCount;
                    iLoadOrders += ret.CurrentCount;
                    isCompleted = iLoadOrders < iTotalOrders ? false : true;
                    // A later page is appended to the rows already shown, with the same count and
                    // completion rules as the first page.
                    data.addAll(ret.Data);
                    if (data.size() <= 0) {
                        findViewById(R.id.showEmptyLayout).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.showEmptyLayout).setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    currentPage++;
                    isLoading = false;
                    break;
                case REQUEST_CANCEL_ORDER:
                    boolean result = DataParser.getCancelOrderResult(resultString);
                    if (result) {
                        // After a successful cancel, page one of the same status is reloaded, so
                        // the list reflects the server's new state.
                        getData(currentStatus, true);
                    }
                    break;
                case REQUEST_CONFIRM_ORDER:
                    boolean confirmRet = DataParser.getConfirmOrderResult(resultString);
                    if (confirmRet) {
                        // The reload is posted first; the review prompt then uses reviewOrder,
                        // which was set before the finish request and is not changed by the
                        // reload.
                        getData(currentStatus, true);
                        if(!reviewOrder.isGift && reviewOrder.ProductCommentPoint > 0)
                            showReviewOrderAlert();
                    }
                    break;
            }
        } catch (HiDataException e) {
            // Clearing the flag on any parse or server error lets the next bottom scroll retry the
            // same page.
            isLoading = false;
            // 107: the user session has expired
            if (e.ErrorCode == 107) {
                showToast("用户信息失效，请先登录");
                // The login screen is started for result, so a successful login comes back through
                // onActivityResult and reloads page one.
                Intent intent = new Intent(this, UserLoginActivity.class);
                startActivityForResult(intent, REQUTEST_LOGIN_BACK);
            } else {
                showToast(e.Message);
            }
        } catch (Exception e) {
            isLoading = false;
            showToast(e.getMessage());
        }
    }

    @Override
    protected void onHttpTimeout(int requestId) {
        // Like onHttpFailed, this closes the dialog and clears isLoading, so a later scroll can
        // request the same page again.
        closeProgressDlg();
        isLoading = false;
        showToast(R.string.request_time_out);
    }

    @Override
    protected void onHttpFailed(int requestId, int errorNo, String errorMessage) {
        // The server's error message is shown as it arrives.
        closeProgressDlg();
        isLoading = false;
        showToast(errorMessage);
    }


    /**
     * A successful review reloads the "to review" status ("5") from its first page, and makes it
     * the current status and the checked tab, so later pages are of that status too.
     */
    public void onEvent(ReviewOrderSuccessEvent event){
        // greenrobot EventBus finds this subscriber by the method name onEvent and calls it on the
        // thread that posted the event.
        currentStatus = "5";
        ((RadioButton)findViewById(R.id.forEvaluateOrderButton)).setChecked(true);
        getData(currentStatus, true);
    }

}
