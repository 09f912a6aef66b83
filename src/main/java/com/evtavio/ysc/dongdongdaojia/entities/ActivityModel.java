/*
 * Promotion activity record that can travel both in an Android Parcel and through Java
 * serialization. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them; adding a field means changing both methods in the same position.
 */
package com.evtavio.ysc.dongdongdaojia.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ActivityModel implements Parcelable, Serializable {
    public String StoreId;
    /**
     * 促销类型
     *
     */
    public int PromoteType;
    public String ActivityId;
    public String ActivityName;
    public String StartDate;
    public String GiftIds;
    public boolean isFullAmountReduce;  //满额减
    public boolean isFullAmountSentGift;    //满额送礼
    public boolean isFullAmountSentFreight;    //满额运费

    public ActivityModel() {
    }

    /**
     * Reads in the same order as writeToParcel; a mismatch shifts every later field.
     */
    protected ActivityModel(Parcel in) {
        StoreId = in.readString();
        PromoteType = in.readInt();
        ActivityId = in.readString();
        ActivityName = in.readString();
        StartDate = in.readString();
        GiftIds = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        isFullAmountReduce = in.readByte() != 0;
        isFullAmountSentGift = in.readByte() != 0;
        isFullAmountSentFreight = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(StoreId);
        dest.writeInt(PromoteType);
        dest.writeString(ActivityId);
        dest.writeString(ActivityName);
        dest.writeString(StartDate);
        dest.writeString(GiftIds);
        dest.writeByte((byte) (isFullAmountReduce ? 1 : 0));
        dest.writeByte((byte) (isFullAmountSentGift ? 1 : 0));
        dest.writeByte((byte) (isFullAmountSentFreight ? 1 : 0));
    }

    /**
     * Factory Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ActivityModel> CREATOR = new Creator<ActivityModel>() {
        @Override
        public ActivityModel createFromParcel(Parcel in) {
            return new ActivityModel(in);
        }

        @Override
        public ActivityModel[] newArray(int size) {
            return new ActivityModel[size];
        }
    };
}
