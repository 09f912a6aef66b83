/*
 * A fragment that shows a scrolling list of stores near a location, headed by an optional banner
 * carousel row and an optional tag navigation row. onCreate registers for EventBus and builds the
 * HTTP helper. The helper's listener parses each response by request code into the banners, tags
 * or datas lists, then redraws the one list adapter. onCreateView wires the views and calls
 * getData, which does nothing until the location field is set. The fields pageIndex, isLoading,
 * currentStoresCount and storesTotal are shared by the scroll listener, getStoreList and the
 * callbacks to drive paging.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.adapter.ActivityGridAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.NavigateGridAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.ProductGridAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.ViewPagerAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.ViewPagerOnPageChangeListener;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.AppHomeTopic;
import com.evtavio.ysc.dongdongdaojia.entities.SignInVo;
import com.evtavio.ysc.dongdongdaojia.entities.StoreModel;
import com.evtavio.ysc.dongdongdaojia.entities.StoreTagModel;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.ActivitiesStretchStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.events.ManualLocationUpdateEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.ManualLocationActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.OnWebClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseFragMent;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.utils.ViewUtil;
import com.evtavio.ysc.dongdongdaojia.viewholder.StoreViewHolder;
import com.evtavio.ysc.dongdongdaojia.viewholder.StoresHomeAdViewHolder;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyViewPager;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The three lists are created once in onCreate and are the very objects the adapter reads.
 * Responses clear and refill them in place rather than replacing them.
 */
@SuppressLint("NewApi")
public class TabStoresHomeFragment extends BaseFragMent {
	/**
	 * Request codes route each response in OnSuccess, OnTimeOut and OnError; the store-list codes
	 * are the only ones whose timeouts and errors move pageIndex.
	 */
	public static final int REQUEST_HOME_BANNER = 100;
	public static final int REQUEST_STORES_LIST = 101;
	public static final int REQUEST_SIGN_IN = 102;
	public static final int REQUEST_STORES_LIST_MORE = 105;
	public static final int REQUEST_STORES_TAGS = 104;
	
	
	private MyListView lvData;
	private List<AppHomeTopic.UrlModel> banners;
	private List<StoreModel> datas;
	private List<StoreTagModel> tags;
	private EventBus eventBus = EventBus.getDefault();
	private HttpUtil http;
	/**
	 * Guards pull-to-refresh and load-more against overlapping requests; every listener callback
	 * clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Size of datas after the last successful store page; the scroll listener compares it with
	 * storesTotal to decide whether another page exists.
	 */
	private int currentStoresCount;
	private View lyLoading;
	private WhorlView whorlView;
	private TextView addressTV;
	/**
	 * Copied in getView from the Total of each store row drawn, so it is 0 until a store row has
	 * been bound.
	 */
	private int storesTotal;
	/**
	 * Must be non-null for getData to do anything; getStoreList reads its latitude and longitude
	 * for the request.
	 */
	public BDLocation location ;
	/** 不刷新首页数据,如果该属性设置为true,则地址选择后不刷新首页,一般用来展示其它tab页 */
	public boolean notHomePage;
	private View navigationBar;
	private TextView redpacketTextView;
	/**
	 * Footer row added under the list; it carries the loading text during load-more and is hidden
	 * once every store is loaded.
	 */
	private View view_listview_footer;

	/**
	 * Relies on lyLoading and whorlView found in onCreateView, so it is valid only after the view
	 * exists.
	 */
	@Override
	protected synchronized void showProgressDlg() {
		lyLoading.setVisibility(View.VISIBLE);
		whorlView.start();
	}

