/*
 * Holds one row's order, product and gift fields together on a single flat object. The Can* and
 * IsShow* booleans take Java's false default, so an action stays off unless incoming data sets it,
 * while isGift, HasHeader and HasFooter start false explicitly.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

/**订单Vo*/
public class OrderVo {
    /**是否可以显示物流信息*/
    public boolean CanShowLogistics;
    /**是否可以关闭订单*/
    public boolean CanCloseOrder;
    /**是否可以完成订单*/
    public boolean CanFinishOrder;
    /**是否可以退款*/
    public boolean CanRefundOrder;
    /**是否可以退货*/
    public boolean CanReturnOrder;
    public boolean CanPreviewOrder;
    /**订单Id*/
    public String OrderId;
    /**店铺名*/
    public String StoreName;
    /**图片*/
    public String Image;
    public int PromoteType;
    /**订单当前状态文件显示*/
    public String StatusText;

    public int AllGiftQuantity;
    /**
     * 评论文字
     */
    public String CreviewText;
    /**状态*/
    public Integer Status;
    public double CostPrice;
    /**
     * 是否可以显示提货码
     */
    public boolean CanShowOrderTakeCode;

    /**是否显示认证*/
    public boolean IsShowCertification;

    /**
     * 是否可以评价
     */
    public boolean IsShowCreview;
    /**供应商Id*/
    public int SupplierId;
    /**
     * 配送公司
     */
    public String ShipperName;
    /**
     * 商品名称
     */
    public String ProductName;
    /**
     * 商品单价
     */
    public Double ProductPrice;

    /**
     * 商品数量
     */
    public Integer ProductAmount;

    /**
     * 商品展示属性
     */
    public String ProductSkuText;

    /**
     * 商品SKU id
     */
    public String SkuId;

    /**
     * 商品id
     */
    public String ProductId;
    /**订单实付*/
    public Double Amount;
    /**商品*/
    public Integer Quantity;
    /**积分评论信息*/
    public int ProductCommentPoint;
    /**
     * These gift fields sit on the same row object as the product fields; isGift below is the flag
     * that marks a row as a gift row.
     */
    public int GiftId;
    public int GiftQuantity;
    public String GiftName;
    public String ProductImage;
    public String productStatueText;
    public boolean isGift=false;
    //是否头部布局
    public boolean HasHeader=false;
    //是否底部布局
    public boolean HasFooter=false;
}
