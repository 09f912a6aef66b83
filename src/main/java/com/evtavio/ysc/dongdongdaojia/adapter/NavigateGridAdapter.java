/*
 * Fills a grid of image-and-title tiles from a list of UrlModel navigation entries or, when that
 * list is null, from StoreTagModel tags converted into UrlModel entries at bind time. Each row's
 * holder loads the picture through the shared ImageLoader with a placeholder, hides the title when
 * it is empty, and stores a tag on the image view: the link for navigation entries, or the whole
 * UrlModel for tags. The click listener must be set before rows are inflated, since holders copy
 * it only when they are created.
 */
package com.evtavio.ysc.dongdongdaojia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.entities.AppHomeTopic;
import com.evtavio.ysc.dongdongdaojia.entities.StoreTagModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NavigateGridAdapter extends BaseAdapter
{
	public List<AppHomeTopic.UrlModel> navigates;
	public List<StoreTagModel> tags;
	private Context context;
	private View.OnClickListener imageClickedListener;

	public NavigateGridAdapter(Context ctx)
	{
		context = ctx;
	}

	@Override
	public int getCount()
	{
		// Navigation entries take priority; tags are counted only when navigates is null.
		return navigates != null ? navigates.size() : tags != null ? tags.size() : 0;
	}

	@Override
	public Object getItem(int i)
	{
		return navigates.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}


	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		NavigateViewHolder holder;

		if (view == null)
		{
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.navigate_grid_item, null);
			holder = new NavigateViewHolder();
			// Assigned before setHomeNavigateImageView, which attaches the listener only if it is
			// already non-null.
			holder.imageClickedListener = imageClickedListener;
			holder.setHomeNavigateImageView((ImageView) view.findViewById(R.id.homeNavgateImageView1));
			holder.setHomeNavigateTextView((TextView) view.findViewById(R.id.homeNavgateTextView1));
			view.setTag(holder);
		}
		else
		{
			holder = (NavigateViewHolder) view.getTag();
		}

		AppHomeTopic.UrlModel navigate=null;
		if(navigates!=null){
			navigate = navigates.get(i);
		}
		else{
			// build a navigate entry from the store tag
			navigate = new AppHomeTopic.UrlModel();

			// The tag id becomes the link, the image source the picture and the tag name the
			// title.
			navigate.link = tags.get(i).TagId;
			navigate.pic=tags.get(i).TagImgSrc;
			navigate.title=tags.get(i).TagName;
			// Marks the holder so setNavigate replaces the link tag on the image view with the
			// whole model.
			holder.isTag=true;
		}
		holder.setNavigate(navigate);
		return view;
	}

	public void setImageClickedListener(View.OnClickListener imageClickedListener)
	{
		this.imageClickedListener = imageClickedListener;
	}

	public static class NavigateViewHolder
	{
		private AppHomeTopic.UrlModel navigate;
		private ImageView homeNavigateImageView;
		private TextView homeNavigateTextView;
		private DisplayImageOptions option;
		public View.OnClickListener imageClickedListener;

		public boolean isTag;

		public NavigateViewHolder()
		{
			super();
			// Every holder builds its own options: one placeholder drawable covers empty URIs,
			// loading and failures, and downloaded images are cached on disc.
			option = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.index_nav)
					.showImageOnLoading(R.drawable.index_nav)
					.showImageOnFail(R.drawable.index_nav)
					.cacheOnDisc(true)
					.build();
		}

		public void setHomeNavigateImageView(ImageView homeNavigateImageView)
		{
			this.homeNavigateImageView = homeNavigateImageView;
			if (imageClickedListener != null)
			{
				this.homeNavigateImageView.setOnClickListener(imageClickedListener);
			}
		}

		public void setHomeNavigateTextView(TextView homeNavigateTextView)
		{
			this.homeNavigateTextView = homeNavigateTextView;
		}

		public void setNavigate(AppHomeTopic.UrlModel navigate)
		{
			this.navigate = navigate;
			ImageLoader.getInstance().displayImage(navigate.pic, homeNavigateImageView,option);
			homeNavigateImageView.setTag(navigate.link);
			homeNavigateTextView.setText(navigate.title);
			// A null or empty title removes the text view from layout, so the image fills the
			// tile.
			if (navigate.title == null || navigate.title.length() == 0)
			{
				homeNavigateTextView.setVisibility(View.GONE);
			}
			else
			{
				homeNavigateTextView.setVisibility(View.VISIBLE);
			}

			// For tags the link tag set above is overwritten with the full UrlModel, so a click
			// handler reading the tag sees a different type in each mode.
			if(isTag){
				homeNavigateImageView.setTag(navigate);
			}
		}
	}
}
