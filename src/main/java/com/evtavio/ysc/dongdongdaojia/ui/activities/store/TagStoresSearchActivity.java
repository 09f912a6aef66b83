/*
 * Shows a paged list of stores for one tag, fetched by location from the shop service and drawn
 * with nested product and activity grids. getStoreList builds each request from the tag id, the
 * page index and the manual or Baidu location. The HttpUtil listener set up in initData replaces
 * the list on a refresh or appends to it on a load-more, then clears the loading flag, the
 * pull-to-refresh state and the progress dialog. Pull-to-refresh and scrolling to the end of the
 * list both call getStoreList, guarded by isLoading. The adapter binds each StoreModel and records
 * the server's total count, which the scroll listener compares with the loaded count to stop
 * paging, and EventBus events switch a row's activity grid between stretched and collapsed.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.store;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.adapter.ActivityGridAdapter;
import com.evtavio.ysc.dongdongdaojia.adapter.ProductGridAdapter;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.StoreModel;
import com.evtavio.ysc.dongdongdaojia.events.ActivitiesStretchStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AnalyticalRequest;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.viewholder.StoreViewHolder;
import com.evtavio.ysc.dongdongdaojia.widgets.MyGridView;
import com.evtavio.ysc.dongdongdaojia.widgets.MyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagStoresSearchActivity extends BaseActivity {

	private HttpUtil http;
	/**
	 * Request codes passed to http.get and switched on in OnSuccess: 100 replaces the list and 105
	 * appends to it.
	 */
	public static final int REQUEST_STORES_LIST = 100;
	public static final int REQUEST_STORES_LIST_MORE = 105;
	MyListView storeListView;
	private List<StoreModel> datas;
	/**
	 * Total store count reported by the server, copied from the Total of each row as it is bound,
	 * so it stays 0 until a row has been drawn.
	 */
	private int storesTotal;
	private View view_listview_footer;
	private String title;
	
	/**
	 * Set by the refresh and scroll listeners once a request starts and cleared by every HttpUtil
	 * callback, so further refreshes or load-mores are ignored in the meantime.
	 */
	private boolean isLoading = false;
	/**
	 * Page counter starting at 1; the failure paths in the callbacks lower it only while it is at
	 * least 1.
	 */
	private int pageIndex = 1;
	
	/**
	 * Intent extra keys: the tag id is sent as the TagId parameter, and the tag name becomes the
	 * title and the empty-view text.
	 */
	public static String INTENT_PARAM_TAG_ID = "INTENT_PARAM_TAG_ID";
	public static String INTENT_PARAM_TAG_NAME = "INTENT_PARAM_TAG_NAME";	
	
	/**
	 * Number of stores held in datas after the last successful parse; together with storesTotal it
	 * decides whether the scroll listener loads another page.
	 */
	private int currentStoresCount;
	private ListViewAdapter listAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On KitKat and later the status bar is made translucent so the layout can draw beneath
		// it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
        {
            Window window= getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }		
		
		this.setContentView(R.layout.activity_tag_stores_search);
		// Registered here and unregistered in onDestroy, so onEvent receives stretch events only
		// while the activity exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticalRequest.postProductListPageAnalyticalRequest(this);
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void initViews() {
		// The tag name is read once here and reused for the title, the empty view and each row's
		// tag header.
		this.title = this.getIntent().getStringExtra(INTENT_PARAM_TAG_NAME);
		((TextView)this.findViewById(R.id.tvTitle)).setText(title);
		this.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TagStoresSearchActivity.this, SearchHistoryActivity.class);
				intent.putExtra(SearchHistoryActivity.INTENT_PARAM_GOTO_STORES_SEARCH, true);
				startActivity(intent);
			}
		});
	    this.datas = new ArrayList<StoreModel>();
	     
	    view_listview_footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);	    
	    this.storeListView = (MyListView)this.findViewById(R.id.storesListView);
	    // The footer is added before setAdapter, which ListView requires on Android versions
	    // before KitKat.
	    this.storeListView.addFooterView(view_listview_footer); 
	    View layoutEmpty = findViewById(R.id.layout_empty);
	    ((TextView)layoutEmpty.findViewById(R.id.tagNameTV)).setText(this.title);
	    // The empty view, labelled with the tag name, appears whenever the adapter holds no
	    // stores.
	    this.storeListView.setEmptyView(layoutEmpty);
	    listAdapter = new ListViewAdapter();
	    this.storeListView.setAdapter(listAdapter);
	    this.storeListView.setonRefreshListener(new MyListView.OnRefreshListener() {               
	        public void onRefresh() {
	        	// isLoading is set after the call; when there is no location, getStoreList posts
	        	// its reset to the list's queue, so that reset still runs after this assignment.
	        	if (!isLoading)
	        	{
		        	getStoreList(true);
		        	isLoading = true;
	        	}
	        }
	    });		
	    this.storeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts when scrolling settles or flings with the last position visible;
				// getCount includes the footer, so reaching the footer counts.
				if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
						&& storeListView.getLastVisiblePosition() == storeListView.getCount() - 1) 
				{
					// Example: with 30 stores loaded and a Total of 35, another page is requested;
					// with 35 of 35 the footer is hidden and nothing is requested. At start both
					// counts are 0, so scrolling requests nothing.
					if(currentStoresCount >= storesTotal){
						showToast(R.string.data_load_complate);
						((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("");					
						view_listview_footer.setVisibility(View.GONE);
					}
					else{
						if (!isLoading) {
							showToast(R.string.data_load_next);
							getStoreList(false);
							((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText(getString(R.string.data_load_isloading));					
							view_listview_footer.setVisibility(View.VISIBLE);
						}
						// Marks loading even if a request is already running; a getStoreList call
						// without a location posts a reset that runs after this line.
						isLoading = true;
					}	                
		        }				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {			
				storeListView.setFirstItemIndex(firstVisibleItem);
			}
		});
	}	
	
	@Override
	protected void initData()
	{
		// Every callback ends the loading state, finishes the pull-to-refresh and closes the
		// dialog, so the list is released after a reply, a timeout or an error.
		this.http = new HttpUtil(getApplicationContext(), new HttpUtil.HttpEventListener() {

			@Override
			public void OnTimeOut(int RequestCode) {
				isLoading = false;
				storeListView.onRefreshComplete();
				closeProgressDlg();
				// A timeout steps the page back, so the next load-more asks for the same page
				// again.
				if(pageIndex >= 1){
					pageIndex--;
				}
			}

			@Override
			public void OnSuccess(int RequestCode, String content) {
				switch (RequestCode) {
				case REQUEST_STORES_LIST:
					try {
						List<StoreModel> stores = DataParser.getStoreList(content);
						// A refresh replaces the whole list and resets pageIndex to 1, so the next
						// load-more asks for page 2.
						datas.clear();					
						datas.addAll(stores);
						listAdapter.notifyDataSetChanged();
						currentStoresCount = datas.size();
						pageIndex = 1;
						
					}catch(HiDataException ex){
						Toast.makeText(TagStoresSearchActivity.this, ex.Message, Toast.LENGTH_LONG).show();
						// Parse failures step the page back just as network failures do.
						if(pageIndex >= 1){
							pageIndex--;
						}
					}
					catch (Exception e) {
						Toast.makeText(TagStoresSearchActivity.this, R.string.data_parser_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
						if(pageIndex >= 1){
							pageIndex--;
						}

					}	
					break;
				case REQUEST_STORES_LIST_MORE:
					try{
						// A load-more appends the parsed page, so currentStoresCount grows by up
						// to 10 stores per request.
						datas.addAll(DataParser.getStoreList(content));
						listAdapter.notifyDataSetChanged();
						currentStoresCount = datas.size();
					}catch (HiDataException ex){
						Toast.makeText(TagStoresSearchActivity.this, ex.Message, Toast.LENGTH_LONG).show();
						if(pageIndex >= 1){
							pageIndex--;
						}
					}catch (Exception e){
						Toast.makeText(TagStoresSearchActivity.this, R.string.data_parser_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
						if(pageIndex >= 1){
							pageIndex--;
						}
					}
					break;
				}
				isLoading = false;
				storeListView.onRefreshComplete();
				closeProgressDlg();
			}

			@Override
			public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
				Toast.makeText(mContext, ErrorMsg, Toast.LENGTH_LONG).show();
				isLoading = false;
				storeListView.onRefreshComplete();
				closeProgressDlg();
				if(pageIndex >= 1){
					pageIndex--;
				}
			}});
		// The first load is a refresh: pageIndex goes from 1 to 2, page 1 is requested, and the
		// success handler sets the index back to 1.
		getStoreList(true);
	}
	
	private void getStoreList(boolean refresh){
		String url = new StringBuilder().append(app.getAppConfig().WebSite).append("/AppShop/AppShopHandler.ashx?action=GetStoreList").toString();		
		// Paging is incremented before each request: a refresh requests page 1 and sets the index
		// to 1 when that page arrives, and a load-more requests the next page; failure callbacks
		// step it back so the same page is retried and a failed refresh keeps the pages shown.
		this.pageIndex++;
		BDLocation myLocation = null;
		LocationManager locationManagerIstance = LocationManager.getInstance();
		// A manually chosen location takes precedence over the Baidu location.
		if(locationManagerIstance.manualLocation == null){
			myLocation = locationManagerIstance.getBdLocation();
		}else{
			myLocation = locationManagerIstance.manualLocation;
		}
		// With no manual or Baidu location, no request is sent and the progress dialog is not
		// shown; the page steps back and the loading state ends as after a failed request, once
		// the caller has set it.
		if(myLocation != null){
			Map<String, String> params = new HashMap<String, String>();
			// A refresh always requests page 1 with 10 stores; a load-more sends the freshly
			// incremented pageIndex, for example 2 after the first page.
			params.put("PageIndex", "" + (refresh ? 1 : this.pageIndex));
			params.put("PageSize", "10");
			params.put("Lan", "" + myLocation.getLatitude());
			params.put("Lng", "" + myLocation.getLongitude());
			String tagId =  getIntent().getStringExtra(INTENT_PARAM_TAG_ID);
			params.put("TagId", tagId);
			if(refresh){
				this.http.get(url, params, REQUEST_STORES_LIST, -1);
			}else{
				this.http.get(url, params, REQUEST_STORES_LIST_MORE, -1);
			}
			// The dialog is shown only after a request has been sent, and every HttpUtil callback
			// closes it.
			this.showProgressDlg();
		}else{
			this.pageIndex--;
			storeListView.post(new Runnable() {
				@Override
				public void run() {
					isLoading = false;
					storeListView.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * event.index is a position in datas, set on each activity grid through setIndex in getView;
	 * the flag is stored on the model so it survives row recycling, and the redraw rebinds the
	 * grid with it.
	 */
	public void onEvent(ActivitiesStretchStatusChangedEvent event){
		StoreModel storeModel = datas.get(event.index);
		storeModel.isStretchActivities = event.isStretch;
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Adapter over datas; each recycled row keeps a StoreViewHolder with its own product and
	 * activity grid adapters, which are refilled on every bind.
	 */
	class ListViewAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		public ListViewAdapter() {
			super();
			this.inflater = getLayoutInflater();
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
			StoreViewHolder holder;
			if (convertView == null) {
				holder = new StoreViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.ly_store_item, null);
				holder.activitiesGridView = (MyGridView)convertView.findViewById(R.id.activitiesGridView);
				holder.activitiesGridView.setAdapter(new ActivityGridAdapter(TagStoresSearchActivity.this));
				holder.addressTV = (TextView)convertView.findViewById(R.id.addressTV);
				holder.minOrderPriceTV = (TextView)convertView.findViewById(R.id.minOrderPriceTV);
				holder.pickeupInStoreTV = (TextView)convertView.findViewById(R.id.pickeupInStoreTV);
				holder.storeDeliveTV = (TextView)convertView.findViewById(R.id.storeDeliveTV);
				holder.storeNameTV = (TextView)convertView.findViewById(R.id.storeNameTV);
				holder.productCountTV = (TextView)convertView.findViewById(R.id.productCountTV);
				holder.productGridView = (MyGridView)convertView.findViewById(R.id.productGridView);
				holder.productGridView.setAdapter(new ProductGridAdapter(TagStoresSearchActivity.this));
				holder.supportExpressTV = (TextView)convertView.findViewById(R.id.supportExpressTV);
				holder.tagNameTV = (TextView)convertView.findViewById(R.id.tagNameTV);
				holder.storeInfoLy = convertView.findViewById(R.id.storeInfoLy);
				// One listener per row view reads the store id from the view's tag, which getView
				// resets on each bind, so a recycled row opens the store it currently shows.
				holder.storeInfoLy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TagStoresSearchActivity.this, SingleStoreActivity.class);
						intent.putExtra("INTENT_PARAM_STORE_ID", (String) v.getTag());
						startActivity(intent);
					}
				});
				convertView.setTag(holder);
			}else{
				holder = (StoreViewHolder)convertView.getTag();
			}
			// getCount returns datas.size(), so the subtracted offset is zero and pos equals
			// position.
			int pos = position - (this.getCount() - datas.size());
			StoreModel store = datas.get(pos);
			// Every model carries the total count, so binding any row updates storesTotal for the
			// scroll listener.
			storesTotal = store.Total;
			holder.storeNameTV.setText(store.StoreName);
			holder.addressTV.setText(store.AddressSimply + " | " + store.Distance);			
			holder.minOrderPriceTV.setText(store.MinOrderPrice);
			((View)holder.minOrderPriceTV.getParent()).setVisibility(Double.parseDouble(store.MinOrderPrice) < 0 ? View.GONE : View.VISIBLE);	
			holder.pickeupInStoreTV.setVisibility(store.IsPickeupInStore ? View.VISIBLE : View.GONE);
			holder.storeDeliveTV.setVisibility(store.IsStoreDelive ? View.VISIBLE : View.GONE);
			holder.supportExpressTV.setVisibility(store.IsSupportExpress ? View.VISIBLE : View.GONE);
			holder.productCountTV.setText(store.OnSaleNum);
			holder.tagNameTV.setText(title);
			holder.storeInfoLy.setTag(store.StoreId);
			// Only the first row shows the tag header
			((View)holder.tagNameTV.getParent()).setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
			
			ProductGridAdapter productGridAdapter = (ProductGridAdapter)holder.productGridView.getAdapter();
			productGridAdapter.setProducts(store.ProductList);
			// Setting the same adapter again makes the grid rebuild its cells from the new
			// products.
			holder.productGridView.setAdapter(productGridAdapter);
			
			ActivityGridAdapter gridAdapter = (ActivityGridAdapter)holder.activitiesGridView.getAdapter();
			// The row index lets the activity grid report stretch changes, which onEvent applies
			// to datas.
			gridAdapter.setIndex(pos);
			gridAdapter.setStretch(store.isStretchActivities);
			gridAdapter.setActivities(store.Activities);
			holder.activitiesGridView.setAdapter(gridAdapter);
			return convertView;
		}
	}

}
