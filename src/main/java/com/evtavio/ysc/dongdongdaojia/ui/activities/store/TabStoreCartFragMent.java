/*
 * Shows the signed-in user's shopping cart as a list grouped by store, and lets the user select
 * lines, change quantities, delete lines and go to checkout. Each server reply is parsed into the
 * flat list datas. The inner adapter rebuilds groups from datas on every notifyDataSetChanged and
 * maps list positions to (section, row) pairs, where row 0 is a group header. Selection lives in
 * each item's Selected flag; outside edit mode only one store group may be selected at a time,
 * tracked by selectedGroupIndex, preSelectedGroupIndex and singleSelectedList. Edit mode, toggled
 * by swapViews, replaces the checkout bar with a delete bar and lets any line be checked, while
 * calcTotal recomputes the price, count and checkout button state from datas after each change.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.adapter.GiftGridAdapter;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.CertVo;
import com.evtavio.ysc.dongdongdaojia.events.CertChangeEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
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

@SuppressLint("NewApi")
public class TabStoreCartFragMent extends BaseFragMent implements AdapterView.OnItemClickListener  {
	private DataAdapter adapter;
	private HttpUtil http;
	private ImageLoader imgageLoader;
	private WhorlView whorlView;
	private View lyLoading;
	private View emptyLayoutView;//空
	private View unloginLayoutView;//未登录
	
	private View submitView;
	private TextView submitButtonView;
	private TextView totalTextView;
	private TextView ediTextView;
	private View deleteView;
	private CheckBox selectAllCheckBox;
	
	private MyListView certListView;
	/**
	 * Request codes passed to http.get and switched on in OnSuccess; REQUEST_DATA and
	 * REQUEST_REMOVE_DATA clear the selection, while REQUEST_ADD_CERT keeps it.
	 */
	private static final int REQUEST_DATA = 1001;
	private static final int REQUEST_REMOVE_DATA = 1002;
	private static final int REQUEST_ADD_CERT = 101;
	private String strToken;
	private int removePosition;
	private EventBus eventBus = EventBus.getDefault();
	private List<CertVo> datas = new ArrayList<CertVo>();
	private List<List<CertVo>> groups = new ArrayList<List<CertVo>>();
	//带下载功能的图片显示
	DisplayImageOptions option= new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnLoading(R.drawable.default_pic) 
			.showImageOnFail(R.drawable.default_pic) 
			.cacheOnDisc(true)  
			.build(); 

	//是否对Sku可进行结算
	private boolean _isOpenSale = true;
	/**
	 * Section index of the one store group selected outside edit mode, or -1 for none;
	 * preSelectedGroupIndex holds the value from the previous click so that group's items can be
	 * deselected when another group is picked.
	 */
	private int selectedGroupIndex = -1;//分组购物车选中的组
	private int preSelectedGroupIndex = -1;
	/**
	 * 只保存选中的商品，当前编辑
	 * 状态时不使用
	 */
	private ArrayList<CertVo> singleSelectedList = new ArrayList<CertVo>();
	/**
	 * Request code for the login screen, checked in onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 1000;
	/**
	 * ProductId of the line whose quantity was last changed; updateUI marks that line selected
	 * after the add-to-cart reply, so the adjusted item stays checked.
	 */
	private String productOfAddedToCart = "";
	/**
	 * New quantity computed in adjustQuantity; only a positive value leads to a request.
	 */
	private int mCertCountResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new DataAdapter(mContext);
		imgageLoader = ImageLoader.getInstance();
		removePosition = -1;
		// All three callbacks close the loading view and end the pull-to-refresh, whatever the
		// outcome of the request.
		http = new HttpUtil(mContext, new HttpUtil.HttpEventListener() {
			
			@Override
			public void OnTimeOut(int RequestCode) {
				closeProgressDlg();
				Toast.makeText(getActivity(),R.string.request_time_out, Toast.LENGTH_LONG).show();
				certListView.onRefreshComplete();
			}
			
			@Override
			public void OnSuccess(int RequestCode, String content) {
				Log.i("Tag", content);
				closeProgressDlg();
				try {
					// Quantity changes keep the current selection; a fresh load or a delete resets
					// it.
					switch (RequestCode) {
					case REQUEST_ADD_CERT:
						updateUI(content,false);
						break;
					case REQUEST_DATA:
						updateUI(content,true);
						break;
					case REQUEST_REMOVE_DATA:
						updateUI(content,true);
						Toast toast = Toast.makeText(getActivity(), R.string.cert_del_successful, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Deletion starts only from the edit bar, so toggling here returns to the
						// checkout bar.
						swapViews();
						break;
					}
				} catch (HiDataException hiEx) {
					Toast.makeText(getActivity(), hiEx.Message, Toast.LENGTH_LONG).show();
					// Error code 107 drops the stored token and member info and shows the login
					// overlay, so later checks of the token treat the user as signed out.
					if (hiEx.ErrorCode == 107) {
						Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
						Preferences.setMemberinfo(null);
						updateUnlogin(true);
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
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
	 * Parses the cart reply and refills datas in place, because the adapter, payOrder and
	 * calcTotal all read that same list. With resetSelected false, each new line takes Selected
	 * from the old line with the same SkuId*StoreId*ProductId key; for example, an old line keyed
	 * 7*0*12 that was selected stays selected after its Quantity grows. Afterwards the line count
	 * is published, totals are recomputed and notifyDataSetChanged regroups the list.
	 */
	private void updateUI(String resultContent, boolean resetSelected)
			throws Exception {
		List<CertVo> retList = DataParser.getCertProducts(resultContent,false);
		// The copy is taken first because datas is cleared on the next line.
		List<CertVo> oldList = new ArrayList<CertVo>(datas);
		datas.clear();
		datas.addAll(retList);
		
		if (resetSelected) {
			selectedGroupIndex = -1;
			preSelectedGroupIndex = -1;
			singleSelectedList = new ArrayList<CertVo>();
		} else {
			// Each line keeps the selection it had before the cart was read again; the adjusted one is selected.
			for (int j = 0; j < datas.size(); j++) {
				CertVo product = datas.get(j);
				for (CertVo old : oldList) {
					if ((old.SkuId + "*" + old.StoreId + "*" + old.ProductId).equals(product.SkuId + "*" + product.StoreId + "*" + product.ProductId)) {
						product.Selected = old.Selected;
						// Swaps the stale object in singleSelectedList for the new one, so later
						// removals by reference still find it.
						if (singleSelectedList.remove(old))
							singleSelectedList.add(product);
					}
				}
				// Applies even to lines that were not in the old list.
				if (product.ProductId.equals(productOfAddedToCart))
					product.Selected = true;
			}
		}
		calcTotalCount();
		calcTotal(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shared listener for the toolbar, the bottom bars, the overlay buttons and the quantity
	 * buttons in each product row; views that carry an IndexPath tag use it to find their CertVo
	 * in groups.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rightToolbarButton:
				swapViews();
				break;
			case R.id.selectAllCheckBox:
				boolean checked = ((CheckBox) v).isChecked();
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).Selected = checked;
				}
				adapter.notifyDataSetChanged();
				calcTotal(false);
				break;
			// The delete request is sent only after the user confirms, and the dialog cannot be
			// dismissed by back or an outside touch.
			case R.id.deleteButtonView: {
				Dialog confirmDialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.app_name)
						.setMessage(getString(R.string.cert_del_confirm))
						.setPositiveButton(R.string.button_title_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										deleteProducts();
									}
								})
						.setNegativeButton(R.string.button_title_cancel, null)
						.create();
				confirmDialog.setCancelable(false);
				confirmDialog.show();
			}
				break;
			case R.id.submitButtonView:
				payOrder();
				break;
			case R.id.decreaseButtonView:
				// These buttons carry their row's IndexPath as a tag, set in getView.
				adjustQuantity(v, -1);
				break;
			case R.id.ascendButtonView:
				adjustQuantity(v, 1);
				break;
			case R.id.selectedCheckBox: {
				DataAdapter.IndexPath pos = (DataAdapter.IndexPath) v.getTag();
				// row - 1 because row 0 of each section is the header.
				groups.get(pos.section).get(pos.row - 1).Selected = ((TouchCheckBox) v).isChecked();
				calcTotal(true);
				break;
			}
			case R.id.loginButton: {
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
				break;
			}
			// Inside MainActivity the cart is a tab, so switching to tab 0 is enough; elsewhere
			// the application object navigates home.
			case R.id.homeButton:
			case R.id.homeButton1: {
				Activity activity = getActivity();
				if (activity instanceof MainActivity) {
					((MainActivity) activity).changeTabs(0);
				} else {
					HiApplication application = (HiApplication) getActivity().getApplication();
					application.goHome(0);
				}
			}
			default:
				break;
			}
		}
	};	
	
	@Override
	public void onResume() {
		 // A signed-in user gets a fresh load on each resume; _isOpenSale is reset so the checkout
		 // button starts enabled until calcTotal reads a selected line's store status.
		 if (!AppUtils.IsValidAccessToken()) {
	          updateUnlogin(true);
	     } else {
	     	 _isOpenSale = true; 
	     	 updateUnlogin(false);
	         getData();
	     }	
		super.onResume();
	}
	
	/**
	 * Builds the cart request with the current session token; the REQUEST_DATA code makes updateUI
	 * clear any selection.
	 */
	private void getData(){
		StringBuilder builder = new StringBuilder();
		app.getAppConfig();
		String Url = builder.append("https://www.shop.example/").append(
				"/appshop/appshophandler.ashx?action=getShoppingCart&sessionId=").toString();
		Url += Preferences.getAccessToken();
		http.get(Url, REQUEST_DATA, -1);
	}
	
	/**
	 * Null or invalid items are ignored. StoreId "0" opens the general product page; any other
	 * store id opens the store product page with both ids.
	 */
	private void getDetail(CertVo certVo){
		if (certVo == null || !certVo.IsValid)
			return;
		Intent intent;
		if (certVo.StoreId.equals("0")) {
			intent = new Intent(getActivity(), ProductDetailActivity.class);
			intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID,
					certVo.ProductId);
		} else {
			intent = new Intent(getActivity(),
					StoreProductDetailActivity.class);
			intent.putExtra(
					StoreProductDetailActivity.INTENT_PARAM_ID,
					certVo.ProductId);
			intent.putExtra(
					StoreProductDetailActivity.INTENT_STORE_ID, certVo.StoreId);
		}
		startActivity(intent);
	}
	
	/**
	 * 更新结算数据
	 * @param submitTitle
	 */
	private void updateSubmitButton(String submitTitle) {
		// The button is enabled only while _isOpenSale is true, which calcTotal sets from the last
		// selected line's store status.
		submitButtonView.setText(submitTitle);
		submitButtonView.setEnabled(_isOpenSale);		
	}
	/**
	 * Runs when the tab is shown: reloads the cart and, if edit mode is on, leaves it so the tab
	 * reopens on the checkout bar.
	 */
	@Override
	public void onShow() {
		if (!AppUtils.IsValidAccessToken()) {
            updateUnlogin(true);
        } else {
            updateUnlogin(false);
            getData();
            if (isEditing) {
				swapViews();
			}
        }
	}
	
	/**
	 * Does nothing before onCreateView has inflated the layout. Showing the login overlay also
	 * hides the empty-cart view, which the list would otherwise show while datas is empty.
	 */
	private void updateUnlogin(boolean isShow) {	
		if (unloginLayoutView != null) {
			if (isShow) {
				unloginLayoutView.setVisibility(View.VISIBLE);
				emptyLayoutView.setVisibility(View.GONE);
			}
			else {
				unloginLayoutView.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The id is used as the adapter index because getItemId returns the adapter position; only
		// product rows open a detail page.
		int viewType = adapter.getItemViewType((int) id);
		DataAdapter.IndexPath indexPath = adapter.getItemIndexPath((int) id);
		if (viewType == adapter.VIEW_TYPE_PRODUCT) {
			CertVo cert = groups.get(indexPath.section).get(indexPath.row - 1);
			if (cert.IsValid)
				getDetail(cert);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_LOGIN:
			// After a successful login the overlay is hidden and the cart is loaded.
			if (resultCode == Activity.RESULT_OK) {
	                updateUnlogin(false);
	                getData();
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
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
	 * 结算
	 */
	private void payOrder() {
		// Collects the SkuIds of selected, valid, in-stock ordinary lines into a comma list and
		// takes storeId from the last such line. Gift lines (Type 1) are not added but still let
		// checkout go ahead; for example, selected SKUs 5 and 9 give "5,9".
		String ids = "";
		boolean hasGift = false;
		String storeId = "";
		for (int i = 0; i < datas.size(); i++) {
			CertVo cert = datas.get(i);
			if (cert.Type == 1)
				hasGift = true;
			else if (cert.Selected && cert.IsValid && cert.HasEnoughStock) {
				ids += cert.SkuId + ",";
				storeId = cert.StoreId;
			}
		}
		// Drops the trailing comma.
		if (ids.length() > 0)
			ids = ids.substring(0, ids.length() - 1);

		if (ids.length() <= 0 && !hasGift) {
			showToast("购物车为空或没有选择的商品");
		} else {
			// Checkout is a web page opened in WebViewActivity, with the ids, the session token
			// and the store id as query parameters.
			app.getAppConfig();
			String Url = "https://www.shop.example//appshop/SubmmitOrder.aspx?ckids=" + ids
					+ "&SessionId=" + Preferences.getAccessToken()
					+ "&StoreId=" + storeId;
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("webTitle", "确认订单");
			intent.putExtra("webUrl", Url);
			startActivity(intent);
		}
	}	
	
	/**
	 * @param v
	 * @param quantity 每次变动的数量
	 */
	private void adjustQuantity(View v, int quantity) {
		// quantity is a delta sent to the server as is. For example, Quantity 3 with a delta of -1
		// gives 2 and is sent, while Quantity 1 with -1 gives 0 and nothing is sent. Ordinary
		// lines (Type 0) also need the result to be no more than Stock.
		DataAdapter.IndexPath pos = (DataAdapter.IndexPath) v.getTag();
		TextView quantityTextView = (TextView) ((ViewGroup) v.getParent()).findViewById(R.id.quantityTextView);
		
		mCertCountResult = groups.get(pos.section).get(pos.row - 1).Quantity + quantity;
		if (mCertCountResult > 0) {
			CertVo item = groups.get(pos.section).get(pos.row - 1);
			String storeId = item.StoreId;
			productOfAddedToCart = item.ProductId;
			if (item.Type == 0) {
				if (mCertCountResult <= item.Stock) {
					// The text keeps the old quantity; the new value appears when the
					// REQUEST_ADD_CERT reply runs updateUI, which also keeps the selection.
					quantityTextView.setText("" + item.Quantity);
					app.getAppConfig();
					String Url = "https://www.shop.example//appshop/appshophandler.ashx?action=addToCart&SkuId="
							+ item.SkuId + "&SessionId="
							+ Preferences.getAccessToken() + "&Quantity="
							+ String.valueOf(quantity) + "&StoreId=" + storeId;
					http.get(Url, REQUEST_ADD_CERT, -1);
				}
			} else {
				// Lines that are not ordinary send their ProductId as GiftID, with no stock check.
				quantityTextView.setText("" + item.Quantity);
				app.getAppConfig();
				String Url = "https://www.shop.example//appshop/appshophandler.ashx?action=addToCart&GiftID="
						+ item.ProductId + "&SessionId="
						+ Preferences.getAccessToken() + "&Quantity="
						+ String.valueOf(quantity) + "&StoreId=" + storeId;
				http.get(Url, REQUEST_ADD_CERT, -1);
			}
		}
	}
	
	/**
	 * 删除选中的商品
	 */
	private void deleteProducts() {
		// Selected ordinary lines are sent as SkuId*StoreId pairs and other lines as ProductIds,
		// each list joined by commas; for example, SKU 5 in store 0 and SKU 9 in store 3 give
		// "5*0,9*3". The reply reloads the cart and leaves edit mode.
		String ids = "";
		String giftIds = "";
		for (int i = 0; i < datas.size(); i++) {
			CertVo cert = datas.get(i);
			if (cert.Selected) {
				if (cert.Type == 0)
					ids += cert.SkuId + "*" + cert.StoreId + ",";
				else {
					giftIds += cert.ProductId + ",";
				}
			}
		}
		if (ids.length() > 0)
			ids = ids.substring(0, ids.length() - 1);
		if (giftIds.length() > 0) {
			giftIds = giftIds.substring(0, giftIds.length() - 1);
		}
		if (ids.length() <= 0 && giftIds.length() <= 0) {
			showToast("购物车为空或没有选择的商品");
		} else {
			app.getAppConfig();
			String Url = "https://www.shop.example//appshop/appshophandler.ashx?action=delCartItem&SkuIDs="
					+ ids + "&GiftIDs=" + giftIds + "&SessionId="
					+ Preferences.getAccessToken();
			http.get(Url, REQUEST_REMOVE_DATA, -1);
		}
	}
		
	/**
	 * Second half of the bar swap: makes the incoming bar visible and slides it up from 100 pixels
	 * below over 500 ms, keeping its end position.
	 */
	private final class SwapViews implements Runnable {
		private final View sender;

		public SwapViews(View view) {
			this.sender = view;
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
	 * True while the delete bar is shown. getView then shows every checkbox, each header checkbox
	 * reflects whether all items in its section are selected, and lines from different stores may
	 * be checked together.
	 */
	private boolean isEditing = false;

	/**
	 * @description 切换"结算","删除"视图
	 */
	private void swapViews() {
		// The visible bar decides the direction: if the checkout bar is showing, edit mode starts.
		// The adapter is refreshed at once so rows switch checkbox rules right away; leaving edit
		// mode also recomputes totals from whatever is now selected.
		final View fromView;
		final View toView;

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
			calcTotal(true);
		}

		// The outgoing bar slides 100 pixels down over 500 ms; only when that ends is it hidden
		// and the other bar's slide-in posted, so the two bars do not animate at the same time.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 100);
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				fromView.setVisibility(View.INVISIBLE);
				toView.post(new SwapViews(toView));
			}
		});
		fromView.startAnimation(anim);
	}
	
	/**
	 * 计算购物车总数
	 */
	private void calcTotalCount() {
		// Counts cart lines, not quantities: three lines of 2 each publish 3. The count is stored
		// in Preferences and posted as a CertChangeEvent on the default EventBus.
		int count = datas.size();
		Preferences.setCertCount(count);
		EventBus.getDefault().post(new CertChangeEvent(count));	
	}	
	
	/**
	 * 计算选中的商品总价及数目
	 */
	private void calcTotal(boolean checkAllSelectBox) {
		// Gift lines (Type 1) are skipped. Each selected line overwrites _isOpenSale and the title
		// from its StoreStatus, so the last selected line wins: 5 means open, 1 and 4 pick the two
		// closed titles, and any other value gives an empty title. Only valid, in-stock selected
		// lines add to the sum; for example, 2 × "3.50" plus 1 × "10" gives ￥17.00 and a count of
		// 3, and the count goes into the title when open. With nothing selected, _isOpenSale keeps
		// its earlier value.
		double total = 0;
		int count = 0;
		String submitTitle = "非营业时间";
		boolean showSelfCarry = false;
		for (int i = 0; i < datas.size(); i++) {
			CertVo cert = datas.get(i);
			if (cert.Type == 1)
				continue;
			if (!showSelfCarry && cert.HasStore) {
				showSelfCarry = true;
			}
			if (cert.Selected) {
				_isOpenSale = cert.StoreStatus == 5;
				if (cert.StoreStatus == 1)
					submitTitle = "歇业中";
				else if (cert.StoreStatus == 4)
					submitTitle = "非营业时间";
				else
					submitTitle = "";
				if (cert.IsValid && cert.HasEnoughStock) {
					// Price is held as a string and is parsed here, so a value that is not a
					// number throws NumberFormatException.
					double price = Double.parseDouble(cert.Price);
					total = total + cert.Quantity * price;
					count += cert.Quantity;
				}
			}
		}

		if (_isOpenSale) {
			submitTitle = "结算(" + count + ")";
		}
		updateSubmitButton(submitTitle);
		totalTextView.setText(String.format("￥%.2f", total));
	}
	
	/**
	 * Read in onCreateView, so it must be set before the view is created; it decides whether the
	 * back arrow is shown.
	 */
	public boolean showBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_store_cart, container, false);
		((TextView) v.findViewById(R.id.titleTextView))
				.setText(getString(R.string.layout_menu_cart));
		v.findViewById(R.id.imgBack).setVisibility(showBack ? View.VISIBLE : View.GONE);
		
		lyLoading = v.findViewById(R.id.lyLoading);
		lyLoading.setVisibility(View.INVISIBLE);
		if (lyLoading != null) {
			whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
		}
		
		emptyLayoutView = v.findViewById(R.id.showEmptyLayout);
		emptyLayoutView.findViewById(R.id.homeButton1).setOnClickListener(onClickListener);
		certListView = (MyListView) v.findViewById(R.id.certListView);
		// The list shows the empty-cart view whenever the adapter has no rows, which getCount
		// reports when there are no groups.
		certListView.setEmptyView(emptyLayoutView);
		certListView.setAdapter(adapter);
		// Pull-to-refresh reloads the cart, which also resets the selection.
		certListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getData();
				
			}
		});
		certListView.setOnItemClickListener(this);
		certListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				certListView.setFirstItemIndex(firstVisibleItem);
			}		
			
		});
		
		unloginLayoutView = v.findViewById(R.id.showNotLoginLayout);
		unloginLayoutView.findViewById(R.id.loginButton).setOnClickListener(onClickListener);
		unloginLayoutView.findViewById(R.id.homeButton).setOnClickListener(onClickListener);
		totalTextView = (TextView) v.findViewById(R.id.totalTextView);
		submitButtonView = (TextView) v.findViewById(R.id.submitButtonView);
		submitButtonView.setOnClickListener(onClickListener);

		ediTextView = (TextView) v.findViewById(R.id.rightToolbarButton);
		ediTextView.setOnClickListener(onClickListener);
		submitView = v.findViewById(R.id.bottomBarView);
		
		deleteView = v.findViewById(R.id.bottomEditBarView);
		
		selectAllCheckBox = (CheckBox) v.findViewById(R.id.selectAllCheckBox);
		// Checking or unchecking select-all sets every line, including gifts and lines from other
		// stores, then recomputes totals.
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				for (int i = 0; i < datas.size(); i++) {
					CertVo product = datas.get(i);
					product.Selected = isChecked;
				}
				adapter.notifyDataSetChanged();
				calcTotal(false);
			}
		});
		v.findViewById(R.id.deleteButtonView).setOnClickListener(onClickListener);
		v.findViewById(R.id.bottomEditBarView).setOnClickListener(onClickListener);
		// Same login check as onResume, applied once all views exist.
		if (!AppUtils.IsValidAccessToken()) {
         	updateUnlogin(true);
        } else {
            updateUnlogin(false);
            getData();
        }	
		return v;
	}
	
	
	/**
	 * Flattens groups into list rows: each section gives one header row followed by its items, and
	 * indexMap translates a list position into an IndexPath.
	 */
	public class DataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public SparseArray<IndexPath> indexMap = new SparseArray<IndexPath>();
		private final int VIEW_TYPE_STORE_NAME = 0;//门店名称分区

		private final int VIEW_TYPE_PRODUCT = 1;//普通列表

		private final int VIEW_TYPE_SEPARATOR = 2;//分区
		
		public DataAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One header per group plus one row per item, since each item is in exactly one group;
			// for example, groups of 2 and 1 items give 3 + 2 = 5 rows.
			return groups.size() == 0 ? 0 : datas.size() + groups.size();
		}

		@Override
		public void notifyDataSetChanged() {
			// Regrouping here keeps groups and indexMap in step with datas whenever anything
			// refreshes the list.
			divideIntoGroups();
			super.notifyDataSetChanged();
		}

		private IndexPath getItemIndexPath(int position) {
			return indexMap.get(position);
		}

		/**
		 * 按照门店对购物车数据进行分组显示
		 */
		private void divideIntoGroups() {
			if (groups.size() > 0) {
				groups.clear();
			}
			// Groups keep the order in which their key first appears in datas. Ordinary lines
			// (Type 0) that are invalid or out of stock go under the key "-1" and collect in one
			// group whatever their store; all other lines group by StoreId.
			Map<String, Integer> groupMap = new HashMap<String, Integer>();
			for (int i = 0; i < datas.size(); i++) {
				CertVo cart = datas.get(i);
				String key = "" + cart.StoreId;
				if (cart.Type == 0 && (!cart.IsValid || cart.IsValid && !cart.HasEnoughStock)) {
					key = "-1";
				}
				List<CertVo> group = null;
				if (groupMap.get(key) == null) {
					group = new ArrayList<CertVo>();
					groups.add(group);
					groupMap.put(key, groups.size() - 1);
				} else
					group = groups.get(groupMap.get(key));

				group.add(cart);
			}
			setItemIndexPaths();
		}

		/**
		 * Assigns positions in order: for groups of 2 and 1 items, position 0 is header (0,0), 1
		 * is (0,1), 2 is (0,2), 3 is header (1,0) and 4 is (1,1). An item's row is one more than
		 * its index in the group.
		 */
		private void setItemIndexPaths() {
			indexMap.clear();
			int position = 0;
			for (int i = 0; i < groups.size(); i++) {
				for (int j = 0; j < groups.get(i).size(); j++) {
					if (j == 0) {
						IndexPath header = new IndexPath();
						header.section = i;
						header.row = j;
						indexMap.put(position, header);
						position++;
					}
					IndexPath item = new IndexPath();
					item.section = i;
					item.row = j + 1;
					indexMap.put(position, item);
					position++;
				}
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows are reached through getItemIndexPath and groups instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// A header is a store-name row when the group's first item is valid, in stock and not
			// a gift (Type 1); otherwise, as for the "-1" group, it is a plain separator.
			IndexPath indexPath = getItemIndexPath(position);
			if (indexPath.row == 0) {
				CertVo cart = groups.get(indexPath.section).get(0);
				if (cart.IsValid && (!cart.IsValid || cart.HasEnoughStock) && (cart.Type != 1))
					return VIEW_TYPE_STORE_NAME;
				else
					return VIEW_TYPE_SEPARATOR;
			} else
				return VIEW_TYPE_PRODUCT;
		}

		/**
		 * True only if every item in the section is selected; used for the header checkbox in edit
		 * mode.
		 */
		private boolean getSectionAllChecked(int section) {
			List<CertVo> products = groups.get(section);
			for (int i = 0; i < products.size(); i++) {
				CertVo product = products.get(i);
				if (!product.Selected)
					return false;
			}
			return true;
		}

		private void selectedAll(int section, boolean checked) {
			List<CertVo> products = groups.get(section);
			for (int i = 0; i < products.size(); i++) {
				CertVo product = products.get(i);
				product.Selected = checked;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			IndexPath indexPath = getItemIndexPath(position);
			// Rows are inflated by type; product rows get the shared quantity listener only when
			// first inflated, and recycled views keep it.
			if (convertView == null) {
				switch (viewType) {
				case VIEW_TYPE_PRODUCT:
					convertView = mInflater.inflate(R.layout.ly_store_cert_item, null);
					convertView.findViewById(R.id.ascendButtonView).setOnClickListener(onClickListener);
					convertView.findViewById(R.id.decreaseButtonView).setOnClickListener(onClickListener);
					break;
				case VIEW_TYPE_STORE_NAME:
					convertView = mInflater.inflate(R.layout.cart_store_name_item,null);
					break;
				case VIEW_TYPE_SEPARATOR:
					convertView = mInflater.inflate(R.layout.cart_separator_item,null);
					break;
				default:
					break;
				}
			}
			switch (viewType) {
			case VIEW_TYPE_STORE_NAME:
				CertVo cert = groups.get(indexPath.section).get(0);
				TextView supplierNameTV = ViewHolder.findViewById(
						convertView, R.id.supplierNameTV);
				supplierNameTV.setText(cert.StoreName);
				final CheckBox groupSelectedCheckBox = ViewHolder
						.findViewById(convertView, R.id.groupSelectedCheckBox);
				// Outside edit mode the header is checked only when its section is the selected
				// one and singleSelectedList holds as many items as that section; in edit mode it
				// follows the items' own flags.
				groupSelectedCheckBox
						.setChecked(!isEditing ? (indexPath.section == selectedGroupIndex && singleSelectedList.size() == groups.get(indexPath.section).size())
								: getSectionAllChecked(indexPath.section));
				groupSelectedCheckBox.setTag(indexPath);
				groupSelectedCheckBox
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View buttonView) {
								IndexPath index = (IndexPath) buttonView
										.getTag();
								// Outside edit mode, checking a header selects all of its items
								// and makes them the whole of singleSelectedList. If another group
								// was selected before, its items are cleared; for example, picking
								// section 1 after section 0 unselects section 0. Unchecking the
								// current header takes the same path with selectedGroupIndex -1,
								// which clears its items and the list.
								if (!isEditing) {
									if (groupSelectedCheckBox.isChecked())
										selectedGroupIndex = index.section;
									else
										selectedGroupIndex = -1;
									if (selectedGroupIndex != -1) {
										List<CertVo> products = groups
												.get(index.section);
										for (int i = 0; i < products.size(); i++) {
											CertVo product = products
													.get(i);
											product.Selected = true;
											if (i == 0) {
												singleSelectedList.clear();
												singleSelectedList
														.addAll(products);
											}
										}
									}

									if (preSelectedGroupIndex != -1
											&& selectedGroupIndex != preSelectedGroupIndex) {
										List<CertVo> preProducts = groups
												.get(preSelectedGroupIndex);
										for (int i = 0; i < preProducts.size(); i++) {
											CertVo product = preProducts
													.get(i);
											product.Selected = false;
										}
										if (selectedGroupIndex == -1)
											singleSelectedList.clear();
									}
									preSelectedGroupIndex = selectedGroupIndex;
								} else {
									selectedAll(index.section,
											groupSelectedCheckBox.isChecked());
								}
								// Regroups and recomputes totals after every header click.
								notifyDataSetChanged();
								calcTotal(true);
							}
						});
				break;
			case VIEW_TYPE_PRODUCT:
				cert = groups.get(indexPath.section).get(indexPath.row - 1);
				TextView titleTextView = ViewHolder.findViewById(
						convertView, R.id.titleTextView);
				final ImageView posterImageView = ViewHolder
						.findViewById(convertView, R.id.posterImageView);
				// The poster's tag carries the CertVo, so a click opens that item's detail page.
				posterImageView.setTag(cert);
				TextView standardTextView = ViewHolder.findViewById(
						convertView, R.id.standardTextView);
				TextView tvInvalide = ViewHolder.findViewById(
						convertView, R.id.tv_invalide);
				TextView tvStockLow = ViewHolder.findViewById(
						convertView, R.id.tv_stock_low);
				LinearLayout layoutChangeStock = ViewHolder
						.findViewById(convertView, R.id.layout_change_count);
				final TextView quantityTextView = ViewHolder
						.findViewById(convertView, R.id.quantityTextView);
				TextView priceTextView = ViewHolder.findViewById(
						convertView, R.id.priceTextView);
				ImageView ascendImageView = ViewHolder
						.findViewById(convertView, R.id.ascendButtonView);
				ImageView decreaseImageView = ViewHolder
						.findViewById(convertView, R.id.decreaseButtonView);
				MyGridView giftGridView = ViewHolder.findViewById(
						convertView, R.id.giftsGridView);
				GiftGridAdapter giftAdapter = new GiftGridAdapter(getActivity());
				giftGridView.setAdapter(giftAdapter);
				giftAdapter.setGifts(cert.SendGifts);
				ascendImageView.setTag(indexPath);
				decreaseImageView.setTag(indexPath);
				titleTextView.setText(cert.Name);

				imgageLoader.displayImage(cert.Image, posterImageView, option);
				posterImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getDetail((CertVo)v.getTag());
					}
				});

				// Ordinary lines show quantity controls only when valid and in stock, and show the
				// low-stock note whenever stock is short; gift lines always show the controls.
				if (cert.Type != 1) {
					layoutChangeStock
							.setVisibility((cert.HasEnoughStock && cert.IsValid) ? View.VISIBLE
									: View.GONE);
					tvStockLow
							.setVisibility(cert.HasEnoughStock ? View.GONE
									: View.VISIBLE);
				} else {
					layoutChangeStock.setVisibility(View.VISIBLE);
					tvStockLow.setVisibility(View.GONE);
				}
				quantityTextView.setText("" + cert.Quantity);
				ViewHolder.findViewById(convertView,
						R.id.supportSelfCarryTextView).setVisibility(
						cert.HasStore ? View.VISIBLE : View.GONE);

				final CheckBox selectedCheckBox = ViewHolder
						.findViewById(convertView, R.id.selectedCheckBox);
				selectedCheckBox.setChecked(cert.Selected);
				selectedCheckBox.setTag(indexPath);
				selectedCheckBox
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								IndexPath index = (IndexPath) v.getTag();
								// Outside edit mode, a line from a store other than the selected
								// group is refused and its box unchecked; with no group selected,
								// any line may start a new selection.
								if (selectedGroupIndex != index.section
										&& selectedGroupIndex != -1
										&& !isEditing) {
									showToast("不同门店的商品不能同时选择");
									selectedCheckBox.setChecked(false);
								} else {
									CertVo product = groups.get(
											index.section).get(index.row - 1);
									product.Selected = selectedCheckBox
											.isChecked();
									// Outside edit mode, singleSelectedList tracks the checked
									// items and the selected group follows it, becoming -1 once
									// the last item is unchecked.
									if (!isEditing) {
										calcTotal(true);
										if (selectedCheckBox.isChecked())
											singleSelectedList.add(product);
										else
											singleSelectedList.remove(product);
										if (singleSelectedList.size() > 0)
											selectedGroupIndex = index.section;
										else
											selectedGroupIndex = -1;
										preSelectedGroupIndex = selectedGroupIndex;
									}
									notifyDataSetChanged();
								}
							}
						});
				// Gift lines show points instead of a price, and their checkbox appears only in
				// edit mode.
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
					// Outside edit mode, only valid, in-stock ordinary lines show a checkbox;
					// invalid lines show the invalid note instead.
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
			}
			return convertView;
		}
		/**
		 * section indexes groups; row 0 is the header and row n is groups.get(section).get(n - 1).
		 */
		public class IndexPath {
			public int section;
			public int row;
		}
	}
}
