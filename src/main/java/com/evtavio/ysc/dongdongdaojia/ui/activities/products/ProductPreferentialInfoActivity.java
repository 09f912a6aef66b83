/*
 * Shows up to three promotion texts (amount reduction, gift and free freight) in a full-width
 * window pinned to the bottom of the screen. Each text arrives as its own intent extra. initData
 * hides the parent row of any text that StringUtil.isEmpty reports as empty, so only the
 * promotions that were passed appear. The screen sends no requests, so the HTTP callbacks required
 * by the base class do nothing.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.products;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;

public class ProductPreferentialInfoActivity extends BaseActivityWithMenuAndNet {
	
	/**
	 * Each key's value is its own name; callers may leave any of them out.
	 */
	public static String INTENT_PARAM_REDUCE_CONTENT = "INTENT_PARAM_REDUCE_CONTENT";
	public static String INTENT_PARAM_SENT_GIFT_CONTENT = "INTENT_PARAM_SENT_GIFT_CONTENT";
	public static String INTENT_PARAM_SENT_FREIGHT_CONTENT = "INTENT_PARAM_SENT_FREIGHT_CONTENT";

	private TextView promotionTextView;
	private TextView giftTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                                       
		setContentView(R.layout.activity_product_preferential);
		// The same bottom-sheet window sizing as the coupon screen, applied after the content is
		// set.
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
		// getStringExtra returns null for an absent extra, which the emptiness checks below treat
		// as a row to hide.
		String reduceContent = getIntent().getStringExtra(INTENT_PARAM_REDUCE_CONTENT);
		String sentFreight = getIntent().getStringExtra(INTENT_PARAM_SENT_FREIGHT_CONTENT);
		String sentGift = getIntent().getStringExtra(INTENT_PARAM_SENT_GIFT_CONTENT);

		((View) findViewById(R.id.fullAmountReduceTV).getParent()).setVisibility(StringUtil.isEmpty(reduceContent) ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.fullAmountReduceTV)).setText(reduceContent);

		((View) findViewById(R.id.fullAmountSentGiftTV).getParent()).setVisibility(StringUtil.isEmpty(sentGift) ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.fullAmountSentGiftTV)).setText(sentGift);

		((View) findViewById(R.id.fullAmountSentFreight).getParent()).setVisibility(StringUtil.isEmpty(sentFreight) ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.fullAmountSentFreight)).setText(sentFreight);

	}

	/**
	 * No request is ever issued from this screen, so there is no response to handle.
	 */
	@Override
	protected void onHttpSuccess(int RequestCode, String content) {


	}

	/**
	 * Left empty for the same reason: nothing is sent, so no timeout can apply to this screen.
	 */
	@Override
	protected void onHttpTimeout(int RequestCode) {
	}

	/**
	 * Empty as well; with no request made there is no failure to report.
	 */
	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {

	}

}
