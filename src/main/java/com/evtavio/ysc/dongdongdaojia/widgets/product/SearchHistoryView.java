/*
 * Shows search keywords as tappable labels that flow left to right and wrap into rows. setData
 * replaces all children with one TextView per keyword and tags each with its position. A click
 * reports the keyword and that position to the OnHistoryClickEvent and highlights the label
 * through setItemSelected. onMeasure and onLayout use PADDING_H between labels and PADDING_V
 * between rows, starting from the view's own padding.
 */
package com.evtavio.ysc.dongdongdaojia.widgets.product;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史关键字控件
 */
public class SearchHistoryView extends ViewGroup {
    private static final int bg = R.drawable.city_label_selected_bg;
    private static final int bg_selected = R.drawable.city_label_bg;
    private static final int[] bgs = {R.drawable.city_label_bg,
            R.drawable.search_history_bg2,
            R.drawable.search_history_bg3,
            R.drawable.search_history_bg4,};

    private OnHistoryClickEvent onHistoryClickEvent;

    /**
     * 子一级
     */
    private List<TextView> subHistoryTextViews;

    /**
     * mCellWidth per label is the width asked for when the parent leaves it open; mCellHeight is
     * the at-most height each label is measured with.
     */
    private int mCellWidth = 200;
    private int mCellHeight = 200;

    private Context mContext;

    /**
     * The callback and the highlight both happen only when a listener is registered. The tag set
     * in setData gives the label's index.
     */
    private View.OnClickListener onHistoryKeyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView sender = ((TextView) v);

            if (onHistoryClickEvent != null) {
                onHistoryClickEvent.OnClick(sender.getText().toString(), (int) v.getTag());
                setItemSelected((int) v.getTag());
            }
        }
    };

    public SearchHistoryView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        init();
    }

    /**
     * 水平之间的距离
     */
    private final int PADDING_H = ViewUtil.dpToPx(getContext(),15);

    /**
     * 垂直之间的距离
     */
    private final int PADDING_V = ViewUtil.dpToPx(getContext(),15);


    private void init() {
        subHistoryTextViews = new ArrayList<>();
    }

    /**
     * 关键字点击事件
     *
     * @param event
     */
    public void SetOnHistoryClickEvent(OnHistoryClickEvent event) {
        onHistoryClickEvent = event;
    }

    /**
     * 设置指定索引为选中
     *
     * @param atIndex 索引
     */
    public void setItemSelected(int atIndex) {
        // Every child is a TextView added by setData. The matching index gets white text and
        // city_label_bg, and all others get the grey text and city_label_selected_bg they start
        // with. An index out of range resets every label.
        for (int i = 0; i < getChildCount(); i++) {
            TextView itemView = (TextView) getChildAt(i);
            if (atIndex == i) {
                itemView.setTextColor(Color.WHITE);
                itemView.setBackgroundResource(R.drawable.city_label_bg);
            } else {
                itemView.setTextColor(Color.parseColor("#757575"));
                itemView.setBackgroundResource(R.drawable.city_label_selected_bg);
            }
        }
    }

    /**
     * 设置数据
     *
     * @param datas 数据源
     */
    public void setData(List<String> datas) {
        // Old labels are removed, so any earlier highlight is lost.
        removeAllViews();

        for (int i = 0; i < datas.size(); i++) {
            ViewGroup.LayoutParams layoutParams = new
                    ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView item = new TextView(mContext);
            item.setText(datas.get(i));
            item.setTextColor(Color.parseColor("#757575"));
            item.setTextSize(14f);
            item.setPadding(ViewUtil.dpToPx(getContext(),10),
                    ViewUtil.dpToPx(getContext(),8),
                    ViewUtil.dpToPx(getContext(),10),
                    ViewUtil.dpToPx(getContext(),8));
            item.setLayoutParams(layoutParams);
            item.setSingleLine(true);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setBackgroundResource(R.drawable.city_label_selected_bg);
            item.setOnClickListener(onHistoryKeyClickListener);
            // The tag holds the position as an Integer, which the click listener casts back to
            // int.
            item.setTag(i);

            addView(item);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows start at the top and left padding.
        int w, h, top = getPaddingTop(), left = getPaddingLeft();
        int width = r - l;
        View view;

        for (int i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
            // A label wraps when its width plus a trailing PADDING_H would pass the width, and the
            // row moves down by that label's height plus PADDING_V. Example with 45px gaps, no
            // padding, width 300 and labels 100 wide: the first two go at x 0 and 145. The third
            // would need 435, so it starts the next row.
            if (left + w + PADDING_H > width) {
                left = getPaddingLeft();
                top += h;
                top += PADDING_V;
            }
            view.layout(left, top, left + w, top + h);
            left += w;
            left += PADDING_H;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(
                widthMeasureSpec, MeasureSpec.AT_MOST);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(
                mCellHeight, MeasureSpec.AT_MOST);
        int count = getChildCount();
        // An exact parent width is used as given. Otherwise 200 per label is asked for, capped by
        // any at-most limit.
        int measuredWidth = resolveSize(mCellWidth * count, widthMeasureSpec);
        // Top and bottom padding are counted before any row is added.
        int measuredHeight = getPaddingTop() + getPaddingBottom();

        int rowLeft = 0;
        View view;

        for (int i = 0; i < count; i++) {
            view = getChildAt(i);
            view.measure(cellWidthSpec, cellHeightSpec);
            int childHeight = view.getMeasuredHeight();
            int childWidth = view.getMeasuredWidth();

            // The first label opens the first row. Each later wrap adds another row of the
            // wrapping label's height plus PADDING_V.
            if (i == 0) {
                measuredHeight += childHeight;
                measuredHeight += PADDING_V;
            }
            if (rowLeft + childWidth + PADDING_H > measuredWidth) {
                measuredHeight += childHeight;
                measuredHeight += PADDING_V;
                rowLeft = 0;
            }
            rowLeft += childWidth;
            rowLeft += PADDING_H;
        }

        setMeasuredDimension(measuredWidth, resolveSize(measuredHeight, heightMeasureSpec));
    }
}
