/*
 * Shows a paged list of stores near the current location that match a search keyword and an
 * optional category, each with a grid of its products. initData reads the keyword and category
 * from the intent and attaches the adapter and scroll listener. It then creates the HttpUtil whose
 * callbacks fill datas, and calls getData(true) for page 1. Scrolling to the list end calls
 * getData(false) for the next page. iCurrentPage, iCurrentStores, iTotalStores and isLoading are
 * shared by the scroll listener, getData and the callbacks; a failed next-page request steps the
 * page back so a later scroll asks for it again. The search button returns to
 * SearchHistoryActivity with the stores flag set, and tapping a store or product opens its detail
 * screen.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.adapter.ProductGridAdapter;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.ProductVo;
import com.evtavio.ysc.dongdongdaojia.entities.StoreModel;
import com.evtavio.ysc.dongdongdaojia.events.ActivitiesStretchStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.SingleStoreActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.StoreProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenu;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.evtavio.ysc.dongdongdaojia.viewholder.StoreViewHolder;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;
import com.evtavio.ysc.dongdongdaojia.widgets.WhorlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoresSearchProductActivity extends BaseActivityWithMenu {
	public static final String INTENT_PARAM_KEYWORD = "search_keyword";
	public static final String INTENT_PARAM_CATEGORY_ID = "category_id";
	/**
	 * Request codes tell the callbacks whether to replace datas (first page) or append to it (next
	 * page).
	 */
	public static final int REQUEST_LOAD_DATA = 100;
	public static final int REQUEST_ADD_DATA = 101;
	

	/**
	 * iTotalStores comes from the Total field of the first store in each response; loading stops
	 * once iCurrentStores reaches it.
	 */
	private int iTotalStores = 0;// 总的门店
	/**
	 * Count of stores loaded so far, set to datas.size() after each non-empty page.
	 */
	private int iCurrentStores = 0;
	/**
	 * Last page index requested. getData increments it before each append request, and the failure
	 * callbacks decrement it.
	 */
	private int iCurrentPage = 1;
	private MyListView gvData;
	private int imgWidth;
	// 搜索关键字
	private String searchParamKeywordString;
	private String categoryId;

	private ListViewAdapter adapter;
	private View lyLoading;
	private WhorlView whorlView;
	private List<StoreModel> datas;
	private RelativeLayout layoutEmpty;
	/**
	 * Location used for the latest request: the manual location if set, otherwise the Baidu
	 * location.
	 */
	public BDLocation location;

	private boolean isLoading = false;

	private HttpUtil http;
	private View view_listview_footer;
	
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

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticalRequest.postProductListPageAnalyticalRequest(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores_search_product);
		((TextView) findViewById(R.id.tvTitle)).setText("搜索结果");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack://返回
			finish();
			break;
		case R.id.imgSearch://查询
			goSearch();
		default:
			break;
		}
	}
	
	/**
	 * Passes the category id along so that SearchHistoryActivity can hand it back, and the new
	 * search keeps the same category.
	 */
	private void goSearch(){
		Intent intent = new Intent(this,SearchHistoryActivity.class);
		intent.putExtra(SearchHistoryActivity.INTENT_PARAM_GOTO_STORES_SEARCH, true);
		intent.putExtra(INTENT_PARAM_CATEGORY_ID, categoryId);
		startActivity(intent);
		finish();
	}

	@Override
	protected void initViews() {
		layoutEmpty = (RelativeLayout) findViewById(R.id.layout_empty);
		
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgSearch).setOnClickListener(this);
		
		view_listview_footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		
		gvData = (MyListView) findViewById(R.id.gvData);
		
		gvData.setEmptyView(layoutEmpty);
		
		lyLoading = findViewById(R.id.lyLoading);
		// The spinner is only looked up when the loading layer exists in the layout.
		if (lyLoading != null)
			whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
	}

	@Override
	protected void initData() {
		categoryId = getIntent().getStringExtra(INTENT_PARAM_CATEGORY_ID);
		// Half the screen width less 12, for example (1080 - 12) / 2 = 534.
		imgWidth = (screenWidth - 12) / 2;

		searchParamKeywordString = getIntent().getStringExtra(INTENT_PARAM_KEYWORD);

		datas = new ArrayList<StoreModel>();
		adapter = new ListViewAdapter();

		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		gvData.addFooterView(view_listview_footer);

		gvData.setAdapter(adapter);
		
		gvData.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 已滚到最后,自动检查更新
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& gvData.getLastVisiblePosition() == gvData.getCount() - 1) {
					// Example: with Total 25 and 20 stores loaded, the next page is requested; at
					// 25 the "complete" toast shows and the footer hides. Before the first
					// response both counters are 0, so reaching the end takes this branch.
					if (iCurrentStores >= iTotalStores) {
						showToast(R.string.data_load_complate);
						TextView tvLoadText = (TextView) view_listview_footer.findViewById(R.id.textview_fotter_text);
						tvLoadText.setText("");
						view_listview_footer.setVisibility(View.GONE);
					} else {
						// isLoading blocks repeated page requests until OnSuccess clears it after
						// a non-empty page arrives, or an error or a timeout clears it so the next
						// scroll asks for that page again; an empty page leaves it set, so no more
						// pages are asked for.
						if (!isLoading) {
							showToast(R.string.data_load_next);
							getData(false);
							TextView tvLoadText = (TextView) view_listview_footer.findViewById(R.id.textview_fotter_text);
							tvLoadText.setText(getString(R.string.data_load_isloading));
							view_listview_footer.setVisibility(View.VISIBLE);
						}
						isLoading = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Gives MyListView the index of the first visible row on every scroll.
				gvData.setFirstItemIndex(firstVisibleItem);
			}
		});

		http = new HttpUtil(this, new HttpUtil.HttpEventListener() {

			@Override
			public void OnTimeOut(int RequestCode) {
				closeProgressDlg();
				isLoading = false;
				if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
				showToast(R.string.request_time_out);
			}

			@Override
			public void OnSuccess(int RequestCode, String content) {
				Log.i("Tag", content);
				closeProgressDlg();
				try {
					// An empty page leaves datas and the counters unchanged.
					List<StoreModel> list = DataParser.getStoreList(content);
					if (list.size() != 0) {
						if (RequestCode == REQUEST_LOAD_DATA) {
							datas.clear();
						}

						datas.addAll(list);
						iTotalStores = list.get(0).Total;
						// Uses the size of the whole list, so a first-page reply resets the count
						// to that page's size.
						iCurrentStores = datas.size();
						adapter.notifyDataSetChanged();
						isLoading = false;
					}
				} catch (HiDataException ex) {
					isLoading = false;
					if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
					showToast(ex.Message);
				} catch (Exception e) {
					isLoading = false;
					if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
					showToast(e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
				closeProgressDlg();
				isLoading = false;
				if (RequestCode == REQUEST_ADD_DATA) iCurrentPage--;
				showToast(ErrorMsg);
			}
		});

		// The request is only queued here; each callback closes the loading layer when the reply
		// or failure arrives.
		getData(true);
		showProgressDlg();
	}

	private void getData(boolean first) {
		app.getAppConfig();
		String url = "http://www.shop.example/" + "/AppShop/AppShopHandler.ashx?action=SearchInStoreList";
		location = LocationManager.getInstance().manualLocation != null ? LocationManager.getInstance().manualLocation
				: LocationManager.getInstance().getBdLocation();
		
		// When no location is known, no request is sent.
		if (location != null) {
			Map<String, String> params = new HashMap<String, String>();
			// Fixed page size of 10. For example, Total 25 needs pages 1, 2 and 3.
			params.put("PageSize", "10");
			// 纬度
			params.put("Lan", location.getLatitude() + "");
			// 经度
			params.put("Lng", location.getLongitude() + "");
			if (!StringUtil.isEmpty(categoryId)) {
				params.put("CategoryId", categoryId);
			}

			if (!StringUtil.isEmpty(searchParamKeywordString)) {
				// The keyword is trimmed and stored back, so later pages send the same trimmed
				// text.
				searchParamKeywordString = searchParamKeywordString.trim();
				params.put("Key", searchParamKeywordString);
			}

			// Example: after page 1, iCurrentPage goes from 1 to 2 and is sent as PageIndex 2.
			if (!first) {
				iCurrentPage++;
				params.put("PageIndex", iCurrentPage + "");
			} else {
				params.put("PageIndex", "1");
			}

			if (first) {
				// The first load resets all counters, so a fresh search starts again from page 1.
				iTotalStores = 0;
				iCurrentStores = 0;
				iCurrentPage = 1;
				http.get(url, params, REQUEST_LOAD_DATA, -1);
			} else {
				http.get(url, params, REQUEST_ADD_DATA, -1);
			}
		}
	}

	/**
	 * Sets the expanded flag on the store at event.index, redraws the list and scrolls to that
	 * row. event.index must be a valid index into datas.
	 */
	public void onEvent(ActivitiesStretchStatusChangedEvent event) {
		StoreModel storeModel = datas.get(event.index);
		storeModel.isStretchActivities = event.isStretch;
		adapter.notifyDataSetChanged();
		gvData.smoothScrollToPosition(event.index);
	}

	class ListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater = getLayoutInflater();
		
		/**
		 * Position of the one row whose product grid is expanded, or -1 when none is. Tapping
		 * "more" on another row moves the expansion there.
		 */
		private int stretchIndex = -1;

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreViewHolder storeViewHolder;
			// Click listeners are attached once per inflated view. They read tags set on each
			// bind, so a recycled view acts on the row it currently shows.
			if (convertView == null) {
				storeViewHolder = new StoreViewHolder();
				convertView = inflater.inflate(R.layout.ly_stores_search_item, null);

				storeViewHolder.distanceTV = (TextView) convertView.findViewById(R.id.distanceTV);
				storeViewHolder.pickeupInStoreTV = (TextView) convertView.findViewById(R.id.pickeupInStoreTV);
				storeViewHolder.storeDeliveTV = (TextView) convertView.findViewById(R.id.storeDeliveTV);
				storeViewHolder.storeNameTV = (TextView) convertView.findViewById(R.id.storeNameTV);
				storeViewHolder.productCountTV = (TextView) convertView.findViewById(R.id.productCountTV);
				storeViewHolder.productGridView = (MyGridView) convertView.findViewById(R.id.productGridView);
				ProductGridAdapter productGridAdapter = new ProductGridAdapter(
						StoresSearchProductActivity.this);
				storeViewHolder.productGridView.setAdapter(productGridAdapter);
				storeViewHolder.supportExpressTV = (TextView) convertView.findViewById(R.id.supportExpressTV);
				storeViewHolder.moreProductCountTV = (TextView) convertView.findViewById(R.id.moreProductCountTV);
				storeViewHolder.moreLy = (View) storeViewHolder.moreProductCountTV.getParent();
				storeViewHolder.moreLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stretchIndex = (Integer)v.getTag();
						adapter.notifyDataSetChanged();
					}
				});

				storeViewHolder.storeInfoLy = convertView.findViewById(R.id.storeInfoLy);
				storeViewHolder.storeInfoLy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String storeId = v.getTag().toString();
						Intent intent = new Intent(StoresSearchProductActivity.this, SingleStoreActivity.class);
						intent.putExtra("INTENT_PARAM_STORE_ID", storeId);
						startActivity(intent);
					}
				});

				convertView.setTag(storeViewHolder);
			} else {
				storeViewHolder = (StoreViewHolder) convertView.getTag();
			}

			final StoreModel storeModel = datas.get(position);
			storeViewHolder.storeNameTV.setText(storeModel.StoreName);

			storeViewHolder.distanceTV.setText(storeModel.Distance);
			storeViewHolder.pickeupInStoreTV.setVisibility(storeModel.IsPickeupInStore ? View.VISIBLE : View.GONE);
			storeViewHolder.storeDeliveTV.setVisibility(storeModel.IsStoreDelive ? View.VISIBLE : View.GONE);
			storeViewHolder.supportExpressTV.setVisibility(storeModel.IsSupportExpress ? View.VISIBLE : View.GONE);

			storeViewHolder.productCountTV.setText(storeModel.OnSaleNum);

			
			// Number of products beyond the first two; for example, 5 products shows "3". It is
			// only visible when there are more than 2 and the row is not expanded.
			storeViewHolder.moreProductCountTV.setText(""+(storeModel.ProductList.size() -2));

			storeViewHolder.moreLy.setVisibility(storeModel.ProductList.size() > 2 && position != stretchIndex ? View.VISIBLE : View.GONE);
			storeViewHolder.moreLy.setTag(position);

			storeViewHolder.storeInfoLy.setTag(storeModel.StoreId);

			ProductGridAdapter productGridAdapter = (ProductGridAdapter) storeViewHolder.productGridView.getAdapter();
			productGridAdapter.setSingleColumn(true);
			// Only the row at stretchIndex gets the expanded grid.
			productGridAdapter.setStretch(position == stretchIndex ? true:false);
			productGridAdapter.setProducts(storeModel.ProductList);
			// The same adapter is set again after setProducts so the grid reloads with this row's
			// products.
			storeViewHolder.productGridView.setAdapter(productGridAdapter);
			
			// A new listener is made on each bind so it captures this row's storeModel. Its
			// position is the index within the grid, not the list.
			storeViewHolder.productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ProductVo productVo = storeModel.ProductList.get(position);
					// Products with a null entry or an empty Id do not open the detail screen.
					if (productVo != null && !productVo.Id.isEmpty()) {
						Intent intent = new Intent(StoresSearchProductActivity.this,
								StoreProductDetailActivity.class);
						intent.putExtra(StoreProductDetailActivity.INTENT_PARAM_ID, productVo.Id);
						intent.putExtra(StoreProductDetailActivity.INTENT_STORE_ID, productVo.StoreId);
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
	}
}