	/**
	 * Each response callback calls this, so the first reply hides the overlay even while other
	 * requests sent by getData are still pending.
	 */
	@Override
	protected synchronized void closeProgressDlg() {
		whorlView.stop();
		lyLoading.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration comes first so the onEvent handlers are live for the whole fragment
		// lifetime; onDestroy undoes it.
		eventBus.register(this);
		datas = new ArrayList<StoreModel>();
		tags = new ArrayList<StoreTagModel>();
		banners = new ArrayList<AppHomeTopic.UrlModel>();
		// Every callback ends by clearing isLoading, finishing the list's refresh state and hiding
		// the overlay. These touch lvData, which is set in onCreateView, so responses are expected
		// only after the view exists.
		http = new HttpUtil(getActivity().getApplicationContext(),
				new HttpUtil.HttpEventListener() {

					@Override
					public void OnTimeOut(int RequestCode) {
						isLoading=false;
						lvData.onRefreshComplete();
						closeProgressDlg();
						// A timed-out store page steps the page back, but never below 0, so the next
						// load asks for the same page again; a banner or tag timeout leaves it.
						if (pageIndex>=1 && (RequestCode==REQUEST_STORES_LIST || RequestCode==REQUEST_STORES_LIST_MORE)) {
							pageIndex--;
						}
					}

					@Override
					public void OnSuccess(int RequestCode, String content) {
						// Each case parses content with DataParser. A HiDataException shows its
						// own message, and any other exception shows the generic parse-error
						// string. Every failure path in every case steps pageIndex back when it is
						// at least 1, banners and tags included.
						switch (RequestCode) {
						case REQUEST_HOME_BANNER:
							try {
								// A banner response replaces the old banners and never adds to
								// them; one that fails to parse leaves them.
								List<AppHomeTopic.UrlModel> newBanners = DataParser.getHomeBanners(content);
								banners.clear();
								banners.addAll(newBanners);
								listAdapter.notifyDataSetChanged();
							} catch (HiDataException e) {
								Toast.makeText(getActivity(), e.Message,
										Toast.LENGTH_LONG).show();
								if (pageIndex>=1) {
									pageIndex--;
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(),
										R.string.data_parser_error,
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
								if (pageIndex>=1) {
									pageIndex--;
								}
							}
							break;
						// A refresh replaces all stores and sets pageIndex to 1. The next
						// load-more then raises it to 2 in getStoreList and asks for page 2.
						case REQUEST_STORES_LIST:
							try {
								List<StoreModel> stores = DataParser.getStoreList(content);
								datas.clear();
								datas.addAll(stores);
								listAdapter.notifyDataSetChanged();
								// With a page size of 10, a full first page makes this 10.
								currentStoresCount=datas.size();
								pageIndex=1;
							} catch (HiDataException e) {
								Toast.makeText(getActivity(), e.Message,
										Toast.LENGTH_LONG).show();
								if (pageIndex>=1) {
									pageIndex--;
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(),
										R.string.data_parser_error,
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
								if (pageIndex>=1) {
									pageIndex--;
								}
							}
							break;
						case REQUEST_STORES_TAGS:
							try {
								List<StoreTagModel> newTags = DataParser
										.getStoreListTags(content);
								tags.clear();
								tags.addAll(newTags);
								listAdapter.notifyDataSetChanged();
							} catch (HiDataException e) {
								Toast.makeText(getActivity(), e.Message,
										Toast.LENGTH_LONG).show();
								if (pageIndex>=1) {
									pageIndex--;
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(),
										R.string.data_parser_error,
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
								if (pageIndex>=1) {
									pageIndex--;
								}
							}
							break;
						// A later page is appended, so the count grows, for example from 10 to 20.
						// An empty page leaves the count unchanged, and the end-of-list check then
						// depends on storesTotal alone.
						case REQUEST_STORES_LIST_MORE:
							try {
								datas.addAll(DataParser.getStoreList(content));
								listAdapter.notifyDataSetChanged();
								currentStoresCount=datas.size();
							} catch (HiDataException e) {
								Toast.makeText(getActivity(), e.Message,
										Toast.LENGTH_LONG).show();
								if (pageIndex>=1) {
									pageIndex--;
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(),
										R.string.data_parser_error,
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
								if (pageIndex>=1) {
									pageIndex--;
								}
							}
							break;
						// Shows the result toast built by showRet and logs the raw response under
						// the tag "home".
						case REQUEST_SIGN_IN:
							try {
								SignInVo ret = DataParser.getHomeSignIn(content);
								showRet(ret);

								Log.v("home", content);
							} catch (HiDataException e) {
								Toast.makeText(getActivity(), e.Message,
										Toast.LENGTH_LONG).show();
								if (pageIndex>=1) {
									pageIndex--;
								}
							} catch (Exception e) {
								Toast.makeText(getActivity(),
										R.string.data_parser_error,
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
								if (pageIndex>=1) {
									pageIndex--;
								}
							}
							break;
						default:
							break;
						}
						// Runs after the switch for every request code, including unknown codes
						// and parse failures.
						isLoading=false;
						lvData.onRefreshComplete();
						closeProgressDlg();
					}

					@Override
					public void OnError(int RequestCode, int ErrorCode,
							String ErrorMsg) {
						// Shows the message passed in by the HTTP helper, using mContext from the
						// base class.
						Toast.makeText(mContext, ErrorMsg, Toast.LENGTH_LONG)
								.show();
						isLoading=false;
						lvData.onRefreshComplete();
						closeProgressDlg();
						// As with timeouts, only the store-list requests step the page index back.
						if (pageIndex>=1 && (RequestCode==REQUEST_STORES_LIST || RequestCode==REQUEST_STORES_LIST_MORE)) {
							pageIndex--;
						}
					}
				});
		// The base onCreate runs only after the lists and the HTTP helper exist.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_stores_home, container, false);
		ImageView imgMQ = (ImageView)v.findViewById(R.id.img_mq_service);
		// The customer-service icon is hidden unless the preference enables it, but it still gets
		// its click listener.
		if(!Preferences.isSupportMQServcie()){
			imgMQ.setVisibility(View.GONE);
		}
		imgMQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a valid access token this opens the chat screen. Otherwise it starts login
				// with request code 200, which onActivityResult passes to its default branch.
				if(AppUtils.IsValidAccessToken()){
					openCustomerService();
				}else{
					Intent intent =new Intent(getActivity(),UserLoginActivity.class);
					startActivityForResult(intent, 200);
					showToast(R.string.toast_login_prompts);
				 }
			}
		});
		
		navigationBar = v.findViewById(R.id.navigationBar);
		lyLoading = v.findViewById(R.id.lyLoading);
		// whorlView is looked up only inside lyLoading; showProgressDlg uses both.
		if (lyLoading != null) {
			whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
		}
		// The adapter must exist before any response arrives, because every OnSuccess branch
		// notifies it.
		listAdapter = new ListViewAdapter();
		view_listview_footer = LayoutInflater.from(getActivity())
				.inflate(R.layout.list_footer, null);
		lvData = (MyListView) v.findViewById(R.id.lvData);
		lvData.setAdapter(listAdapter);
		lvData.addFooterView(view_listview_footer);
		// Pull-to-refresh reloads only when nothing is in flight. isLoading is set after the call
		// and is cleared only by a listener callback.
		lvData.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					getData();
					isLoading = true;
				}
			}
		});
		
		// Only a non-home page gets an empty view, with its own heading and message.
		if (notHomePage) {
			View layoutEmpty = v.findViewById(R.id.layout_empty);
			((TextView)layoutEmpty.findViewById(R.id.tagNameTV)).setText("周边推荐");
			((TextView)layoutEmpty.findViewById(R.id.alertTitle)).setText("很抱歉，周边没有可提供服务的门店");
			lvData.setEmptyView(layoutEmpty);
		}
		
		lvData.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load-more triggers on fling or idle once the last visible position is the list's
				// final index. The count includes header rows and the footer.
				if (scrollState== AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (lvData.getLastVisiblePosition() == (lvData.getCount()-1))
					{
						// When the loaded count has reached the total, the footer is cleared and
						// hidden; no request is sent.
						if (currentStoresCount>=storesTotal) {
							showToast(R.string.data_load_complate);
							((TextView)view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("");
							view_listview_footer.setVisibility(View.GONE);
						}else
						{
							// A new page is asked for only when no request is in flight, but
							// isLoading is set true in both cases.
							if (!isLoading) {
	                               showToast(R.string.data_load_next);

	                               getStoreList(false);
	                               ((TextView)view_listview_footer.findViewById(R.id.textview_fotter_text)).setText(getString(R.string.data_load_isloading));
	                               view_listview_footer.setVisibility(View.VISIBLE);
	                       }
	                       isLoading = true;
						}
						
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The list is told the first visible index on every scroll.
				lvData.setFirstItemIndex(firstVisibleItem);
				// On a non-home page the bar is always solid and the list is kept below it. On the
				// home page the gradient shows while row 0 or 1 is on top, and row 2 or later
				// switches to the solid background.
				if (notHomePage) {
					navigationBar.setBackground(getResources().getDrawable(R.drawable.top_bar_bg));
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lvData.getLayoutParams();
					lp.removeRule(RelativeLayout.BELOW);
					lp.addRule(RelativeLayout.BELOW,R.id.navigationBar);
					lvData.setLayoutParams(lp);
				}else{
					if (firstVisibleItem<=1) {
						navigationBar.setBackground(null);
						navigationBar.setBackground(getResources().getDrawable(R.drawable.top_bar_gradually_bg));
					}else if (firstVisibleItem>1) {
						navigationBar.setBackground(getResources().getDrawable(R.drawable.top_bar_bg));
					}
				}
			}

		});
		v.findViewById(R.id.searchButtonView).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goSearch();
					}
				});
		// The location screen receives notHomePage, so it knows whether this fragment wants the
		// home page refreshed.
		addressTV = (TextView) v.findViewById(R.id.addressTV);
		addressTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ManualLocationActivity.class);
				intent.putExtra("INTENT_PARAM_NOT_REFRESH_HOME_PAGE", notHomePage);
				getActivity().startActivity(intent);
			}

		});

		// The promotion bar opens login with REQUEST_LOGIN; onActivityResult handles that code.
		redpacketTextView = (TextView) v.findViewById(R.id.redpacketTextView);
		((View)redpacketTextView.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),UserLoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		});
		// Closing only hides the bar in this view; showing it again depends on the check below on
		// the next view creation.
		v.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRedpacketTV(false);
			}
		});
		// The bar shows only when the promotion is open, no valid access token exists and this is
		// the home page.
		boolean promoteCouponsOpen = Preferences.getIsOpenAppPromoteCoupons();
		showRedpacketTV(promoteCouponsOpen && !AppUtils.IsValidAccessToken() && !notHomePage);
		// Sends the first requests if a location is already set. Otherwise the list stays empty
		// until setUpdateData or a ManualLocationUpdateEvent supplies one.
		getData();
		return v;
	}

	/**
	 * With no stored member info, the client info map stays empty and the customized id is null.
	 */
	private void openCustomerService() {
		UserInfoVo data= Preferences.getMemberinfo();
		HashMap<String, String> clientInfo = new HashMap<>();
		if(data!=null){
			clientInfo.put("name",data.realName);
		}
		Intent mqIntent = new MQIntentBuilder(getActivity())
				.setClientInfo(clientInfo)
				.setCustomizedId(data != null ? data.realName : null)
				.build();
		startActivity(mqIntent);
	}

	/**
	 * Shown: the text is prefix, amount and suffix, with the amount formatted to two decimals, for
	 * example 5 becomes "5.00" in the default locale. Only the amount is coloured orange; indexOf
	 * finds it because the fixed prefix holds no digits.
	 */
	private void showRedpacketTV(boolean show){
		if (show) {
			String start = "首次登录APP即可享";
			String end = "元红包";
			double appPromoteCouponsAmount = Preferences.getAppPromoteCouponsAmount();
			String money = String.format("%.2f", appPromoteCouponsAmount);
			String string = String.format("%s%s%s", start,money,end);
			SpannableStringBuilder spannableString = new SpannableStringBuilder(string);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), string.indexOf(money), string.indexOf(money) + money.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			((View)redpacketTextView.getParent()).setVisibility(View.VISIBLE);
			redpacketTextView.setText(spannableString, TextView.BufferType.SPANNABLE);

			// The bar is 44 dp with no top padding while the promotion shows, and 64 dp with 20 dp
			// top padding while it is hidden.
			navigationBar.setPadding(0,0,0,0);
			ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
			layoutParams.height = ViewUtil.dpToPx(getActivity(),44);
			navigationBar.setLayoutParams(layoutParams);
		}else{
			((View)redpacketTextView.getParent()).setVisibility(View.GONE);
			navigationBar.setPadding(0,ViewUtil.dpToPx(getActivity(),20),0,0);
			ViewGroup.LayoutParams layoutParams = navigationBar.getLayoutParams();
			layoutParams.height = ViewUtil.dpToPx(getActivity(),64);
			navigationBar.setLayoutParams(layoutParams);
		}
	}
	/**
	 * The address label uses the location description, or the saved address when that is empty. On
	 * the home page three requests go out (banners, tags, store page 1); otherwise only the store
	 * page is requested.
	 */
	private void getData() {
		if (location!=null) {
			String address = location.getLocationDescribe();
			if (StringUtil.isEmpty(address)) {
				address = Preferences.getLocationAddress();
			}
			addressTV.setText(address);
			addressTV.setClickable(true);
			if (!notHomePage) {
				getStoreListBaners();
				getStoreListTags();
			}
				getStoreList(true);
		}
	}

	/**
	 * Assigned in onCreateView and notified by every successful parse.
	 */
	private ListViewAdapter listAdapter;

	/**
	 * Serves one list with three row kinds: the banner carousel, the tag grid and one row per
	 * store.
	 */
	class ListViewAdapter extends BaseAdapter {
		 											

		private LayoutInflater inflater = getActivity().getLayoutInflater();

		@Override
		public int getCount() {
			// Each non-empty header list adds one row. For example, 3 banners, 5 tags and 10
			// stores give 1 + 1 + 10 = 12 rows; with no banners it is 11.
			return (banners.size() == 0 ? 0 : 1)+(tags.size() == 0 ? 0 : 1)
					+ datas.size();
		}
		private static final int TYPE_ADV = 0;
		private static final  int TYPE_BOTTOM = 1;
		private static final  int TYPE_TAGS = 2;
		// The banner row comes first and the tag row next, each only when it has data; all other rows are stores
		@Override
		public int getItemViewType(int position) {

			// With both headers present, position 0 is the banner row, 1 is the tag row and 2
			// onward are stores. With tags only, position 0 is the tag row.
			int type = TYPE_BOTTOM;
			if (banners.size() != 0) {
				if (position == 0) {
					type = TYPE_ADV;
				} else if (tags.size() != 0) {
					if (position == 1) {
						type = TYPE_TAGS;
					}
				}
			}else if (tags.size() != 0) {
				if (position == 0) {
					type = TYPE_TAGS;
				}
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the three type constants, so the list recycles a row only into a row of the
			// same kind.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			// Header rows return their whole list. Store rows subtract the header count: with 12
			// rows and 10 stores the offset is 2, so position 2 is datas[0].
			int type = this.getItemViewType(position);
			return type == TYPE_ADV ? banners : (type == TYPE_TAGS ? tags
					: datas.get(position - (getCount() - datas.size())));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and given a holder in its tag; a recycled row reuses that tag.
			// Binding then happens in the final switch.
			StoreViewHolder storeHolder = null;
			NavigateHolder navigateHolder = null;
			StoresHomeAdViewHolder advertisementHolder = null;
			int type = this.getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case TYPE_ADV:
					advertisementHolder = new StoresHomeAdViewHolder();
					convertView = inflater.inflate(R.layout.ly_stores_home_ad,
							null);
					advertisementHolder.vpAds = (MyViewPager) convertView
							.findViewById(R.id.ads_vpView);
					advertisementHolder.dots_llView = (LinearLayout) convertView
							.findViewById(R.id.dots_llView);

					// Wires the pager adapter, its dot indicator and the holder's handler, then
					// queues message 1 on that handler after 2000 ms.
					convertView.setTag(advertisementHolder);
					ViewPagerAdapter vpAdapter = new ViewPagerAdapter(
							getActivity());
					vpAdapter.advertisementHolder = advertisementHolder;
					vpAdapter
							.setImageClickedListener(new OnWebClickListener(
									getActivity()));
					advertisementHolder.vpAds
							.setOnPageChangeListener(new ViewPagerOnPageChangeListener(
									advertisementHolder.dots_llView, vpAdapter));
					advertisementHolder.vpAds.setAdapter(vpAdapter);
					advertisementHolder.handle.vpAdapter = vpAdapter;
					advertisementHolder.handle.vpAds = advertisementHolder.vpAds;
					advertisementHolder.handle.sendEmptyMessageDelayed(1, 2000);
					break;
				case TYPE_BOTTOM:
					storeHolder = new StoreViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.ly_store_item, null);
					storeHolder.activitiesGridView = (MyGridView) convertView
							.findViewById(R.id.activitiesGridView);
					storeHolder.activitiesGridView
							.setAdapter(new ActivityGridAdapter(getActivity()));
					storeHolder.addressTV = (TextView) convertView
							.findViewById(R.id.addressTV);
					storeHolder.distanceTV = (TextView) convertView
							.findViewById(R.id.distanceTV);
					storeHolder.minOrderPriceTV = (TextView) convertView
							.findViewById(R.id.minOrderPriceTV);
					storeHolder.pickeupInStoreTV = (TextView) convertView
							.findViewById(R.id.pickeupInStoreTV);
					storeHolder.storeDeliveTV = (TextView) convertView
							.findViewById(R.id.storeDeliveTV);
					storeHolder.storeNameTV = (TextView) convertView
							.findViewById(R.id.storeNameTV);
					storeHolder.productCountTV = (TextView) convertView
							.findViewById(R.id.productCountTV);
					storeHolder.productGridView = (MyGridView) convertView
							.findViewById(R.id.productGridView);
					storeHolder.productGridView
							.setAdapter(new ProductGridAdapter(getActivity()));
					storeHolder.supportExpressTV = (TextView) convertView
							.findViewById(R.id.supportExpressTV);
					storeHolder.tagNameTV = (TextView) convertView
							.findViewById(R.id.tagNameTV);
					storeHolder.storeInfoLy = convertView
							.findViewById(R.id.storeInfoLy);
					// The click reads the store id from the tag set on storeInfoLy while binding.
					storeHolder.storeInfoLy
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(),
											SingleStoreActivity.class);
									intent.putExtra(
											"INTENT_PARAM_STORE_ID",
											(String) v.getTag());
									getActivity().startActivity(intent);
								}
							});
					convertView.setTag(storeHolder);
					break;
				case TYPE_TAGS:
					navigateHolder = new NavigateHolder();
					convertView = inflater.inflate(R.layout.ly_home_navigates, null);
					navigateHolder.navigateGridView = (MyGridView) convertView
							.findViewById(R.id.navigateGridView);
					convertView.setTag(navigateHolder);
					NavigateGridAdapter navigateAdapter = new NavigateGridAdapter(
							getActivity());
					// A tag click reads the UrlModel from the clicked view's tag, passing its link
					// as the tag id and its title as the tag name.
					navigateAdapter.setImageClickedListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppHomeTopic.UrlModel urlModel = (AppHomeTopic.UrlModel)v.getTag();
							Intent intent = new Intent(getActivity(),TagStoresSearchActivity.class);
							intent.putExtra(TagStoresSearchActivity.INTENT_PARAM_TAG_ID, urlModel.link);
							intent.putExtra(TagStoresSearchActivity.INTENT_PARAM_TAG_NAME, urlModel.title);
							getActivity().startActivity(intent);
						}
					});
					navigateHolder.navigateGridView
							.setAdapter(navigateAdapter);
					break;
				}
			} else {
				switch (type) {
				case TYPE_ADV:
					advertisementHolder = (StoresHomeAdViewHolder) convertView
							.getTag();
					break;
				case TYPE_BOTTOM:
					storeHolder = (StoreViewHolder) convertView.getTag();
					break;
				case TYPE_TAGS:
					navigateHolder = (NavigateHolder) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE_ADV:
				ViewPagerAdapter vpAdapter = (ViewPagerAdapter) advertisementHolder.vpAds
						.getAdapter();
				// Banners are rebound every time this row is drawn, and the pager returns to its
				// first page whenever there is any.
				vpAdapter.ads = banners;
				vpAdapter.notifyDataSetChanged();
				if (vpAdapter.ads.size() > 0) {
					advertisementHolder.vpAds.setCurrentItem(0);
				}
				break;
			case TYPE_BOTTOM:
				// Turns the list position into an index into datas, using the same header offset
				// as getItem.
				position -= (getCount() - datas.size());
				StoreModel store = datas.get(position);
				// storesTotal is taken from each bound store, so it reflects the last store drawn.
				storesTotal=store.Total;
				storeHolder.storeNameTV.setText(store.StoreName);
				storeHolder.addressTV.setText(store.AddressSimply);
				storeHolder.distanceTV.setText("  |  " + store.Distance);
				storeHolder.minOrderPriceTV.setText(store.MinOrderPrice);
				((View)storeHolder.minOrderPriceTV.getParent()).setVisibility((Double.parseDouble(store.MinOrderPrice)<=0?View.GONE:View.VISIBLE));
				storeHolder.pickeupInStoreTV
						.setVisibility((store.IsPickeupInStore ? View.VISIBLE
								: View.GONE));
				storeHolder.storeDeliveTV
						.setVisibility((store.IsStoreDelive ? View.VISIBLE
								: View.GONE));
				storeHolder.supportExpressTV
						.setVisibility((store.IsSupportExpress ? View.VISIBLE
								: View.GONE));
				storeHolder.productCountTV.setText(store.OnSaleNum);
				((View)storeHolder.tagNameTV.getParent()).setVisibility((position==0?View.VISIBLE:View.GONE));
				storeHolder.storeInfoLy.setTag(store.StoreId);
				
				
				// The grid adapters are made once per row view and reused; each is refilled and
				// set on its grid again.
				ProductGridAdapter productGridAdapter = (ProductGridAdapter)storeHolder.productGridView.getAdapter();
				productGridAdapter.setProducts(store.ProductList);
				storeHolder.productGridView.setAdapter(productGridAdapter);
				
				
				ActivityGridAdapter activityGridAdapter = (ActivityGridAdapter)storeHolder.activitiesGridView.getAdapter();
				// position is now the datas index, the same index space onEvent uses with
				// datas.get.
				activityGridAdapter.setIndex(position);
				activityGridAdapter.setStretch(store.isStretchActivities);
				activityGridAdapter.setActivities(store.Activities);
				storeHolder.activitiesGridView.setAdapter(activityGridAdapter);
				break;
			case TYPE_TAGS:
				NavigateGridAdapter navigateAdapter = (NavigateGridAdapter)navigateHolder.navigateGridView.getAdapter();
				// The grid is given the shared tags list itself.
				navigateAdapter.tags=tags;
				navigateAdapter.notifyDataSetChanged();
				break;
			}
			return convertView;
		}
	}

	/**
	 * Holder kept in the tag row's view tag so a recycled row finds its grid.
	 */
	class NavigateHolder {
		MyGridView navigateGridView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts a page-view analytics request on every resume.
		AnalyticalRequest.postStoresHomePageAnalyticalRequest(getContext());
	}

	/**
	 * Sends a GET with no parameters, then shows the overlay; the response is routed by
	 * REQUEST_HOME_BANNER.
	 */
	private void getStoreListBaners() {
		StringBuilder builder = new StringBuilder();
		app.getAppConfig();
		String url = builder
				.append("http://www.storefront.example/")
				.append("/AppShop/AppShopHandler.ashx?action=GetStoreListBaners")
				.toString();
		http.get(url, REQUEST_HOME_BANNER, -1);
		showProgressDlg();
	}
	/**
	 * Starts at 1, so a load-more before any refresh would request page 2.
	 */
	private int pageIndex=1;
	private void getStoreListTags() {
		StringBuilder builder = new StringBuilder();
		app.getAppConfig();
		String url = builder
				.append("http://www.storefront.example/")
				.append("/AppShop/AppShopHandler.ashx?action=GetStoreListTags")
				.toString();
		http.get(url, REQUEST_STORES_TAGS, -1);
		showProgressDlg();
	}

	/**
	 * Trace: after a refresh, pageIndex goes from 1 to 2, page 1 is sent, and success resets it to
	 * 1. Load-more then goes 1→2 and sends 2, then 2→3 and sends 3. If page 3 fails, the index
	 * returns to 2 and the next attempt sends 3 again. Pages hold 10 stores; location must be
	 * non-null here.
	 */
	private void getStoreList(boolean refresh) {
		StringBuilder builder = new StringBuilder();
		app.getAppConfig();
		String url = builder
				.append("http://www.storefront.example/")
				.append("/AppShop/AppShopHandler.ashx?action=GetStoreList")
				.toString();
		// The page is moved forward before the request goes out; a refresh asks for page 1, and
		// the index becomes 1 when that page arrives. Every failure path steps it back by one, so
		// the same page is asked for again next time and a failed refresh keeps the pages shown.
		pageIndex++;
		
		Map<String,String> params=new HashMap<String,String>();
		params.put("PageIndex", ""+(refresh ? 1 : pageIndex));
		params.put("PageSize", "10");
		params.put("Lan", ""+location.getLatitude());
		params.put("Lng", ""+location.getLongitude());
		
		if (refresh) {
			http.get(url, params, REQUEST_STORES_LIST, -1);		
		}else {
			http.get(url, params, REQUEST_STORES_LIST_MORE, -1);
		}
		showProgressDlg();
	}

	/**
	 * Status 0, 1 and 2 map to fixed messages, and any other status keeps the default text. A
	 * success adds the points only when above 0. The toast sits at the top-start, 60 dp down.
	 */
	private void showRet(SignInVo ret) {
		String msg = "未知错误";
		switch (ret.Status) {
		case 0:
			msg = "签到失败！";
			break;
		case 1:
			msg = ret.Points > 0 ? ("签到成功！ +" + ret.Points + "分") : "签到成功！";
			break;
		case 2:
			msg = "你已签到！";
			break;
		}
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.START | Gravity.TOP, 0,
				ViewUtil.dpToPx(mContext, 60));
		toast.show();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so events stop once the fragment is destroyed.
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Kept apart from the 200 used by the customer-service login, so only this code triggers
	 * goHome.
	 */
	private static final int REQUEST_LOGIN = 1000;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for REQUEST_LOGIN, including a cancelled login, calls goHome(3).
		switch (requestCode) {
			case REQUEST_LOGIN:
				((HiApplication)getActivity().getApplication()).goHome(3);
				break;
			default:
				break;
		}
	}

	/**
	 * Logging in hides the promotion bar; a logout event leaves it as it is.
	 */
	public void onEvent(LoginStatusChangedEvent event) {
		if (event.IsLogined()) {
			showRedpacketTV(false);
		}
	}
	
	/**
	 * The flag asks the search history screen to lead on to store search.
	 */
	private void goSearch() {
		Intent intent = new Intent(getActivity(),SearchHistoryActivity.class);
		intent.putExtra(SearchHistoryActivity.INTENT_PARAM_GOTO_STORES_SEARCH, true);
		startActivity(intent);
	}

	/** 手动定位地址后是否更新数据 */
	private boolean updateData;
	/**
	 * Stores the flag and reloads only when it is true and a location is already set.
	 */
	public void setUpdateData(boolean updateData) {
		this.updateData = updateData;
		if (location!=null) {
			if (updateData) {
				getData();
			}
		}
	}
	
	/**
	 * An index of -1 means no store. Otherwise it must be a valid datas index; that store's flag
	 * is changed and the list redrawn.
	 */
	public void onEvent(ActivitiesStretchStatusChangedEvent event){
		if (event.index != -1) {
			StoreModel storeModel = datas.get(event.index);
			storeModel.isStretchActivities = event.isStretch;
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only events with notRefreshHomePage set replace the location and reload; all other events
	 * are ignored here.
	 */
	public void onEvent(ManualLocationUpdateEvent event){
		if (event.notRefreshHomePage) {
			this.location = event.getLocation();
			getData();
		}
	}
}
