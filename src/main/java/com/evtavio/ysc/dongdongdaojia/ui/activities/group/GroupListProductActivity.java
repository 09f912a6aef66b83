/*
 * Fills the shared group-buy list screen with group-buy products. It supplies the layout, a title
 * from the launching intent, the list query action, a page parser, and the id and row values for
 * each item. addPage appends each parsed page to the inherited data list and stores the server's
 * total count.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.GroupProductList;
import com.evtavio.ysc.dongdongdaojia.entities.ListResultVo;

/**
 * 拼团商品列表，点击进入拼团商品详情
 */
public class GroupListProductActivity extends GroupListBaseActivity<GroupProductList> {
    public GroupListProductActivity() {
        super(R.layout.activity_group_list_product);
    }

    @Override
    protected String title() {
        // Uses the fixed title when the launcher passed no "title" extra.
        String title = getIntent().getStringExtra("title");
        return title == null ? "拼团" : title;
    }

    @Override
    protected String query() {
        return "GetFightGroupActivities";
    }

    @Override
    protected void addPage(String content) throws Exception {
        ListResultVo<GroupProductList> ret = DataParser.getGroupProductList(content);
        totalCount = ret.TotalCount;
        data.addAll(ret.Data);
    }

    @Override
    protected String activityId(GroupProductList item) {
        return item.ActivityId;
    }

    @Override
    protected String[] row(GroupProductList item) {
        return new String[]{item.getNormalPicture(), item.ProductName, item.FightPrice, item.SalePrice,
                item.MaxJoinCount + "人团", item.StatusText};
    }
}
