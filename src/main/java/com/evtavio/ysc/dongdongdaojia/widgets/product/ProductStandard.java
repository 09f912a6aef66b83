/*
 * Shows a title above tappable specification values that flow left to right and wrap, and keeps at
 * most one value selected. setData rebuilds the children with the title always at child 0 and one
 * StandardView per value, so standardDatas, subStandardViews and the child list stay aligned by
 * index (value i is child i + 1). Clicks change the selection and report the clicked Id, and
 * SelectedValue reads it back. DisableStandardForIds sets hasStock on the value objects, and
 * updateStandard applies those flags as enabled or disabled views. onMeasure and onLayout share
 * the same gaps so the values sit in rows under the title.
 */
package com.evtavio.ysc.dongdongdaojia.widgets.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.entities.ProductStandardValueVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductStandard extends ViewGroup {
    private static final String TAG = "productStandardView";

    private OnStandardValueChangedEvent onStandardValueChangedEvent;

    /**
     * Views aligned by index with standardDatas; setData is the only place that clears and refills
     * this list.
     */
    private List<StandardView> subStandardViews;
    private List<ProductStandardValueVo> standardDatas;
    /**
     * mCellWidth per child is the width asked for when the parent leaves the width open;
     * mCellHeight is the at-most height each child is measured with.
     */
    private int mCellWidth = 200;
    private int mCellHeight = 100;
    /**
     * Position of the selected value in standardDatas, or -1 for no selection.
     */
    private int currentSelectedIndex = -1;

    private Context mContext;
    private TextView titleTextView;

    /**
     * A selected view (status 1) clears the selection when clicked. An unselected view (status 0)
     * first resets the previously selected view and then becomes the only selected one. Other
     * status values change nothing.
     */
    private View.OnClickListener onStandardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StandardView sender = ((StandardView) v);
            int index = sender.GetIndex();
            int status = sender.GetStatus();

            if (status == 1) {
                sender.SetStatus(0);
                currentSelectedIndex = -1;
            } else if (status == 0) {
                if (currentSelectedIndex != -1) {
                    subStandardViews.get(currentSelectedIndex).SetStatus(0);
                }

                currentSelectedIndex = index;
                sender.SetStatus(1);

            }

            // The clicked value's Id is reported in both cases, selecting or clearing, so a caller
            // checks SelectedValue to know which happened.
            if (onStandardValueChangedEvent != null) {
                ProductStandardValueVo val = standardDatas.get(index);
                onStandardValueChangedEvent.OnChanged(val.Id);
            }
        }
    };

    public ProductStandard(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public ProductStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    public ProductStandard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        init();
    }

    /**
     * PADDING_H only separates the title from the first value row. PADDING_V is the left margin,
     * the horizontal gap between values and the extra space between wrapped rows.
     */
    private final int PADDING_H = 4;
    private final int PADDING_V = 20;

    /**
     * Adding the title here makes it child 0, which onMeasure and onLayout rely on.
     */
    private void init() {
        titleTextView = new TextView(mContext);
        titleTextView.setTextSize(14f);
        titleTextView.setTextColor(0xff424242);
        titleTextView.setPadding(13, 18, 10, 13);

        subStandardViews = new ArrayList<>();
        standardDatas = new ArrayList<>();

        addView(titleTextView);
    }

    /**
     * 设置选型名称
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    /**
     * 当前选中的规格值Id，未选中时返回空字符串
     */
    public String SelectedValue() {
        return (-1 == currentSelectedIndex ? "" : standardDatas.get(currentSelectedIndex).Id);
    }

    /**
     * 禁用指定的属性值
     *
     * @param Ids
     */
    public void DisableStandardForIds(List<String> Ids) {
        // Every value is rewritten: those in Ids become out of stock and the rest in stock, so an
        // earlier call's list is not kept. The flags live on the objects the caller passed to
        // setData.
        for (int i = 0; i < standardDatas.size(); i++) {
            ProductStandardValueVo v = standardDatas.get(i);
            if (Ids.contains(v.Id)) {
                v.hasStock = false;
            } else {
                v.hasStock = true;
            }
        }
        // false means every view is refreshed, the selected one included.
        updateStandard(false);
    }

    /**
     * 更新各选型库存状态
     *
     * @param isSelf
     */
    public void updateStandard(boolean isSelf) {
        for (int i = 0; i < subStandardViews.size(); i++) {
            // When isSelf is true the selected view keeps its current enabled state. Selection
            // itself is never changed here.
            if (!isSelf || i != currentSelectedIndex) {
                ProductStandardValueVo v = standardDatas.get(i);
                StandardView s = subStandardViews.get(i);
                if (!v.hasStock) {
                    s.setEnabled(false);
                } else {
                    s.setEnabled(true);
                }
            }
        }
    }

    /**
     * 设置状态值改变的监听事件
     *
     * @param event 接口
     */
    public void SetOnStandardValueChangedEvent(OnStandardValueChangedEvent event) {
        onStandardValueChangedEvent = event;
    }

    /**
     * 设置数据
     *
     * @param datas 数据源
     */
    public void setData(List<ProductStandardValueVo> datas) {
        setData(datas, "");
    }

    /**
     * 设置数据
     *
     * @param datas 数据源
     */
    public void setData(List<ProductStandardValueVo> datas, String selectSKU) {
        // The selection is reset along with the data, so stale indexes from the previous list
        // cannot survive.
        standardDatas.clear();
        currentSelectedIndex = -1;
        standardDatas.addAll(datas);

        // The title is detached by removeAllViews and is added back first so that it stays child
        // 0.
        removeAllViews();
        addView(titleTextView);
        subStandardViews.clear();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        StandardView item;

        // 第一段不是规格值Id，跳过
        ArrayList<String> idList = new ArrayList<>();
        if (!selectSKU.isEmpty()) {
            String[] ids = selectSKU.split("_");
            // The parts are copied into an ArrayList because Arrays.asList returns a fixed-size
            // list that does not support remove. selectSKU must not be null. Example: "5_12_34"
            // leaves [12, 34], and a value with Id 34 starts selected. A string with no underscore
            // leaves nothing to match.
            idList.addAll(Arrays.asList(ids));
            idList.remove(0);
        }

        for (int i = 0; i < datas.size(); i++) {
            item = new StandardView(mContext);
            item.setLayoutParams(params);
            // The click listener reads this index back to find the value and its view.
            item.SetIndex(i);
            item.setText(datas.get(i).Name);
            item.setSingleLine(true);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setOnClickListener(onStandardClickListener);

            // If several values match, all are marked, but currentSelectedIndex keeps only the
            // last one.
            if (idList.size() > 0 && idList.contains(datas.get(i).Id)) {
                item.SetStatus(1);
                currentSelectedIndex = i;
            }

            addView(item);
            subStandardViews.add(item);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w, h, top = 0, left = PADDING_V;
        int width = r - l;
        View view;

        // The title always exists as child 0 and is placed at x 10 from the top; the value rows
        // begin PADDING_H below it.
        view = getChildAt(0);
        w = view.getMeasuredWidth();
        h = view.getMeasuredHeight();
        view.layout(10, 0, 10 + w, h);
        top += h;
        top += PADDING_H;

        for (int i = 1; i < getChildCount(); i++) {
            view = getChildAt(i);
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
            // A value wraps when it would not fit with a trailing PADDING_V. Example: width 500,
            // title height 40 and three values 200 wide go at (20, 44) and (240, 44), since 460
            // fits. The third would need 680, so it moves to x 20 and down by its height plus 20.
            if (left + w + PADDING_V > width) {
                left = PADDING_V;
                top += h;
                top += PADDING_V;
            }
            view.layout(left, top, left + w, top + h);
            left += w;
            left += PADDING_V;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(
                widthMeasureSpec, MeasureSpec.AT_MOST);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(
                mCellHeight, MeasureSpec.AT_MOST);
        int count = getChildCount();
        // resolveSize uses an exact parent width as it is, caps 200 per child (title included) by
        // an at-most limit, and otherwise asks for 200 per child.
        int measuredWidth = resolveSize(mCellWidth * count, widthMeasureSpec);
        int measuredHeight = 0;

        int rowLeft = 0;
        View view;


        // The title's height plus PADDING_H matches the offset onLayout gives the first value row.
        if (count > 0) {
            view = getChildAt(0);
            view.measure(cellWidthSpec, cellHeightSpec);
            measuredHeight = view.getMeasuredHeight();
            measuredHeight += PADDING_H;
        }

        rowLeft += PADDING_V;
        for (int i = 1; i < count; i++) {
            view = getChildAt(i);
            view.measure(cellWidthSpec, cellHeightSpec);
            int childHeight = view.getMeasuredHeight();
            int childWidth = view.getMeasuredWidth();

            Log.v(TAG, childWidth + ":" + childHeight);
            // Adds the first value row. Wrap checks use the same 20px gap as onLayout, so the
            // measured height matches the laid-out rows.
            if (i == 1) {
                measuredHeight += childHeight;
                measuredHeight += PADDING_H;
            }
            // The wrap test here uses measuredWidth, while onLayout uses the width it was finally
            // given.
            if (rowLeft + childWidth + PADDING_V > measuredWidth) {
                measuredHeight += childHeight;
                measuredHeight += PADDING_V;
                rowLeft = PADDING_V;
            }
            rowLeft += childWidth;
            rowLeft += PADDING_V;
        }

        setMeasuredDimension(measuredWidth, resolveSize(measuredHeight, heightMeasureSpec));
    }
}
