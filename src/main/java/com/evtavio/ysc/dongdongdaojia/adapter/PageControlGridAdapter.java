/*
 * Draws a page indicator as a row of checkboxes, one per page, with only the checkbox at the
 * current page index checked. Both setters refresh the grid, so changing the page count or the
 * current page redraws every indicator.
 */
package com.evtavio.ysc.dongdongdaojia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.widgets.ViewHolder;

public class PageControlGridAdapter extends BaseAdapter
{
	private int currentPageIndex=0;
	private int pageOfNumber=0;
	private Context context;
	public PageControlGridAdapter(Context ctx)
	{
		context=ctx;
	}

	@Override
	public int getCount()
	{
		return pageOfNumber;
	}

	@Override
	public Object getItem(int i)
	{
		// The position itself serves as the item.
		return i;
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		if(view==null){
			view=((Activity)context).getLayoutInflater().inflate(R.layout.page_indicator_item,null);
		}

		CheckBox pageIndicator= ViewHolder.findViewById(view,R.id.pageIndicator);
		// With currentPageIndex 2 and five pages, only position 2 is checked; an index outside 0
		// to count-1 checks none.
		pageIndicator.setChecked(i==currentPageIndex);
		return view;
	}

	public int getCurrentPageIndex()
	{
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex)
	{
		this.currentPageIndex = currentPageIndex;
		this.notifyDataSetChanged();
	}

	public int getPageOfNumber()
	{
		return pageOfNumber;
	}

	public void setPageOfNumber(int pageOfNumber)
	{
		this.pageOfNumber = pageOfNumber;
		this.notifyDataSetChanged();
	}
}
