/*
 * Fills the shared group-buy list screen with the member's own group-buy entries. The query
 * carries the session token, and each page is parsed into a record total and a detail list. Each
 * row shows the image, the name, both prices, a member-count line and the group status.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.group;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.MyGroupDetailVo;
import com.evtavio.ysc.dongdongdaojia.entities.MyGroupListVo;

/**
 * 我的拼团：会员参加过的拼团，点击进入拼团商品详情
 */
public class MygroupListActivity extends GroupListBaseActivity<MyGroupDetailVo> {
    public MygroupListActivity() {
        super(R.layout.activity_mygroup_list);
    }

    @Override
    protected String title() {
        return "我的拼团";
    }

    @Override
    protected String query() {
        return "GetMyFightGroups&sessionid=" + Preferences.getAccessToken();
    }

    @Override
    protected void addPage(String content) throws Exception {
        MyGroupListVo ret = DataParser.getMyGroupList(content);
        // RecordTotal arrives as text; a non-numeric value throws out of addPage.
        totalCount = Integer.parseInt(ret.RecordTotal);
        data.addAll(ret.detailList);
    }

    @Override
    protected String activityId(MyGroupDetailVo item) {
        return item.ActivityId;
    }

    @Override
    protected String[] row(MyGroupDetailVo item) {
        // Uses the product image, or the activity image when that is null. For a 3-person group
        // with 2 members that the user leads, the line reads "3人团，已参团2人（我是团长）".
        return new String[]{item.ProductImage == null ? item.ActivityImage : item.ProductImage, item.ProductName,
                item.FightPrice, item.SalePrice, item.MaxJoinCount + "人团，已参团" + item.members.size() + "人"
                + ("true".equalsIgnoreCase(item.IsGroupMaster) ? "（我是团长）" : ""), item.GroupStatusText};
    }
}
