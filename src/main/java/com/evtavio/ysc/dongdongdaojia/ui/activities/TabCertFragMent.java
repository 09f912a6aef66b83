/*
 * Shows the signed-in user's shopping cart as a sectioned list and lets the user select, re-count,
 * delete and check out items. Each server reply replaces the flat datas list, and the adapter's
 * notifyDataSetChanged then regroups datas into groups and rebuilds a position-to-IndexPath map,
 * so every list position resolves to either a group header or one cart item. Selection changes
 * write into the shared CertVo objects, and calcTotal recomputes the price, the count and the
 * select-all state from datas. All cart requests go through one HttpUtil whose request codes route
 * each reply, and the edit toolbar button swaps a checkout bar for a delete bar with a slide
 * animation.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.AlipayResult;
import com.evtavio.ysc.dongdongdaojia.entities.CertVo;
import com.evtavio.ysc.dongdongdaojia.events.CertChangeEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.TouchCheckBox;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cart tab fragment that also receives list item clicks, so tapping an item row can open its
 * product page.
 */
@SuppressLint("NewApi")
public class TabCertFragMent extends BaseFragMent implements AdapterView.OnItemClickListener {

    /**
     * Refreshable list whose refresh callback re-runs getData; every HTTP callback ends the
     * refresh state.
     */
    private MyListView certListView;
    private View emptyLayoutView, unloginLayoutView, selfCarryView, deleteView, submitView;
    private TextView ediTextView;
    private TextView totalTextView;
    private TextView submitButtonView;
    private CheckBox selectedAllCheckBox;
    private CheckBox selectedAll1CheckBox;
    private DataAdapter adapter;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Flat cart items as last returned by the server. It is the only list that replies replace,
     * and totals, checkout ids and delete ids are all built from it.
     */
    private List<CertVo> datas = new ArrayList<CertVo>();
    /**
     * Items of datas split into sections by divideIntoGroups. The groups hold the same CertVo
     * objects as datas, so setting Selected through a group also changes datas.
     */
    private List<List<CertVo>> groups = new ArrayList<List<CertVo>>();
    private String strToken;

