/*
 * Feeds a ViewPager of advertisement images from the ads list, where each entry gives an image
 * address and a link. ImageViews are cached in mListViews by position and re-added to the pager
 * when a page comes back. notifyDataSetChanged arms mCount so that getItemPosition forces every
 * live page to be rebuilt, then redraws the indicator dots held by advertisementHolder.
 * ViewPagerHandle rotates the pager every two seconds once it has been sent message 1.
 * AdvertisementHolder bundles the pager, its dots row and that handler.
 */
package com.evtavio.ysc.dongdongdaojia.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.entities.AppHomeTopic;
import com.evtavio.ysc.dongdongdaojia.widgets.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    public List<AppHomeTopic.UrlModel> ads;
    public List<View> mListViews;
    public AdvertisementHolder advertisementHolder;
    private View.OnClickListener imageClickedListener;
    private int mCount = 0;
    private Context context;

    public ViewPagerAdapter(Context cxt) {
        context = cxt;
        mListViews = new ArrayList<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // 在notifyDataSetChange时重置mCount为getCount的个数
        mCount = getCount();
        // mCount must be set before super, because the pager's refresh asks getItemPosition about
        // each live page; each answer is POSITION_NONE, so every page is destroyed and rebuilt
        // with the new data.
        super.notifyDataSetChanged();

        if (advertisementHolder != null) {
            initDots(advertisementHolder.dots_llView, this);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // 刷新后的前mCount次调用返回POSITION_NONE，使页面重新创建
        if (mCount > 0) {
            // Example: with 3 ads, the first three calls after a refresh return POSITION_NONE and
            // later calls fall through to the default answer.
            mCount--;
            return PagerAdapter.POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves the container but stays in mListViews, so the same ImageView is reused
        // when this position is instantiated again.
        container.removeView(mListViews.get(position));
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public int getCount() {
        return ads == null ? 0 : ads.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = null;

        // mListViews is indexed by position: a position past its end gets a new ImageView
        // appended, and any other position re-adds the cached view to the container.
        if (position >= mListViews.size()) {
            view = new ImageView(context);

            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            container.addView(view);
            mListViews.add(view);
        } else {
            view = (ImageView) mListViews.get(position);
            container.addView(view);
        }

        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_pic)
                .showImageOnLoading(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic)
                .cacheOnDisc(true)// 加载图片时会在磁盘中加载缓存
                .build();

        ImageLoader.getInstance().displayImage(ads.get(position).pic, view, option);

        // The ad's link is stored as the view's tag, which is the only per-ad data the shared
        // click listener receives with the clicked view.
        view.setTag(ads.get(position).link);

        if (imageClickedListener != null) {
            // The listener is read at instantiation, so setting it later affects only pages
            // instantiated afterwards.
            view.setOnClickListener(imageClickedListener);
        }


        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    public View.OnClickListener getImageClickedListener() {
        return imageClickedListener;
    }

    public void setImageClickedListener(View.OnClickListener imageClickedListener) {
        this.imageClickedListener = imageClickedListener;
    }

    private void initDots(LinearLayout dots_llView, ViewPagerAdapter vpAdapter) {
        // Layout params are copied from an existing child with id dotImgView; without such a child
        // the dots row is left untouched.
        if (dots_llView == null || dots_llView.findViewById(R.id.dotImgView) == null) {
            return;
        }
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) dots_llView
                .findViewById(R.id.dotImgView).getLayoutParams();
        dots_llView.removeAllViews();
        // One dot per ad, each tagged with its index; only the first gets the dotImgView id, so
        // the next rebuild can find it. With zero ads every dot is removed, and later rebuilds
        // then return at the check above.
        for (int i = 0; i < vpAdapter.ads.size(); i++) {
            ImageView imageView = new ImageView(context);
            if (i == 0) {
                imageView.setId(R.id.dotImgView);
            }
            imageView.setLayoutParams(linearParams);
            imageView.setEnabled(true);
            imageView.setTag(Integer.valueOf(i));
            imageView.setImageResource(R.drawable.dot_s);
            imageView.setPadding(5, 0, 5, 0);

            dots_llView.addView(imageView);
        }
        if (dots_llView.getChildCount() > 0)
            ((ImageView) dots_llView.getChildAt(0)).setImageResource(R.drawable.dot_l);
    }


    /**
     * Drives auto-rotation: message 1 advances the pager and re-posts itself, so a single initial
     * message keeps it cycling every 2000 ms. vpAdapter must be set whenever vpAds is.
     */
    public static class ViewPagerHandle extends Handler {

        // 当前ViewPager控件引用
        public MyViewPager vpAds;
        // 当前ViewPager的适配器
        public ViewPagerAdapter vpAdapter;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:

                    if (vpAds != null) {
                        int totalcount = vpAdapter.ads.size();
                        int currentItem = vpAds.getCurrentItem();

                        // Wraps from the last page to the first: with 3 ads the sequence is 0→1,
                        // 1→2, 2→0.
                        int nextItem = (currentItem + 1 == totalcount) ? 0 : currentItem + 1;

                        if (totalcount > 0) {
                            vpAds.setCurrentItem(nextItem, true);
                        }
                    }

                    // 2秒跳转
                    sendEmptyMessageDelayed(1, 2000);

                    break;
            }
        }
    }

    /**
     * The handler is created here without an explicit Looper, so the holder must be built on a
     * thread that has one, normally the main thread.
     */
    public static class AdvertisementHolder {
        public ViewPagerHandle handle;
        public MyViewPager vpAds;
        public LinearLayout dots_llView;

        public AdvertisementHolder() {
            handle = new ViewPagerHandle();
        }
    }
}
