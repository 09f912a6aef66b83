/*
 * Builds absolute URLs from one base server address. API handler URLs are fixed strings. Most page
 * URLs append the current access token from Preferences as a SessionId query parameter, and the
 * token is read anew on every call. A URL built before the token changes therefore keeps the old
 * token, so callers should build page URLs right before loading them, not cache them.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import com.evtavio.ysc.dongdongdaojia.app.Preferences;

public class AppConfig {
    /**
     * Single base address; the three constants below are aliases with the same value.
     */
    public static final String RestfulServer = "https://www.shop.example/";
    public static final String BaseHttpUrl = RestfulServer;
    public static final String WebSite = RestfulServer;
    public static final String API_SVR_URL = RestfulServer;
    // 取App配置信息
    public static String getAppInformationUrl() {
        return RestfulServer + "/API/SiteHandler.ashx";
    }

    // 首页数据
    public static String getHomeDataUrl() {
        return RestfulServer + "/API/DefaultJson.ashx";
    }
    // 用户数据
    public static String getUserInfoUrl() {
        return RestfulServer + "/API/userHandler.ashx";
    }
    // 产品分类
    public static String getCategoriesUrl() {
        return RestfulServer + "/API/CategoryHandler.ashx";
    }

    // 产品列表 Json
    public static String getProducts() {
        return RestfulServer + "/API/ProductsJson.ashx";
    }

    // 部分操作 无参数调用
    public static String getUserHandler() {
        // Same path as getUserInfoUrl except for the letter case of the handler name.
        return RestfulServer + "/API/UserHandler.ashx";
    }

    // 页面地址

    // 用户资料
    public static String getUserProfile() {
        // Each page getter from here on reads the token at call time, e.g. token "t" gives
        // ".../AppShop/UserInfo.aspx?edit=true&SessionId=t".
        return RestfulServer + "/AppShop/UserInfo.aspx?edit=true&SessionId=" + Preferences.getAccessToken();
    }
    // 购物车
    public static String getUserCert() {
        return RestfulServer + "/AppShop/ShoppingCart.aspx?SessionId=" + Preferences.getAccessToken();
    }
    // 我的收藏
    public static String getUserFavorites() {
        return RestfulServer + "/AppShop/MyFavorites.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 收货地址
    public static String getUserAddress() {
        return RestfulServer + "/AppShop/EditShippingAddress.aspx?SessionId=" + Preferences.getAccessToken();
    }

    public static String getMyReferral() {
        // Same pattern as the other token-bearing page URLs.
        return RestfulServer + "/AppShop/SplittinRule.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的奖品
    public static String getMyPrize() {
        return RestfulServer + "/AppShop/MyPrize.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的佣金
    public static String getMyCommission() {
        return RestfulServer + "/AppShop/Referral.aspx?SessionId=" + Preferences.getAccessToken();
    }
    // 分销合作协议
    public static String getSupplyReferral() {
        return RestfulServer + "/AppShop/ReferralAgreement.aspx?SessionId=" + Preferences.getAccessToken();
    }
    // 我的预存款
    public static String getMyImprestAccount() {
        return RestfulServer + "/AppShop/MyAccountSummary.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 开通预存款
    public static String getOpenBalance() {
        // Carries no SessionId, unlike the neighbouring page URLs.
        return RestfulServer + "/AppShop/OpenBalance";
    }

    // 抽奖记录
    public static String getLotteryHistory() {
        return RestfulServer + "/AppShop/DrawingBox.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 订单（状态 1）
    public static String getUserOrder1() {
        // The three status getters differ only in the status query value, 1, 2 or 3; getUserOrder
        // omits the parameter.
        return RestfulServer + "/AppShop/MemberOrders.aspx?status=1&SessionId=" + Preferences.getAccessToken();
    }
    // 订单（状态 2）
    public static String getUserOrder2() {
        return RestfulServer + "/AppShop/MemberOrders.aspx?status=2&SessionId=" + Preferences.getAccessToken();
    }
    // 订单（状态 3）
    public static String getUserOrder3() {
        return RestfulServer + "/AppShop/MemberOrders.aspx?status=3&SessionId=" + Preferences.getAccessToken();
    }

    // 全部订单
    public static String getUserOrder() {
        return RestfulServer + "/AppShop/MemberOrders.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的现金券
    public static String getMyCashTicket() {
        // Fixes usedType to 1 in the query.
        return RestfulServer + "/AppShop/MemberWeiXinRedEnvelopeCoupons.aspx?usedType=1&SessionId=" + Preferences.getAccessToken();
    }
    // 订单详情

    public static String getProductOrderDetail(String orderId) {
        // Arguments fill the placeholders in order: base, order id, then token, so order "A1" and
        // token "t" give base + "/AppShop/MemberOrderDetails.aspx?orderId=A1&SessionId=t"; a null
        // argument is written as the text "null".
        return String.format("%s/AppShop/MemberOrderDetails.aspx?orderId=%s&SessionId=%s", RestfulServer,orderId, Preferences.getAccessToken());
    }

    // 我的积分商城
    public static String getMyPointMall() {
        return RestfulServer + "/AppShop/PointMall.aspx?SessionId=" + Preferences.getAccessToken();
    }
    // 修改登录密码
    public static String getModifyPwd() {
        return RestfulServer + "/AppShop/SetPassword.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 修改交易密码
    public static String getModifyTraderPWD() {
        // Lower-case path without an .aspx suffix or a SessionId parameter.
        return RestfulServer + "/appshop/UpdateTranPassword";
    }

    // 修改用户资料
    public static String getModifyUserInfo() {
        // Same form as getModifyTraderPWD: no token is appended.
        return RestfulServer + "/appshop/UserProfile";
    }

    // 退货申请
    public static String getMyReturnApply() {
        return RestfulServer + "/AppShop/UserReturns.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 售后服务
    public static String getMyRefundApply() {
        return RestfulServer + "/AppShop/AfterSaleOrders.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的优惠券
    public static String getUserCoupons() {
        return RestfulServer + "/AppShop/MemberCoupons.aspx?SessionId=" + Preferences.getAccessToken();
    }

    // 我的商品咨询
    public static String getUserConsultations() {
        return RestfulServer + "/AppShop/MyConsultations.aspx?SessionId=" + Preferences.getAccessToken();
    }
}
