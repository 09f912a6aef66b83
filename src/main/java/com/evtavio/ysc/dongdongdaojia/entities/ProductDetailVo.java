/*
 * Product detail model that Android can pass between components as a Parcelable. The no-argument
 * constructor makes Images, Standards and SKUs empty lists and sets SkuImageCount to -1.
 * GetSkuImageCount fills that counter lazily by walking each standard's values, and GetSkuImages
 * walks the same values to collect those with images. writeToParcel and the Parcel constructor
 * convert the object to and from a Parcel, and CREATOR exposes that constructor to the framework.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class ProductDetailVo implements Parcelable {
    public String Id;
    public String Name;
    public String MarketPrice;
    public String Price;
    public String MinSalePrice;
    public String MaxSalePrice;
    public String SaleCount;
    public String ShowSaleCounts;
    public String VistiCounts;
    public boolean HasStore;
    public boolean IsSupportPodrequest;
    public String Stock;
    public String Desc;
    public String DefaultSKUId; //默认的skuId
    public String PromotionType; //促销类型
    public String PromotionTitle; //促销标
    public String ActivityUrl; //活动链接地址
    public String FullAmountSentGift; //满额送礼
    public String FullAmountSentFreight; //满额免运费
    public String FullAmountReduce; //满额减人民币
    public String CouponContent;	//优惠券
    public String ReviewCount; //评论次数

    public String ConsultationCount; //咨询次数

    public String ProductReduce; //商品减少
    public double MobileExclusive;
    public boolean IsUnSale; //是否下架商品
    /**店铺id*/
    public String StoreId;
    public boolean IsFavorite=false;
    public boolean HasPromotion=false;
    public List<String> Images;
    public List<ProductStandardVo> Standards;
    public List<ProductSkuVo> SKUs;
    public String DefaultSKUImageUrl;
    public Double Freight;
    public String SupplierName;
    /**等级名称*/
    public String GradeName;
    public boolean CanTakeOnStore;
    public List<ProductVo> ProductYouLikeModel;
    public List<StoreModel> RecommendStore;
    public StoreModel StoreInfo;
    public int FightGroupActivityId;	//拼团的活动Id
    /**上下架状态*/
    public int SaleStatus;

    public String SubmitOrderImg;

    //售卖状态码
    public static final int EX_STATUS_REST = 1;// 休息
    public static final int EX_STATUS_NO_STOCK = 2;// 没有库存
    public static final int EX_STATUS_NOT_IN_SERVICE = 3;// 不在配送范围
    public static final int EX_STATUS_NOT_OPEN = 4;// 暂无营业
    public static final int EX_STATUS_NOMAL = 5;// 正常营业
    public List<ActivityModel> Activities;
    public List<ActivityModel> FullAmountReduceList;
    public List<ActivityModel> FullAmountSentGiftList;
    public List<ActivityModel> FullAmountSentFreightList;
    public int ExStatus;

    /**
     * Starting the three lists empty lets GetSkuImageCount and GetSkuImages iterate Standards
     * without a null check, and -1 marks the image count as not yet computed.
     */
    public ProductDetailVo(){
        Images= new ArrayList<String>();
        Standards= new ArrayList<ProductStandardVo>();
        SKUs=new ArrayList<ProductSkuVo>();
        SkuImageCount=-1;
    }
    /**
     * 获取商品规格里面包含图片的个数
     * @return
     */
    public int GetSkuImageCount() {
        // The count is computed only while SkuImageCount is negative, so later edits to Standards
        // or their values are not reflected unless the field is set below zero again. Example:
        // standards with values [image, no image] and [image] give 2, which is stored and returned
        // on every later call.
        if(SkuImageCount<0)
        {
            SkuImageCount=0;
            ProductStandardVo s;
            for (int i = 0; i < Standards.size(); i++) {
                s = Standards.get(i);
                for (int j = 0; j < s.Values.size(); j++) {
                    // Each value must carry a non-null hasImage, because the Boolean is unboxed in
                    // this test.
                    if (s.Values.get(j).hasImage)
                        SkuImageCount++;
                }
            }
        }
        return SkuImageCount;
    }

    /**
     * 获取商品规格里面包含图片的属性值
     * @return
     */
    public List<ProductStandardValueVo> GetSkuImages() {
        // Unlike the count, this list is rebuilt on every call; it holds the same value objects
        // found in Standards, in standard-then-value order, so for freshly counted data its size
        // equals GetSkuImageCount.
        List<ProductStandardValueVo> result= new ArrayList<ProductStandardValueVo>();
        ProductStandardVo s;
        for (int i = 0; i < Standards.size(); i++) {
            s = Standards.get(i);
            for (int j = 0; j < s.Values.size(); j++) {
                if (s.Values.get(j).hasImage)
                    result.add(s.Values.get(j));
            }
        }
        return result;
    }
    /**
     * Public cache for GetSkuImageCount: -1 from the no-argument constructor means not yet
     * counted, and because it is parcelled a computed count survives a Parcel round trip.
     */
    public int SkuImageCount;
    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.MarketPrice);
        dest.writeString(this.Price);
        dest.writeString(this.MinSalePrice);
        dest.writeString(this.MaxSalePrice);
        dest.writeString(this.SaleCount);
        dest.writeString(this.ShowSaleCounts);
        dest.writeString(this.VistiCounts);
        // Booleans go out as one byte, 1 or 0, and the Parcel constructor turns any non-zero byte
        // back into true.
        dest.writeByte(HasStore?(byte)1:0);
        dest.writeByte(IsSupportPodrequest?(byte)1:0);
        dest.writeString(this.Stock);
        dest.writeString(this.Desc);
        dest.writeString(this.DefaultSKUId);
        dest.writeByte(this.IsFavorite?(byte)1:0);
        dest.writeByte(this.HasPromotion?(byte)1:0);
        dest.writeString(this.PromotionType);
        dest.writeString(this.PromotionTitle);
        // Freight, CanTakeOnStore, StoreInfo and the recommendation lists are not parcelled, so
        // they are lost when this object passes through a Parcel.
        dest.writeStringList(this.Images);
        // writeList writes each element as a generic value, here through Java serialization since
        // the element classes are Serializable; reading them back uses the class loaders passed in
        // the Parcel constructor.
        dest.writeList(this.Standards);
        dest.writeList(this.SKUs);
        dest.writeInt(this.SkuImageCount);
        dest.writeString(this.ActivityUrl);
        dest.writeString(this.FullAmountSentGift);
        dest.writeString(this.FullAmountSentFreight);
        dest.writeString(this.FullAmountReduce);
        dest.writeString(this.CouponContent);
        dest.writeString(this.ReviewCount);
        dest.writeString(this.ConsultationCount);
        dest.writeString(this.ProductReduce);
        dest.writeDouble(this.MobileExclusive);
        dest.writeByte(this.IsUnSale?(byte)1:0);
        dest.writeInt(this.FightGroupActivityId);
        dest.writeString(this.GradeName);
        dest.writeString(this.SupplierName);
        dest.writeString(this.StoreId);

        dest.writeInt(this.SaleStatus);
        dest.writeString(this.SubmitOrderImg);
        dest.writeInt(this.ExStatus);
        // writeTypedList writes each ActivityModel through its own Parcelable code without a class
        // name; a null list is written as a marker and comes back as null from
        // createTypedArrayList.
        dest.writeTypedList(this.Activities);
        dest.writeTypedList(this.FullAmountReduceList);
        dest.writeTypedList(this.FullAmountSentGiftList);
        dest.writeTypedList(this.FullAmountSentFreightList);
    }

    /**
     * Reads the fields in the same sequence writeToParcel writes them.
     */
    protected ProductDetailVo(Parcel in) {
        // A new field has to be written and read at the same position in both methods; moving one
        // read, for example SkuImageCount before SKUs, shifts every later value and misreads the
        // rest of the parcel.
        this.Id = in.readString();
        this.Name = in.readString();
        this.MarketPrice = in.readString();
        this.Price = in.readString();
        this.MinSalePrice = in.readString();
        this.MaxSalePrice = in.readString();
        this.SaleCount = in.readString();
        this.ShowSaleCounts = in.readString();
        this.VistiCounts = in.readString();
        this.HasStore = in.readByte() != 0;
        this.IsSupportPodrequest = in.readByte() != 0;
        this.Stock = in.readString();
        this.Desc = in.readString();
        this.DefaultSKUId = in.readString();
        this.IsFavorite = in.readByte() != 0;
        this.HasPromotion = in.readByte() != 0;
        this.PromotionType = in.readString();
        this.PromotionTitle = in.readString();
        this.Images = in.createStringArrayList();
        // readArrayList returns a raw ArrayList that is assigned unchecked to the typed fields;
        // the class loader lets the serialized elements be resolved.
        this.Standards = in.readArrayList(ProductStandardVo.class.getClassLoader());
        this.SKUs = in.readArrayList(ProductSkuVo.class.getClassLoader());
        this.SkuImageCount = in.readInt();
        this.ActivityUrl = in.readString();
        this.FullAmountSentGift = in.readString();
        this.FullAmountSentFreight = in.readString();
        this.FullAmountReduce = in.readString();
        this.CouponContent = in.readString();
        this.ReviewCount = in.readString();
        this.ConsultationCount = in.readString();
        this.ProductReduce = in.readString();
        this.MobileExclusive = in.readDouble();
        this.IsUnSale = in.readByte() != 0;
        this.FightGroupActivityId = in.readInt();
        this.GradeName = in.readString();
        this.SupplierName = in.readString();
        this.StoreId = in.readString();
        this.SaleStatus = in.readInt();
        this.SubmitOrderImg = in.readString();
        this.ExStatus = in.readInt();
        this.Activities = in.createTypedArrayList(ActivityModel.CREATOR);
        this.FullAmountReduceList = in.createTypedArrayList(ActivityModel.CREATOR);
        this.FullAmountSentGiftList = in.createTypedArrayList(ActivityModel.CREATOR);
        this.FullAmountSentFreightList = in.createTypedArrayList(ActivityModel.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; createFromParcel delegates
     * to the protected Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ProductDetailVo> CREATOR = new Creator<ProductDetailVo>() {
        @Override
        public ProductDetailVo createFromParcel(Parcel source) {
            return new ProductDetailVo(source);
        }

        @Override
        public ProductDetailVo[] newArray(int size) {
            return new ProductDetailVo[size];
        }
    };
}
