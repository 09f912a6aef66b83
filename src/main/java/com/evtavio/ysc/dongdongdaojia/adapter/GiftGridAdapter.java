/*
 * Binds a list of GiftModel entries to rows that show each gift's name and an "x N" quantity. The
 * row layout is inflated only when no recycled view is passed in, and child views are looked up
 * through the ViewHolder helper on every bind.
 */
package com.evtavio.ysc.dongdongdaojia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.entities.GiftModel;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter
{
	private Context context;
	private List<GiftModel> gifts;

	public GiftGridAdapter(Context ctx)
	{
		context = ctx;
	}

	@Override
	public int getCount()
	{
		// A null list shows as an empty grid instead of failing.
		return gifts != null ? gifts.size() : 0;
	}

	@Override
	public Object getItem(int i)
	{
		return gifts.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		if (view == null)
		{
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.cart_gift_item, null);
		}

		TextView giftNameTV = ViewHolder.findViewById(view, R.id.giftNameTV);
		TextView quantityTV = ViewHolder.findViewById(view, R.id.giftQuantityTV);
		GiftModel giftModel = gifts.get(i);
		giftNameTV.setText(giftModel.Name);
		quantityTV.setText("x " + giftModel.Quantity);
		return view;
	}

	/**
	 * Replacing the list triggers a redraw; passing null empties the grid.
	 */
	public void setGifts(List<GiftModel> gifts)
	{
		this.gifts = gifts;
		notifyDataSetChanged();
	}
}