    /**
     * Thumbnail options: the default picture is shown while loading, on failure and for empty
     * URIs, and images are cached on disk.
     */
    DisplayImageOptions option = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_pic)
            .showImageOnLoading(R.drawable.default_pic)
            .showImageOnFail(R.drawable.default_pic).cacheOnDisc(true)
            .build();

    /**
     * Message code for a payment result delivered to mHandler. It is separate from the request
     * codes below.
     */
    public static final int RQF_PAY = 100;
    /**
     * Activity request code for the login screen; the other three codes tag HttpUtil requests so
     * OnSuccess can tell the replies apart.
     */
    private final static int REQUEST_LOGIN = 1000;
    private final static int REQUEST_ADD_CERT = 101;
    private final static int REQUEST_DATA = 1001;
    private final static int REQUEST_REMOVE_DATA = 1002;
    private HttpUtil http;
    private ImageLoader imgageLoader;
    /**
     * Quantity that the last +/- tap would produce; adjustQuantity uses it to decide whether a
     * request is sent.
     */
    private int mCertCountResult;
    private int removePosition;
    // 加载条
    private WhorlView whorlView;
    private View lyLoading;
    /**
     * Cleared by updateSubmitButton when sales are off; while false, calcTotal stops rewriting the
     * checkout label.
     */
    private boolean _isOpenSale = true;

    /**
     * Handles RQF_PAY messages whose bundle carries the payment response under "result"; other
     * message codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            msg.getData().getString("callback");
            switch (msg.what) {
                case RQF_PAY:
                    // The result is parsed once, then a signature failure and a non-success status
                    // each show their own toast, so both can appear for one reply.
                    AlipayResult alipayResult = new AlipayResult(result, getActivity());
                    alipayResult.parseResult();
                    if (!alipayResult.isSignOk) {
                        Toast.makeText(getActivity(), R.string.alipay_sign_error, Toast.LENGTH_SHORT).show();
                    }
                    if (!alipayResult.isResultOk) {
                        Toast.makeText(getActivity(), alipayResult.resultStatus, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here, before onCreateView attaches it to the list.
        adapter = new DataAdapter(mContext);
        imgageLoader = ImageLoader.getInstance();
        removePosition = -1;

        // One HttpUtil serves every cart request. Each listener callback first hides the loading
        // overlay and finally ends the list's refresh state.
        http = new HttpUtil(mContext, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                closeProgressDlg();
                Toast.makeText(getActivity(), R.string.request_time_out, Toast.LENGTH_LONG).show();
                certListView.onRefreshComplete();
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                Log.i("Tag", content);
                closeProgressDlg();
                List<CertVo> retList;
                try {
                    switch (RequestCode) {
                        // A delete reply carries the remaining cart, so datas is replaced, the
                        // badge count and totals are refreshed, and a centred toast confirms.
                        // deleteProducts is started from the delete bar, so the swapViews call
                        // here normally returns the screen to the checkout bar.
                        case REQUEST_REMOVE_DATA:
                            retList = DataParser.getCertProducts(content, true);

                            datas.clear();
                            datas.addAll(retList);
                            calcTotalCount();
                            adapter.notifyDataSetChanged();
                            Toast toast = Toast.makeText(getActivity(), R.string.cert_del_successful,
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            calcTotal(true);
                            swapViews();
                            break;
                        // Quantity changes and plain loads both return the whole cart, so both
                        // replace datas the same way. calcTotal reads only datas, so it can run
                        // before the adapter regroups.
                        case REQUEST_ADD_CERT:
                        case REQUEST_DATA:
                            retList = DataParser.getCertProducts(content, true);

                            datas.clear();
                            datas.addAll(retList);
                            calcTotalCount();
                            calcTotal(true);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                } catch (HiDataException e) {
                    Toast.makeText(getActivity(), e.Message, Toast.LENGTH_LONG).show();
                    // Error code 107 resets the stored token to the default, clears member info
                    // and shows the login prompt.
                    if (e.ErrorCode == 107) {
                        Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
                        Preferences.setMemberinfo(null);
                        updateUnlogin(true);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
                // Runs after both success and caught failures, so the refresh state always closes.
                certListView.onRefreshComplete();
            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                closeProgressDlg();
                Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_LONG).show();
                certListView.onRefreshComplete();
            }
        });
    }

    /**
     * Re-checks the token on each resume: without a valid token the login prompt is shown,
     * otherwise it is hidden and the cart reloaded. onCreateView runs the same check, so a first
     * display issues two loads.
     */
    @Override
    public void onResume() {
        if (!AppUtils.IsValidAccessToken()) {
            updateUnlogin(true);
        } else {
            updateUnlogin(false);
            getData();
        }
        super.onResume();
    }

    /**
     * Requests the whole cart for the current session; the access token is appended last so it
     * ends the query string. The reply is handled as REQUEST_DATA.
     */
    private void getData() {
        StringBuilder sb = new StringBuilder();
        app.getAppConfig();
        String url = sb.append("https://www.shop.example/")
                .append("/appshop/appshophandler.ashx?action=getShoppingCart&sessionId=")
                .toString();

        url += Preferences.getAccessToken();
        http.get(url, REQUEST_DATA, -1);
    }

    /**
     * Deletes one item by the SkuId found at the given index in datas, so the position must be
     * inside datas. The reply is handled like a bulk delete.
     */
    private void removeData(int position) {

        StringBuilder sb = new StringBuilder();
        app.getAppConfig();
        String url = sb.append("https://www.shop.example/")
                .append("/appshop/appshophandler.ashx?action=delCartItem&SkuId=")
                .toString();
        url += datas.get(position).SkuId + "&sessionId=";
        url += Preferences.getAccessToken();
        http.get(url, REQUEST_REMOVE_DATA, -1);
    }

    /**
     * Inflates the cart layout and wires every click target to the shared onClickListener. It then
     * shows the login prompt or starts a load, depending on the token.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_cert, container, false);

        ((TextView) v.findViewById(R.id.titleTextView)).setText(getString(R.string.layout_menu_cart));

        lyLoading = v.findViewById(R.id.lyLoading);
        lyLoading.setVisibility(View.INVISIBLE);
        if (lyLoading != null) {
            whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
        }

        emptyLayoutView = v.findViewById(R.id.showEmptyLayout);
        emptyLayoutView.findViewById(R.id.homeButton1).setOnClickListener(onClickListener);

        certListView = (MyListView) v.findViewById(R.id.certListView);
        // The list shows the empty layout by itself whenever the adapter's count is zero, which
        // getCount returns when there are no groups.
        certListView.setEmptyView(emptyLayoutView);
        certListView.setAdapter(adapter);
        certListView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getData();
            }

        });
        certListView.setOnItemClickListener(this);
        // Hands the first visible index to MyListView on every scroll.
        certListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                certListView.setFirstItemIndex(firstVisibleItem);

            }

        });

        // The login and home buttons on the logged-out overlay use the same listener as the rest
        // of the screen.
        unloginLayoutView = v.findViewById(R.id.showNotLoginLayout);
        unloginLayoutView.findViewById(R.id.loginButton).setOnClickListener(onClickListener);
        unloginLayoutView.findViewById(R.id.homeButton).setOnClickListener(onClickListener);

        totalTextView = ((TextView) v.findViewById(R.id.totalTextView));
        submitButtonView = ((TextView) v.findViewById(R.id.submitButtonView));
        submitButtonView.setOnClickListener(onClickListener);

        selectedAllCheckBox = ((CheckBox) v.findViewById(R.id.selectAllCheckBox));
        selectedAllCheckBox.setOnClickListener(onClickListener);

        selectedAll1CheckBox = ((CheckBox) v.findViewById(R.id.selectAllCheckBox1));
        selectedAll1CheckBox.setOnClickListener(onClickListener);

        ediTextView = (TextView) v.findViewById(R.id.rightToolbarButton);
        ediTextView.setOnClickListener(onClickListener);
        // The checkout and delete bars share one place on screen; swapViews hides one and shows
        // the other.
        submitView = v.findViewById(R.id.bottomBarView);
        deleteView = v.findViewById(R.id.bottomEditBarView);
        selfCarryView = v.findViewById(R.id.selfCarryView);
        v.findViewById(R.id.selectSelfCarryTextView).setOnClickListener(onClickListener);
        v.findViewById(R.id.deleteButtonView).setOnClickListener(onClickListener);
        v.findViewById(R.id.bottomEditBarView).setOnClickListener(onClickListener);

        // Same token check as onResume.
        if (!AppUtils.IsValidAccessToken()) {
            updateUnlogin(true);
        } else {
            updateUnlogin(false);
            getData();
        }
        return v;
    }

    /**
     * Opens the product page, passing the ProductId, only for a non-null, valid item.
     */
    private void getDetial(CertVo certVo) {
        if (certVo == null || !certVo.IsValid) {
            return;
        }
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, certVo.ProductId);
        startActivity(intent);
    }

    /**
     * True while the delete bar is shown. getView reads it to show a checkbox on every item row,
     * including invalid items and gifts.
     */
    private boolean isEditing = false;

    /**
     * Click handler shared by the toolbar, the bottom bars, both overlays and the +/- buttons of
     * every item row. Item controls carry their IndexPath as tag, and its row is one more than the
     * item's index inside the group.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loginButton:
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivityForResult(intent, REQUEST_LOGIN);
                    break;
                case R.id.homeButton:
                case R.id.homeButton1:
                    ((MainActivity) getActivity()).changeTabs(0);
                    break;
                case R.id.rightToolbarButton:
                    swapViews();
                    break;
                case R.id.ascendButtonView:
                    adjustQuantity(v, 1);
                    break;
                case R.id.decreaseButtonView:
                    adjustQuantity(v, -1);
                    break;
                // Both select-all boxes set every item, gifts and invalid items included.
                // calcTotal(false) then leaves the boxes as they are, so the click just made is
                // not overridden.
                case R.id.selectAllCheckBox:
                    boolean isChecked = ((CheckBox) v).isChecked();
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).Selected = isChecked;
                    }

                    adapter.notifyDataSetChanged();
                    calcTotal(false);
                    break;
                case R.id.selectAllCheckBox1:
                    boolean isChecked1 = ((CheckBox) v).isChecked();
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).Selected = isChecked1;
                    }

                    adapter.notifyDataSetChanged();
                    calcTotal(false);
                    break;
                // Selects exactly the items that have HasStore set and clears all others.
                case R.id.selectSelfCarryTextView:
                    for (int i = 0; i < datas.size(); i++) {
                        datas.get(i).Selected = datas.get(i).HasStore;
                    }

                    adapter.notifyDataSetChanged();
                    calcTotal(false);
                    break;
                // Deletion asks for confirmation first. The dialog cannot be cancelled by back or
                // an outside touch, so the user must pick a button.
                case R.id.deleteButtonView:
                    Dialog dialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.app_name)
                            .setMessage(getString(R.string.cert_del_confirm))
                            .setPositiveButton(R.string.button_title_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteProducts();
                                        }

                                    })
                            .setNegativeButton(R.string.button_title_cancel, null)
                            .create();
                    dialog.setCancelable(false);
                    dialog.show();

                    break;
                case R.id.submitButtonView:
                    payOrder();
                    break;
                // IndexPath row 0 is the header, so the item sits at row - 1 in its group. Totals
                // and the select-all state are then recomputed.
                case R.id.selectedCheckBox:
                    DataAdapter.IndexPath pos = (DataAdapter.IndexPath) v.getTag();
                    groups.get(pos.section).get(pos.row - 1).Selected = ((TouchCheckBox) v)
                            .isChecked();
                    calcTotal(true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Collects the SkuIds of selected, valid, in-stock normal items into a comma list and opens
     * the order page in WebViewActivity. A gift item anywhere in the cart counts whether it is
     * selected or not, so checkout can go ahead with an empty id list.
     */
    private void payOrder() {

        String ids = "";
        boolean hasGift = false;
        for (int i = 0; i < datas.size(); i++) {
            CertVo cert = datas.get(i);
            if (cert.Type == 1) {
                hasGift = true;
            } else if (cert.Selected && cert.IsValid && cert.HasEnoughStock) {
                ids += cert.SkuId + ",";
            }
        }

        // Drops the trailing comma; for example, SkuIds 11 and 12 give "11,12," and then "11,12".
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }

        // The toast appears instead of the order page only when no id was collected and the cart
        // holds no gift.
        if (ids.length() <= 0 && !hasGift) {
            showToast("购物车为空或没有选择的商品");
        } else {
            app.getAppConfig();
            String url = "https://www.shop.example//appshop/SubmmitOrder.aspx?ckids=" + ids
                    + "&SessionId=" + Preferences.getAccessToken() + "&StoreId=0";
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("webTitle", "确认订单");
            intent.putExtra("webUrl", url);
            startActivity(intent);
        }
    }

    /**
     * Applies a +1 or -1 tap to the item found through the button's IndexPath tag. The server is
     * sent the change itself, not the new total. The REQUEST_ADD_CERT reply reloads datas, and
     * that reload is what changes the shown count.
     */
    private void adjustQuantity(View v, int quantity) {
        DataAdapter.IndexPath pos = (DataAdapter.IndexPath) v.getTag();

        TextView quantityTextView = (TextView) ((ViewGroup) v.getParent())
                .findViewById(R.id.quantityTextView);

        // New quantity = current + delta. For example, 1 with -1 gives 0, so nothing is sent and a
        // tap never takes the quantity below 1.
        this.mCertCountResult = groups.get(pos.section).get(pos.row - 1).Quantity + quantity;

        if (this.mCertCountResult > 0) {
            CertVo item = groups.get(pos.section).get(pos.row - 1);
            if (item.Type == 0) {
                // Normal items may not exceed Stock: with Quantity 3, Stock 3 and +1, the result 4
                // is refused and no request goes out. Gifts skip this check.
                if (this.mCertCountResult <= item.Stock) {
                    // Writes back the unchanged Quantity; the field changes only when the reply
                    // reloads the cart.
                    quantityTextView.setText("" + item.Quantity);

                    app.getAppConfig();
                    String url = "https://www.shop.example//appshop/appshophandler.ashx?action=addToCart&SkuId="
                            + item.SkuId
                            + "&SessionId=" + Preferences.getAccessToken() + "&Quantity="
                            + String.valueOf(quantity);
                    http.get(url, REQUEST_ADD_CERT, -1);
                }
            } else {
                // Gifts are sent by ProductId as GiftID instead of by SkuId.
                quantityTextView.setText("" + item.Quantity);

                app.getAppConfig();
                String url = "https://www.shop.example//appshop/appshophandler.ashx?action=addToCart&GiftID="
                        + item.ProductId
                        + "&SessionId=" + Preferences.getAccessToken() + "&Quantity="
                        + String.valueOf(quantity);
                http.get(url, REQUEST_ADD_CERT, -1);
            }
        }
    }

    /**
     * Sends one request that deletes every selected item: normal items by SkuId and gifts by
     * ProductId, each list comma-joined with its trailing comma removed. If both lists are empty,
     * a toast is shown and nothing is sent.
     */
    private void deleteProducts() {

        String ids = "";
        String giftIds = "";
        for (int i = 0; i < datas.size(); i++) {
            CertVo cert = datas.get(i);
            if (cert.Selected) {
                if (cert.Type == 0) {
                    ids += cert.SkuId + ",";
                } else {
                    giftIds += cert.ProductId + ",";
                }
            }
        }

        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        if (giftIds.length() > 0) {
            giftIds = giftIds.substring(0, giftIds.length() - 1);
        }

        // Either list may be empty. The request goes out as long as one list has an id, with the
        // other parameter left blank.
        if (ids.length() <= 0 && giftIds.length() <= 0) {
            showToast("购物车为空或没有选择的商品");
        } else {
            app.getAppConfig();
            String url = "https://www.shop.example//appshop/appshophandler.ashx?action=delCartItem&SkuIDs=" + ids
                    + "&GiftIDs=" + giftIds
                    + "&SessionId=" + Preferences.getAccessToken();
            http.get(url, REQUEST_REMOVE_DATA, -1);
        }
    }

    /**
     * Toggles edit mode according to which bar is visible now and redraws the rows so the
     * checkboxes follow isEditing. It then slides the visible bar down 100 px over 500 ms; when
     * that ends, the bar is hidden and SwapViews slides the other one in.
     */
    private void swapViews() {
        View fromView, toView;
        if (submitView.getVisibility() == View.VISIBLE) {
            fromView = submitView;
            toView = deleteView;

            ediTextView.setText("完成");

            isEditing = true;
            adapter.notifyDataSetChanged();
        } else {
            fromView = deleteView;
            toView = submitView;

            ediTextView.setText("编辑");
            isEditing = false;
            adapter.notifyDataSetChanged();
            // Leaving edit mode recomputes totals and the select-all state, since selections may
            // have changed while editing.
            calcTotal(true);

        }

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 100);
        anim.setDuration(500);
        final View hiddenView = fromView;
        final View shownView = toView;
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hiddenView.setVisibility(View.INVISIBLE);
                // Posted to the view so the incoming animation starts after the outgoing one's end
                // callback has finished.
                shownView.post(new SwapViews(shownView));
            }
        });
        fromView.startAnimation(anim);
    }

    /**
     * Makes the given bar visible and slides it up from 100 px below into place over 500 ms.
     * Fill-after keeps it at the end position.
     */
    private final class SwapViews implements Runnable {
        private final View sender;

        public SwapViews(View view) {
            sender = view;
        }

        public void run() {
            sender.setVisibility(View.VISIBLE);
            TranslateAnimation anim = new TranslateAnimation(0, 0, 100, 0);
            anim.setFillAfter(true);
            anim.setDuration(500);
            sender.startAnimation(anim);
        }
    }

    /**
     * Publishes the number of cart entries (rows in datas, not summed quantities) to Preferences
     * and as a CertChangeEvent on the default EventBus.
     */
    private void calcTotalCount() {
        int count = datas.size();
        Preferences.setCertCount(count);
        EventBus.getDefault().post(new CertChangeEvent(count));
    }

    /**
     * Sums price × quantity, and the quantities, over the selected normal items that are valid and
     * in stock. It also shows selfCarryView if any normal item has HasStore, and can sync both
     * select-all boxes; gifts are skipped throughout. Example: selected items priced "12.50" × 2
     * and "3" × 1 give total 28.0 and count 3, shown as "结算(3)" and "￥28.00".
     */
    private void calcTotal(boolean checkAllSelectBox) {
        double total = 0;
        boolean allSelected = true;
        int count = 0;

        boolean showSelfCarry = false;

        for (int i = 0; i < datas.size(); i++) {
            CertVo cert = datas.get(i);

            if (cert.Type == 1) {
                continue;
            }

            if (!showSelfCarry && cert.HasStore) {
                showSelfCarry = true;
            }

            // Any unselected normal item clears allSelected. A selected but invalid item keeps it
            // set without adding to the total, and with no normal items it stays true, so both
            // boxes become checked.
            if (cert.Selected) {
                if (cert.IsValid && cert.HasEnoughStock) {
                    // Price is held as text and parsed on every recalculation.
                    double price = Double.parseDouble(cert.Price);
                    total += price * cert.Quantity;
                    count += cert.Quantity;
                }
            } else {
                allSelected = false;
            }
        }

        selfCarryView.setVisibility(showSelfCarry ? View.VISIBLE : View.GONE);
        if (_isOpenSale) {
            submitButtonView.setText("结算(" + count + ")");
        }

        totalTextView.setText(String.format("￥%.2f", total));

        if (checkAllSelectBox) {
            selectedAllCheckBox.setChecked(allSelected);
            selectedAll1CheckBox.setChecked(allSelected);
        }
    }

    /**
     * Sets the sale switch from raw response text by a case-insensitive substring search for the
     * isopensale key set to "true", without parsing JSON. When sales are off, the checkout button
     * is disabled and relabelled, and calcTotal stops changing its label.
     */
    private void updateSubmitButton(String doc) {
        _isOpenSale = doc.toLowerCase().contains("\"isopensale\":\"true\"");

        if (!_isOpenSale) {
            submitButtonView.setText("暂停购买");
        }

        submitButtonView.setEnabled(_isOpenSale);
    }

    /**
     * Same token check as onResume, run when this tab is shown.
     */
    @Override
    public void onShow() {
        if (!AppUtils.IsValidAccessToken()) {
            updateUnlogin(true);
        } else {
            updateUnlogin(false);
            getData();
        }
    }

    /**
     * Shows or hides the logged-out overlay. The view exists only after onCreateView, so earlier
     * calls change nothing.
     */
    private void updateUnlogin(boolean isShow) {
        if (unloginLayoutView != null) {
            if (isShow) {
                unloginLayoutView.setVisibility(View.VISIBLE);
            } else {
                unloginLayoutView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses id to look up the view type and IndexPath, since getItemId returns the position. Only
     * item rows (type 2) whose item is valid open the product page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int viewType = adapter.getItemViewType((int) id);
        DataAdapter.IndexPath indexPath = adapter.getItemIndexPath((int) id);

        if (viewType == 2) {
            CertVo cert = groups.get(indexPath.section).get(indexPath.row - 1);
            if (cert.IsValid) {
                getDetial(cert);
            }
        }

    }

    /**
     * A successful login hides the prompt and loads the cart; any other result or request code
     * passes straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    updateUnlogin(false);
                    getData();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the loading overlay and starts its spinner. It is synchronized like closeProgressDlg,
     * which every HttpUtil callback calls.
     */
    @Override
    protected synchronized void showProgressDlg() {
        lyLoading.setVisibility(View.VISIBLE);
        whorlView.start();
    }

    @Override
    protected synchronized void closeProgressDlg() {
        whorlView.stop();
        lyLoading.setVisibility(View.INVISIBLE);
    }

    /**
     * Lays out groups as sections: each group gets a header row followed by one row per item, and
     * indexMap turns a flat position into an IndexPath. It uses four view types: two supplier
     * headers, an item row and a plain separator header.
     */
    public class DataAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Maps a flat list position to its IndexPath; rebuilt on every notifyDataSetChanged.
         */
        public SparseArray<IndexPath> indexMap = new SparseArray<IndexPath>();
        private final int VIEW_TYPE_0 = 0;
        private final int VIEW_TYPE_1 = 1;
        private final int VIEW_TYPE_2 = 2;
        private final int VIEW_TYPE_3 = 3;

        public DataAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * One header per group plus one row per item, so 3 items in 2 groups give 5 rows. With no
         * groups it returns 0, which lets the list show its empty view.
         */
        @Override
        public int getCount() {
            return groups.size() == 0 ? 0 : datas.size() + groups.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Row 0 is a header whose type comes from the group's first item. It is a separator (3)
         * when that item is invalid, out of stock or a gift, or when
         * Preferences.getIsOpenSupplier() is false; otherwise it is 0 for SupplierId 0 and 1 for
         * any other supplier. All other rows are items (2), and because divideIntoGroups puts
         * invalid, out-of-stock and gift items into their own groups, those groups always get a
         * separator.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType;
            IndexPath indexPath = getItemIndexPath(position);
            if (indexPath.row == 0) {
                CertVo cart = groups.get(indexPath.section).get(0);
                if (!cart.IsValid || (cart.IsValid && !cart.HasEnoughStock)
                        || cart.Type == 1 || !Preferences.getIsOpenSupplier()) {
                    viewType = VIEW_TYPE_3;
                } else {
                    if (cart.SupplierId == 0) {
                        viewType = VIEW_TYPE_0;
                    } else {
                        viewType = VIEW_TYPE_1;
                    }
                }
            } else {
                viewType = VIEW_TYPE_2;
            }

            return viewType;
        }

        /**
         * Reuses convertView per view type, inflating and wiring the +/- buttons only when a row
         * is first created, then binds it. Header type 0 needs no data, and type 1 shows the
         * supplier name of the group's first item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int viewType = getItemViewType(position);
            IndexPath indexPath = getItemIndexPath(position);

            if (convertView == null) {
                switch (viewType) {
                    case VIEW_TYPE_0:
                        convertView = mInflater.inflate(R.layout.cart_supplier_item, null);
                        break;
                    case VIEW_TYPE_1:
                        convertView = mInflater.inflate(R.layout.cart_supplier_item1, null);
                        break;
                    case VIEW_TYPE_2:
                        convertView = mInflater.inflate(R.layout.ly_cert_item, null);
                        convertView.findViewById(R.id.ascendButtonView)
                                .setOnClickListener(onClickListener);
                        convertView.findViewById(R.id.decreaseButtonView)
                                .setOnClickListener(onClickListener);
                        break;
                    case VIEW_TYPE_3:
                        convertView = mInflater.inflate(R.layout.cart_separator_item, null);
                        break;
                }
            }

            switch (viewType) {
                case VIEW_TYPE_0:
                    break;
                case VIEW_TYPE_1:
                    CertVo cert0 = groups.get(indexPath.section).get(0);
                    TextView supplierNameTV = (TextView) ViewHolder.findViewById(convertView,
                            R.id.supplierNameTV);
                    supplierNameTV.setText(cert0.SupplierName);
                    break;
                // Row n of a section is item n - 1 of that group.
                case VIEW_TYPE_2:
                    final CertVo cert = groups.get(indexPath.section).get(indexPath.row - 1);

                    final TextView titleTextView = (TextView) ViewHolder.findViewById(convertView,
                            R.id.titleTextView);
                    ImageView imgPhoneOnly = (ImageView) ViewHolder.findViewById(convertView,
                            R.id.img_phone_only);
                    ImageView posterImageView = (ImageView) ViewHolder.findViewById(convertView,
                            R.id.posterImageView);
                    // The poster's tag is the item itself, so its click listener opens whichever
                    // item the recycled row currently shows.
                    posterImageView.setTag(cert);
                    final TextView standardTextView = (TextView) ViewHolder.findViewById(
                            convertView, R.id.standardTextView);
                    final TextView tvInvalide = (TextView) ViewHolder.findViewById(convertView,
                            R.id.tv_invalide);
                    final TextView tvStockLow = (TextView) ViewHolder.findViewById(convertView,
                            R.id.tv_stock_low);
                    LinearLayout layoutChangeStock = (LinearLayout) ViewHolder.findViewById(convertView,
                            R.id.layout_change_count);
                    final TextView quantityTextView = (TextView) ViewHolder.findViewById(
                            convertView, R.id.quantityTextView);
                    final TextView priceTextView = (TextView) ViewHolder.findViewById(convertView,
                            R.id.priceTextView);
                    final ImageView ascendImageView = (ImageView) ViewHolder.findViewById(
                            convertView, R.id.ascendButtonView);
                    final ImageView decreaseImageView = (ImageView) ViewHolder.findViewById(
                            convertView, R.id.decreaseButtonView);

                    // The +/- buttons, and below them the checkbox, carry this row's IndexPath so
                    // the shared handlers can find the item.
                    ascendImageView.setTag(indexPath);
                    decreaseImageView.setTag(indexPath);

                    titleTextView.setText(cert.Name);
                    imgageLoader.displayImage(cert.Image, posterImageView, option);
                    posterImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getDetial((CertVo) v.getTag());
                        }
                    });

                    imgPhoneOnly.setVisibility(cert.IsMobileExclusive ? View.VISIBLE : View.GONE);

                    // Normal items show the quantity controls only when valid and in stock, and
                    // the low-stock label whenever stock is short. Gifts always show the controls
                    // and never the label.
                    if (cert.Type != 1) {
                        layoutChangeStock
                                .setVisibility(cert.HasEnoughStock && cert.IsValid ? View.VISIBLE
                                        : View.GONE);
                        tvStockLow.setVisibility(cert.HasEnoughStock ? View.GONE : View.VISIBLE);
                    } else {
                        layoutChangeStock.setVisibility(View.VISIBLE);
                        tvStockLow.setVisibility(View.GONE);
                    }

                    quantityTextView.setText("" + cert.Quantity);

                    ViewHolder.findViewById(convertView, R.id.supportSelfCarryTextView)
                            .setVisibility(cert.HasStore ? View.VISIBLE : View.GONE);

                    final TouchCheckBox selectedCheckBox = (TouchCheckBox) ViewHolder.findViewById(convertView,
                            R.id.selectedCheckBox);
                    selectedCheckBox.setChecked(cert.Selected);
                    selectedCheckBox.setTag(indexPath);

                    // The listener reads the IndexPath from the tag, so it updates whichever item
                    // the row shows at that moment.
                    selectedCheckBox
                            .setOnCheckedChangeListener(new TouchCheckBox.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(View buttonView, boolean isChecked) {
                                    IndexPath index = (IndexPath) buttonView.getTag();
                                    groups.get(index.section).get(index.row - 1).Selected =
                                            isChecked;
                                    calcTotal(true);
                                }

                            });

                    // Gifts show points instead of a price and get a checkbox only in edit mode.
                    if (cert.Type == 1) {
                        standardTextView.setText("");
                        priceTextView.setText("积分：" + cert.Point);

                        if (isEditing) {
                            selectedCheckBox.setVisibility(View.VISIBLE);
                            tvInvalide.setVisibility(View.GONE);
                        } else {
                            selectedCheckBox.setVisibility(View.INVISIBLE);
                            tvInvalide.setVisibility(View.GONE);
                        }
                    } else {
                        standardTextView.setText(cert.SkuContent);

                        priceTextView.setText("￥" + cert.Price);
                        // Outside edit mode only valid, in-stock items can be checked, and invalid
                        // items show the invalid label instead. In edit mode every item shows its
                        // checkbox, so any item can be picked for deletion.
                        if (!isEditing) {
                            if (cert.IsValid) {
                                if (cert.HasEnoughStock) {
                                    selectedCheckBox.setVisibility(View.VISIBLE);
                                    tvInvalide.setVisibility(View.GONE);
                                } else {
                                    selectedCheckBox.setVisibility(View.INVISIBLE);
                                    tvInvalide.setVisibility(View.GONE);
                                }
                            } else {
                                tvStockLow.setVisibility(View.INVISIBLE);
                                selectedCheckBox.setVisibility(View.INVISIBLE);
                                tvInvalide.setVisibility(View.VISIBLE);
                            }
                        } else {
                            selectedCheckBox.setVisibility(View.VISIBLE);
                            tvInvalide.setVisibility(View.GONE);
                        }

                    }
                    break;
            }

            return convertView;
        }

        /**
         * Regroups datas before the base notification, so getCount and getView see current groups.
         * Every change to datas must go through this method to keep groups and indexMap in step.
         */
        @Override
        public void notifyDataSetChanged() {
            divideIntoGroups();
            super.notifyDataSetChanged();
        }

        private IndexPath getItemIndexPath(final int position) {
            return indexMap.get(position);
        }

        /**
         * Walks groups in order and puts a header position before each group's first item. For
         * groups [[a,b],[c]] the map is 0→(0,0) header, 1→(0,1) a, 2→(0,2) b, 3→(1,0) header,
         * 4→(1,1) c.
         */
        private void setItemIndexPaths() {

            indexMap.clear();
            int position = 0;

            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).size(); j++) {
                    if (j == 0) {
                        IndexPath headerPath = new IndexPath();
                        headerPath.section = i;
                        headerPath.row = j;
                        indexMap.put(position, headerPath);
                        position++;
                    }
                    IndexPath itemPath = new IndexPath();
                    itemPath.section = i;
                    itemPath.row = j + 1;
                    indexMap.put(position, itemPath);
                    position++;
                }
            }
        }

        /**
         * 按商户ID分组
         */
        private void divideIntoGroups() {
            // Rebuilds groups from scratch in the order their keys first appear in datas; groupMap
            // links each key to its index in groups.
            if (groups.size() > 0) {
                groups.clear();
            }
            Map<String, Integer> groupMap = new HashMap<String, Integer>();
            for (int i = 0; i < datas.size(); i++) {
                CertVo cart = datas.get(i);
                String key = cart.SupplierId + "";
                // The key is the SupplierId, but invalid or out-of-stock normal items share "-1"
                // and gifts share "-2". Example: A (supplier 5), B (invalid), C (supplier 5) and G
                // (gift) give [[A,C],[B],[G]].
                if (cart.Type == 0 && (!cart.IsValid || (cart.IsValid && !cart.HasEnoughStock))) {
                    key = "-1";
                } else if (cart.Type == 1) {
                    key = "-2";
                }

                List<CertVo> tempArr;
                if (groupMap.get(key) == null) {
                    tempArr = new ArrayList<CertVo>();
                    groups.add(tempArr);
                    groupMap.put(key, groups.size() - 1);
                } else {
                    tempArr = groups.get(groupMap.get(key));
                }
                tempArr.add(cart);
            }

            // Positions depend on the new groups, so the map is rebuilt right after regrouping.
            setItemIndexPaths();
        }

        /**
         * Location of one list row: section is the index into groups, row 0 is the header and row
         * n is item n - 1.
         */
        public class IndexPath {
            public int section, row;
        }
    }
}
