/*
 * Shows a title above tappable attribute values that flow left to right and wrap, and keeps at
 * most one value selected. setData rebuilds the children with the title always at child 0 and one
 * StandardView per value, so standardDatas, subStandardViews and the child list stay aligned by
 * index (value i is child i + 1). The click listener changes the selection and reports the clicked
 * ValueId, and SelectedValue reads the current choice back. DisableStandardForIds writes hasStock
 * on the value objects, and updateStandard turns that flag into enabled or disabled views.
 * onMeasure and onLayout place the values under the title with the same gaps.
 */
package com.evtavio.ysc.dongdongdaojia.widgets.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.entities.GroupAttributeValueVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupProductStandard extends ViewGroup {
    private static final String TAG = "productStandardView";

    private OnStandardValueChangedEvent onStandardValueChangedEvent;

    /**
     * One view per value, aligned by index with standardDatas; setData clears and refills it.
     */
    private List<StandardView> subStandardViews;
    private List<GroupAttributeValueVo> standardDatas;
    /**
     * mCellWidth times the child count is the width asked for when the parent does not fix it;
     * mCellHeight is the at-most height given to each child.
     */
    private int mCellWidth = 200;
    private int mCellHeight = 100;
    /**
     * Index into standardDatas of the selected value, or -1 when nothing is selected; setData
     * resets it before restoring any preselected value.
     */
    private int currentSelectedIndex = -1;

    private Context mContext;
    private TextView titleTextView;

    /**
     * Status 1 is selected and 0 is not. A click on a selected value clears the selection. A click
     * on an unselected value first clears the previous choice, so only one value stays selected.
     * Any other status leaves the selection unchanged.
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

            // The listener gets the clicked value's ValueId whether the click selected it or
            // cleared it; SelectedValue tells the two cases apart.
            if (onStandardValueChangedEvent != null) {
                GroupAttributeValueVo val = standardDatas.get(index);
                onStandardValueChangedEvent.OnChanged(val.ValueId);
            }
        }
    };

    public GroupProductStandard(Context context) {
        super(context);
        mContext = context;

        init();
    }

    public GroupProductStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        init();
    }

    public GroupProductStandard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        init();
    }

    /**
     * PADDING_H is used only as the gap under the title. PADDING_V is the left margin, the gap
     * between values and the extra space between wrapped rows.
     */
    private final int PADDING_H = 4;
    private final int PADDING_V = 20;

    /**
     * The title is created once and added first, so onMeasure and onLayout can treat child 0 as
     * the title.
     */
    private void init() {
        titleTextView = new TextView(mContext);
        titleTextView.setTextSize(16f);
        titleTextView.setTextColor(0xff000000);
        titleTextView.setPadding(10, 10, 10, 10);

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
     * 当前选中的属性值Id，未选中时返回空字符串
     */
    public String SelectedValue() {
        return (-1 == currentSelectedIndex ? "" : standardDatas.get(currentSelectedIndex).ValueId);
    }

    /**
     * 禁用指定的属性值
     *
     * @param Ids
     */
    public void DisableStandardForIds(List<String> Ids) {
        // Values listed in Ids lose stock and every other value regains it, so each call replaces
        // the previous set instead of adding to it. The flags are written on the same objects that
        // were passed to setData.
        for (int i = 0; i < standardDatas.size(); i++) {
            GroupAttributeValueVo v = standardDatas.get(i);
            if (Ids.contains(v.ValueId)) {
                v.hasStock = false;
            } else {
                v.hasStock = true;
            }
        }
        // Passing false refreshes every view, including the selected one.
        updateStandard(false);
    }

    /**
     * 更新各选型库存状态
     *
     * @param isSelf
     */
    public void updateStandard(boolean isSelf) {
        for (int i = 0; i < subStandardViews.size(); i++) {
            // With isSelf true the selected value's view is skipped, so its enabled state is kept.
            // Disabling a view never changes currentSelectedIndex.
            if (!isSelf || i != currentSelectedIndex) {
                GroupAttributeValueVo v = standardDatas.get(i);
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
    public void setData(List<GroupAttributeValueVo> datas) {
        setData(datas, "");
    }

    /**
     * 设置数据
     *
     * @param datas 数据源
     */
    public void setData(List<GroupAttributeValueVo> datas, String selectSKU) {
        // Old data and the old selection are dropped before the new list is copied in.
        standardDatas.clear();
        currentSelectedIndex = -1;
        standardDatas.addAll(datas);

        // removeAllViews also detaches the title, so it is added back first to stay at child 0.
        removeAllViews();
        addView(titleTextView);
        subStandardViews.clear();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        StandardView item;

        List<String> idList = new ArrayList<>();
        // selectSKU must not be null. It is split on underscores, and any value whose ValueId
        // equals one of the parts starts selected. For example, "12_34" selects a value with
        // ValueId 34. With several matches, currentSelectedIndex ends on the last one.
        if (!selectSKU.isEmpty()) {
            String[] ids = selectSKU.split("_");
            idList = Arrays.asList(ids);
        }
        for (int i = 0; i < datas.size(); i++) {
            item = new StandardView(mContext);
            item.setLayoutParams(params);
            // The click listener uses this stored index to look up standardDatas and
            // subStandardViews.
            item.SetIndex(i);
            item.setText(datas.get(i).Value);
            item.setSingleLine(true);
            item.setEllipsize(TextUtils.TruncateAt.END);
            item.setOnClickListener(onStandardClickListener);

            if (idList.size() > 0 && idList.contains(datas.get(i).ValueId)) {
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

        // Child 0 is the title, placed at x 10 from the top. This line assumes the title exists,
        // which init and setData ensure.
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
            // A value wraps when its width plus a trailing PADDING_V would pass the width.
            // Example: width 500, title height 40 and three values 200 wide. The first goes at
            // (20, 44). The second goes at x 240, since 240+200+20 = 460 fits. The third would
            // reach 680, so it moves to x 20 and down by its own height plus 20.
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
        // An exact parent width is used as given. An at-most limit takes the smaller of that limit
        // and 200 per child, with the title counted. Unspecified gives 200 per child, for example
        // 600 for a title and two values.
        int measuredWidth = resolveSize(mCellWidth * count, widthMeasureSpec);
        int measuredHeight = 0;

        int rowLeft = 0;
        View view;


        // Height starts with the title plus PADDING_H, the same offset onLayout gives the first
        // value row.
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
            // The first value row is counted up front, and each wrap adds another row. The gap
            // here is PADDING_V, the same as in onLayout, so the two passes wrap at the same
            // points.
            if (i == 1) {
                measuredHeight += childHeight;
                measuredHeight += PADDING_H;
            }
            // This wrap test uses measuredWidth, while onLayout tests against the final laid-out
            // width.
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
