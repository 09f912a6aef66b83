/*
 * Adapts a list of ActivityModel entries to a view that can be collapsed to its first row or
 * stretched to show every row. getView reuses rows through an inner holder, which picks a type
 * icon from the model's flags and, on the first row only, shows an activity count with an up or
 * down arrow. Tapping that count flips the holder's own stretch flag, redraws the arrow and posts
 * an ActivitiesStretchStatusChangedEvent with the new flag and the adapter's index. getCount reads
 * only the adapter's flag, so the row count changes only after setStretch is called and the
 * adapter is refreshed.
 */
package com.evtavio.ysc.dongdongdaojia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.entities.ActivityModel;
import com.evtavio.ysc.dongdongdaojia.events.ActivitiesStretchStatusChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ActivityGridAdapter extends BaseAdapter
{
	private List<ActivityModel> activities;
	private Context context;
	private boolean isStretch;
	/**
	 * Passed into each stretch event; stays -1 until setIndex is called.
	 */
	private int index=-1;
	private boolean isLightText;
	/**
	 * When true, even the first row hides its count and arrow, so the rows offer no way to toggle
	 * stretching.
	 */
	public boolean arrowHidden;

	public ActivityGridAdapter(Context ctx)
	{
		context = ctx;
	}

	/**
	 * Only stores the flag and does not call notifyDataSetChanged; holders that already exist keep
	 * the value they copied when they were inflated.
	 */
	public void setStretch(boolean val){
		isStretch=val;
	}

	@Override
	public int getCount()
	{
		if(activities==null)
		{
			return 0;
		}
		else if (isStretch)
		{
			return activities.size();
		}
		else
		{
			// collapsed: only the first activity is shown
			return  activities.size()>0?1:0;
		}
	}

	@Override
	public Object getItem(int i)
	{
		// Indexes the full list even while collapsed, because getCount limits which positions are
		// asked for.
		return activities.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		ActivityViewHolder holder;
		if (view == null)
		{
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.activity_item, null);
			holder = new ActivityViewHolder();
			holder.activityNameTV = (TextView) view.findViewById(R.id.activityNameTV);
			holder.activityTypeImgView = (ImageView) view.findViewById(R.id.activityTypeImgView);
			holder.activityCountTV = (TextView) view.findViewById(R.id.activitiesCountTV);
			// The holder copies the stretch flag once at creation; after that it tracks its own
			// toggles and ignores later setStretch calls.
			holder.isStretch=isStretch;
			view.setTag(holder);
			// Light-text styling is applied only when a row is first inflated, so a later
			// setLightText call affects only newly inflated rows.
			if (isLightText)
			{
				holder.isLightText = true;
				holder.activityNameTV.setTextColor(Color.WHITE);
				holder.activityCountTV.setTextColor(Color.WHITE);
				holder.activityCountTV.setBackgroundResource(R.drawable.single_store_activitycount_bg);
			}
		}
		else
		{
			holder = (ActivityViewHolder) view.getTag();
		}

		// Both fields are set before setActivity because it reads them to decide the count label,
		// e.g. three activities on row 0 show "3个活动" with an arrow.
		holder.showArrowImg = (i == 0)&&!arrowHidden;
		holder.activityCount = activities.size();
		holder.setActivity(activities.get(i));
		return view;
	}

	public void setActivities(List<ActivityModel> activities)
	{
		this.activities = activities;
		notifyDataSetChanged();
	}
	public void setIndex(int index){
		this.index=index;
	}
	public int getIndex(){
		return index;
	}

	public void setLightText(boolean lightText)
	{
		isLightText = lightText;
	}

	class ActivityViewHolder
	{
		private ActivityModel activity;
		public TextView activityNameTV;
		public ImageView activityTypeImgView;
		public TextView activityCountTV;

		public boolean isLightText;
		public int activityCount;

		private boolean isStretch;
		public boolean showArrowImg;

		public void setActivity(ActivityModel activity)
		{
			this.activity = activity;
			activityNameTV.setText(activity.ActivityName);
			// The first matching flag picks the icon; with none set, the row shows no type icon.
			if (activity.isFullAmountReduce)
			{
				activityTypeImgView.setImageResource(R.drawable.ic_s1);
			}
			else if (activity.isFullAmountSentFreight)
			{
				activityTypeImgView.setImageResource(R.drawable.ic_s2);
			}
			else if (activity.isFullAmountSentGift)
			{
				activityTypeImgView.setImageResource(R.drawable.ic_s3);
			}
			else
			{
				activityTypeImgView.setImageDrawable(null);
			}

			// The count label appears only on the row that carries the arrow.
			activityCountTV.setVisibility(showArrowImg ? View.VISIBLE : View.GONE);
			activityCountTV.setText(activityCount+ "个活动");
			updateArrowImage();

			// Only the arrow row gets a click listener; a recycled view moved to another row keeps
			// it, but its count view is then gone.
			if (showArrowImg)
			{
				activityCountTV.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						isStretch=!isStretch;
						updateArrowImage();
						// The event carries the holder's toggled flag and the adapter index, e.g.
						// going from collapsed to stretched posts true with that index.
						EventBus.getDefault().post(new ActivitiesStretchStatusChangedEvent(isStretch,getIndex()));
					}
				});
			}
		}

		private void updateArrowImage()
		{
			// One pair of up and down drawables is used by default and another pair for light
			// text.
			int arrowResId = isStretch?R.drawable.ic_more_up:R.drawable.ic_more_down;
			if(isLightText)
			{
				arrowResId =  isStretch?R.drawable.ic_arrow_up:R.drawable.ic_arrow_down;
			}
			Drawable arrowDrawable = context.getResources().getDrawable(arrowResId);
			// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
			// minimum width and height before being placed right of the text.
			arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
			activityCountTV.setCompoundDrawables(null, null, arrowDrawable, null);
		}
	}
}
