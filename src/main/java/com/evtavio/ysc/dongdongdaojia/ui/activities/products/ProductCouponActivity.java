/*
 * Shows a full-width window pinned to the bottom of the screen that lists coupons parsed from a
 * string passed in the launching intent, and lets the user claim one. initData parses that string
 * into the shared data list, which the inner adapter reads both to draw each row and to find which
 * coupon a tap refers to. Tapping a row's take button posts that coupon's id and the stored access
 * token, then the base class's HTTP callbacks close the progress dialog and report the result. A
 * server error signalling an expired session sends the user to the login screen.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.CouponVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCouponActivity extends BaseActivityWithMenuAndNet {

	/**
	 * Intent extra key; its value is the raw coupon text handed to DataParser.getProductCoupons.
	 */
	public static String INTENT_PARAM_COUPON_CONTENT= "promotion_content";

	/**
	 * Set once in initData; its order defines row positions, and both binding and claiming index
	 * into it.
	 */
	private List<CouponVo> data;
	/**
	 * Passed to http.post; the callbacks below don't branch on it because this screen makes only
	 * this one request.
	 */
	private static final int REQUEST_TAKE_COUPON = 100;

	private RecyclerView dataListView;
	private DataAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_coupon);

		// Changing the window attributes after setContentView makes the screen span the full width
		// and sit at the bottom like a sheet.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(layoutParams);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
            finish();
			break;
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.imgBack).setOnClickListener(this);
	}

	@Override
	protected void initData() {

		String strPromotionContent = getIntent().getStringExtra(INTENT_PARAM_COUPON_CONTENT);

		data = DataParser.getProductCoupons(strPromotionContent);

		dataListView = (RecyclerView) findViewById(R.id.dataListView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		dataListView.setLayoutManager(linearLayoutManager);

		adapter = new DataAdapter(this);
		dataListView.setAdapter(adapter);
	}

	public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private LayoutInflater mInflater;

		public DataAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View productItem = mInflater.inflate(R.layout.ly_products_coupon_item, parent, false);
			ItemViewHolder productItemViewHolder = new ItemViewHolder(productItem);

			productItemViewHolder.moneyTextView = (TextView) productItem.findViewById(R.id.titleTextView);
			productItemViewHolder.timeTextView = (TextView) productItem.findViewById(R.id.timeTextView);
			productItemViewHolder.contentTextView = (TextView) productItem.findViewById(R.id.contentTextView);

			// The holder itself listens for clicks, so a tap looks up its row with
			// getAdapterPosition at click time rather than using the position from when the view
			// was created.
			productItem.findViewById(R.id.takeTextView).setOnClickListener(productItemViewHolder);

			return productItemViewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder item = (ItemViewHolder) holder;

			CouponVo coupon = data.get(position);

			// Two decimals behind a yuan sign, e.g. a Price of 5.0 shows as ¥5.00.
			item.moneyTextView.setText(String.format("¥%.2f", coupon.Price));
			item.timeTextView.setText(coupon.Time);
			item.contentTextView.setText(coupon.Condition);
		}

		@Override
		public int getItemCount() {
			return data.size();
		}

		public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			TextView moneyTextView, timeTextView, contentTextView, takeTextView;

			public ItemViewHolder(View v) {
				super(v);
			}

			@Override
			public void onClick(View v) {
				int pos = getAdapterPosition();
				switch (v.getId()) {
					case R.id.takeTextView:
						takeCoupon(data.get(pos).Id);
						break;


				}
			}
		}

	}

	private void takeCoupon(int couponId) {

		// Each of the three HTTP callbacks closes this dialog, so every outcome dismisses it.
		showProgressDlg();

		app.getAppConfig();
		String url = "https://www.shop.example/"
				+ "/AppShop/AppShopHandler.ashx?action=GetCoupon";

		Map<String, String> params = new HashMap<String, String>();
		// The parameter map holds only strings, so the id is concatenated, e.g. 42 becomes "42".
		params.put("CouponId", ""+couponId);
		params.put("SessionId", Preferences.getAccessToken());
		http.post(url, REQUEST_TAKE_COUPON, params);

	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		closeProgressDlg();

		try {

			// Either returns a flag or throws HiDataException with the server's code and message;
			// a false result shows nothing.
			boolean result = DataParser.getTakeCouponResult(content);
			if(result){
				showToast("领取成功!");
			}

		} catch (HiDataException ex) {
			if(ex.ErrorCode==107) {// no login
				showToast("登录信息已失效，请重新登录");

				// Login opens on top of this screen without finishing it, so the user can come
				// back and claim again.
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);

			}else
				showToast(ex.Message);
		} catch (Exception e) {
			// Any other exception is only logged, and the user sees no message.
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
